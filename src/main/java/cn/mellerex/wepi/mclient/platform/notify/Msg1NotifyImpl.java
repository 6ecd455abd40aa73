/*
 * A handler that reports message type 0 and ignores every command and response it receives.
 */
package cn.mellerex.wepi.mclient.platform.notify;

import android.content.Context;

import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

/**
 * 通知处理实现，不做任何处理
 * 
 */
public class Msg1NotifyImpl implements INotifyController {

	@Override
	public int getMsgType() {
		return 0;
	}

	@Override
	public void notifyHandler(Context context, int cmd, Response response) {

	}
}
