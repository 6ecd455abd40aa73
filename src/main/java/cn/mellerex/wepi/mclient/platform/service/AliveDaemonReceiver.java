/*
 * Logs the action of every broadcast it receives, writing "null" in place of the action when the
 * intent itself is null, and does nothing else.
 */
package cn.mellerex.wepi.mclient.platform.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.mellerex.wepi.mclient.utils.logger.Log;

/**
 * 接收广播
 *
 *
 */
public class AliveDaemonReceiver extends BroadcastReceiver {
	private static final String TAG = "AliveDaemonReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "收到广播的action为：" + (intent != null ? intent.getAction() : "null"));
	}
}
