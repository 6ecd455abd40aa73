/*
 * Static helpers around the system alarm, keyguard and power services used by the reminder screen.
 * A one-shot alarm for a memo id is a broadcast to AlarmReceiver whose PendingIntent uses the id
 * as request code, so each id has its own alarm, and cancelling rebuilds an equal PendingIntent to
 * remove it. The keyguard lock in mLock and the wake lock in mScreenLock are shared static state.
 * Disable and reenable must act on the same mLock, and lightScreen must be paired with
 * putOutScreen to release the screen lock.
 */
package cn.mellerex.wepi.mclient.controller.timetracking.reminder;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class AlarmMG {

    public final static String ALARM_ID = "alarm_id";
    private static final String KEYGUARD_TAG = "keyguard_tag";
    private static final String POWER_TAG = "power_tag";
    //锁屏管理器
    private static KeyguardManager.KeyguardLock mLock;
    //点亮屏幕时持有的唤醒锁
    private static PowerManager.WakeLock mScreenLock;
    public static AlarmManager am = null;

    /**
     * timeout is an absolute wall-clock time in milliseconds; RTC_WAKEUP wakes the device to
     * deliver it, and a later call with the same id replaces the earlier alarm.
     */
    public static void setAlarm(Context ct, int id, long timeout) {
        AlarmManager am = (AlarmManager) ct.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, timeout, getPendingIntent(ct, id));
    }


    /**
     * First fires at now, then repeats every timeout milliseconds; these alarms are told apart by
     * action.
     */
    public static void setAlarm(Context ct, String action, long now, long timeout) {
        AlarmManager am = (AlarmManager) ct.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, now,
                timeout, getPendingIntent(ct, action));
    }

    /**
     * PendingIntent matching ignores extras, so the rebuilt intent with the same id as request
     * code and the same target matches the one set in setAlarm.
     */
    public static void cancleAlarm(Context ct, int id) {
        AlarmManager am = (AlarmManager) ct.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getPendingIntent(ct, id));
    }


    public static PendingIntent getPendingIntent(Context ct, int id) {
        Intent alarmIntent = new Intent(ct, AlarmReceiver.class);
        alarmIntent.putExtra(ALARM_ID, id);
        // FLAG_UPDATE_CURRENT refreshes the extra on an existing PendingIntent for this id instead
        // of creating a second one.
        PendingIntent pIntent = PendingIntent.getBroadcast(ct, id, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pIntent;
    }

    public static PendingIntent getPendingIntent(Context ct, String action) {
        Intent alarmIntent = new Intent(ct, AlarmReceiver.class);
        alarmIntent.setAction(action);
        PendingIntent pIntent = PendingIntent.getBroadcast(ct, 0, alarmIntent,
                Intent.FLAG_ACTIVITY_NEW_TASK);
        return pIntent;
    }

    /**
     * Creates the shared lock lazily so that reenableKeyguard later acts on the same lock that did
     * the disabling.
     */
    public static void disableKeyguard(Context ct) {
        if (mLock == null) {
            mLock = getKeyguardLock(ct);
        }

        mLock.disableKeyguard();
    }

  /**
     * 判断屏幕是否点亮
     */
    public static boolean isScreenOn(Context ct) {
        PowerManager pm = (PowerManager) ct.getSystemService(Context.POWER_SERVICE);
        boolean brightOn = pm.isScreenOn();
        return brightOn;
    }


    public static void reenableKeyguard(Context ct) {
        if (mLock == null) {
            mLock = getKeyguardLock(ct);
        }

        mLock.reenableKeyguard();
    }

   /**
     * 判断是否有锁屏
     */
    public static boolean isKeyguard(Context ct) {
        KeyguardManager keyguardManager = (KeyguardManager) ct.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Always creates a new lock and overwrites mLock, dropping any earlier one.
     */
    public static KeyguardManager.KeyguardLock getKeyguardLock(Context ct) {
        mLock = ((KeyguardManager) ct.getSystemService(Context.KEYGUARD_SERVICE))
                .newKeyguardLock(KEYGUARD_TAG);
        return mLock;
    }

   /**
    * Acquired without a timeout, so the screen stays on until putOutScreen releases it.
    */
   public static void lightScreen(Context ct) {
        PowerManager.WakeLock mWakelock = getWakeLock(ct);
        if (mWakelock != null) {
            mWakelock.acquire();
            mScreenLock = mWakelock;
        }
    }

    /**
     * Releases only a lock that is held and clears the reference either way, so a second call does
     * nothing.
     */
    public static void putOutScreen(Context ct) {
        if (mScreenLock != null && mScreenLock.isHeld()) {
            mScreenLock.release();
        }
        mScreenLock = null;
    }

  public static PowerManager.WakeLock getWakeLock(Context ct) {
        PowerManager pm = (PowerManager) ct.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired;
        // ON_AFTER_RELEASE keeps it on briefly after release.
        return pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                |PowerManager.ON_AFTER_RELEASE, POWER_TAG);
    }


}
