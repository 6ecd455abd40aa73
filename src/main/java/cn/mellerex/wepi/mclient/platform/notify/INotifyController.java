/*
 * Contract for handlers that turn a pushed command and its Response into user notifications;
 * getMsgType reports the handler's message type.
 */
package cn.mellerex.wepi.mclient.platform.notify;

import android.content.Context;

import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

/**
 *
 *                   通知处理接口
 *
 */
public interface INotifyController {

    public int getMsgType();

    public void notifyHandler(Context context, int cmd, Response response);
}
