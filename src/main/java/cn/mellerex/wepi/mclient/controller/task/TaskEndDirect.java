/*
 * Declares an enum with exactly two constants, first and last, and no other members.
 */
package cn.mellerex.wepi.mclient.controller.task;

/*
 * 任务完成 enum
 */
public enum TaskEndDirect {
  first,
  last
}
