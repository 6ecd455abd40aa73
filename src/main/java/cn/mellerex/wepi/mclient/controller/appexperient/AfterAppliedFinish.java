/*
 * Callback contract: onFinished runs once an operation has completed.
 */
package cn.mellerex.wepi.mclient.controller.appexperient;

/** 当操作结束后完成的操作
 */
public interface AfterAppliedFinish {

    public void onFinished();
}
