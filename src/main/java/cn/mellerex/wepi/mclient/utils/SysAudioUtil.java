/*
 * Maps the device ringer mode, and in normal mode the ringer vibrate setting, to one of the
 * SPConfig alert-mode constants.
 */
package cn.mellerex.wepi.mclient.utils;

import android.content.Context;
import android.media.AudioManager;

import cn.mellerex.wepi.mclient.constant.SPConfig;

public class SysAudioUtil {
	/**
	 * 根据铃声模式和振动设置获取提醒方式
	 * @param context
	 * @return 0:静音模式 1:振动模式 3:正常模式且不振动 4:其他
	 */
	public int getAlarmParams(Context context) {
		AudioManager volMgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Any ringer mode other than silent, vibrate or normal falls to the default and is treated
		// like normal with vibration.
		switch (volMgr.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			return SPConfig.ANDROID_SYS_SILENT;
		case AudioManager.RINGER_MODE_VIBRATE:
			return SPConfig.ANDROID_SYS_VIBRATE;
		case AudioManager.RINGER_MODE_NORMAL:
			int vibrate = volMgr.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
			// Any vibrate setting other than OFF, including vibrate only when silent, counts as
			// vibrating here.
			if(vibrate == AudioManager.VIBRATE_SETTING_OFF){
				return SPConfig.ANDROID_SYS_NORMAL_SING;
			}
			else{
				return SPConfig.ANDROID_SYS_NORMAL_VIBRATE_SING;
			}
		default:
			return SPConfig.ANDROID_SYS_NORMAL_VIBRATE_SING;
		}
	}
}
