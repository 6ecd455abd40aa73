/*
 * Callback for one kind of push Message, plus Bundle keys prefixed with this interface's full
 * class name so they do not clash with other keys.
 */
package cn.mellerex.wepi.mclient.controller.start;

import android.os.Message;

/**
 * 服务器推送消息处理器
 */
public interface PushMsgHandler {
    String PARAM_BASE = PushMsgHandler.class.getName();
    String PARAMS_USERID = PARAM_BASE + "_userId";
    String PARAMS_COMPANYID = PARAM_BASE + "_companyId";
    String PARAMS_MSG = PARAM_BASE + "_msg";

    void handle(Message msg);
}
