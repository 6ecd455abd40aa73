package cn.evsario.im.common.utils;

import android.app.NotificationManager;
import android.content.Context;

import cn.evsario.im.common.CCPAppManager;

/**
 * IM新消息通知管理
 */
public class ECNotificationManager {

    /**
     * IM新消息通知的编号
     */
    private static final int NOTIFY_ID = 0x0ECC;

    private static ECNotificationManager sInstance;

    private final NotificationManager mNotificationManager;

    private ECNotificationManager(Context context) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized ECNotificationManager getInstance() {
        if (sInstance == null) {
            sInstance = new ECNotificationManager(CCPAppManager.getContext());
        }
        return sInstance;
    }

    /**
     * 清除IM的新消息通知（注销时调用）
     */
    public void forceCancelNotification() {
        mNotificationManager.cancel(NOTIFY_ID);
    }
}
