/*
 * Result of a mark-finish request, posted to the activity's EventBus handler.
 */
package cn.mellerex.wepi.mclient.controller.newtask.details;

/**
 * 标记完成事件
 */

public class TaskFinishedEvent {
    public Long taskId;
    public boolean isSuccess;
    public boolean isAlreadyFinished;
}
