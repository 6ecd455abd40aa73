/*
 * Receiver for Wi-Fi authentication timeout broadcasts; onReceive takes no action on the context
 * or intent.
 */
package cn.mellerex.wepi.mclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * wifi认证超时广播接收者
 */
public class FreeWifiAuthTimeoutReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
