/*
 * Callback contract: execAction runs follow-up steps after required work finishes.
 */
package cn.mellerex.wepi.mclient.controller.appexperient;

/** 当完成必要的施工操作时，进行后续动作的执行。
 */
public interface AfterOperationFinish {

    public void execAction();
}
