package cn.mellerex.wepi.mclient.utils;

import android.content.Context;
import android.media.AudioManager;

public class SysAudioUtil {
	/**
	 * 根据铃声模式和振动设置获取提醒方式
	 * @param context
	 * @return 0:静音模式 1:振动模式 3:正常模式且不振动 4:其他
	 */
	public int getAlarmParams(Context context) {
		AudioManager volMgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Return value 2 is never produced.
		switch (volMgr.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			return 0;
		case AudioManager.RINGER_MODE_VIBRATE:
			return 1;
		// In normal mode, vibrate-on and vibrate-only-when-silent both give 4, the same as an
		// unknown mode.
		case AudioManager.RINGER_MODE_NORMAL:
			int vibrate = volMgr.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
			if(vibrate == AudioManager.VIBRATE_SETTING_OFF){
				return 3;
			}
			else{
				return 4;
			}
		default:
			return 4;
		}
	}
}
