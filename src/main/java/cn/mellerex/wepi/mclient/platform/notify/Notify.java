/*
 * Posts and cancels system notifications. Each one is tagged with a model name and numbered by its
 * parsed id, so equal ids under different models do not replace each other. Each posted id is also
 * recorded in a per-model static list, and cancelNotification uses that list to clear one or all
 * of a model's notifications. Sound and vibration are added only when the system ringer mode and
 * the current user's saved preferences both allow them. A separate unread counter in shared
 * preferences feeds the generic text of the four-argument postNotification, and
 * cancelNotification(Context) resets it to zero.
 */
package cn.mellerex.wepi.mclient.platform.notify;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.controller.start.StartServer;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.SysAudioUtil;

import java.util.ArrayList;

/**
 * @Target：一般系统Notify处理类,提醒notify发送，取消已提醒内容
 *
 */
public class Notify {
    /**
     * Incremented on each post; notification numbers come from the id argument, not from this
     * field.
     */
    private static int MOOD_NOTIFICATIONS = 1;
    /**
     * Fetched from the application context by whichever method needs it first, then shared by all
     * later calls.
     */
    private static NotificationManager notificationMgr = null;
    /**
     * Each list matches one model name. Posting the same id twice adds it twice, because nothing
     * checks for duplicates.
     */
    private static ArrayList<Integer> togetherIds = new ArrayList<Integer>();//我的微任务
    private static ArrayList<Integer> annoucementIds = new ArrayList<Integer>();//企业公告
    private static ArrayList<Integer> taskIds = new ArrayList<Integer>();//我的任务
    private static ArrayList<Integer> meetingIds = new ArrayList<Integer>();//企业会议
    private static ArrayList<Integer> surveyIds = new ArrayList<Integer>();//企业调查
    private static ArrayList<Integer> benevolenceIds = new ArrayList<Integer>();//爱心接力
    private static ArrayList<Integer> benevolenceTrackIds = new ArrayList<Integer>();//爱心印记
    private static ArrayList<Integer> paymentIds = new ArrayList<Integer>();//缴费账单
    private static ArrayList<Integer> wagefunctionIds = new ArrayList<Integer>();//工资条
    private static ArrayList<Integer> schedulfunctionIds = new ArrayList<Integer>();//排班
    private static ArrayList<Integer> newTaskIds = new ArrayList<Integer>();//新任务

    /**
     * 通知以 modelName 作为 tag、id 作为通知号。
     * 目的是防止不同 modelName 下 id 相同时互相覆盖或取消。
     *
     * @param context
     * @param noticeText
     * @param msgCount
     * @param modelName
     * @param id
     */
    public static void postNotification(Context context, String noticeText, int msgCount, String modelName, String id) {
        // A msgCount of 0 posts nothing. Any other value, including a negative one, posts exactly
        // one notification.
        if (msgCount != 0) {
            if (notificationMgr == null) {
                notificationMgr = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // icon_notify becomes the large icon bitmap, while the small status-bar icon is
            // logo_38.
            int icon = R.drawable.icon_notify;

            // The title is always the app name; noticeText serves as both the body and the ticker.
            CharSequence contentTitle = context.getText(R.string.app_name).toString();

            PendingIntent contentIntent = commonNotifyGoIntent(modelName, id, context);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(R.drawable.logo_38);
            mBuilder.setContentIntent(contentIntent);
            // Auto-cancel removes the notification when tapped, but its id stays in the model's
            // list until cancelNotification clears it.
            mBuilder.setAutoCancel(true);
            Bitmap intentBitmap = BitmapFactory.decodeResource(context.getResources(), icon);
            mBuilder.setLargeIcon(intentBitmap);
            mBuilder.setContentTitle(contentTitle);
            mBuilder.setContentText(noticeText);
            mBuilder.setTicker(noticeText);
            mBuilder.setWhen(System.currentTimeMillis());
            Notification notification = mBuilder.build();
            SysAudioUtil sysAudioUtil = new SysAudioUtil();
            // The ringer mode is matched against three SPConfig constants; any other value adds
            // neither sound nor vibration.
            int params = sysAudioUtil.getAlarmParams(context);
            // Both preference keys end with the user name, so each account keeps its own settings.
            // A missing key defaults to true.
            String userName = BaseSharedPreferences.getInstance(context).getString(SPConfig.LOG_USER_NAME, "");
            boolean newMsgSound = BaseSharedPreferences.getInstance(context).getBoolean("allowNewMsgSound" + userName, true);
            boolean newMsgVibrate = BaseSharedPreferences.getInstance(context).getBoolean("allowNewMsgShock" + userName, true);
            switch (params) {
                case SPConfig.ANDROID_SYS_VIBRATE:
                    // 振动
                    if (newMsgVibrate) {
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                    }
                    break;
                case SPConfig.ANDROID_SYS_NORMAL_SING:
                    // 响铃
                    if (newMsgSound) {
                        notification.defaults |= Notification.DEFAULT_SOUND;
                    }
                    break;
                case SPConfig.ANDROID_SYS_NORMAL_VIBRATE_SING:
                    // 响铃且振动
                    if (newMsgSound && newMsgVibrate) {
                        notification.defaults |= Notification.DEFAULT_ALL;
                    } else if (newMsgSound && !newMsgVibrate) {
                        notification.defaults |= Notification.DEFAULT_SOUND;
                    } else if (!newMsgSound && newMsgVibrate) {
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                    }
                    break;
                default:
                    break;
            }

            MOOD_NOTIFICATIONS++;
            // Integer.parseInt needs a decimal id; a non-numeric id throws NumberFormatException
            // before the notification is posted.
            if ("together".equals(modelName)) {
                togetherIds.add(Integer.parseInt(id));
            } else if ("announcement".equals(modelName)) {
                annoucementIds.add(Integer.parseInt(id));
            } else if ("task".equals(modelName)) {
                taskIds.add(Integer.parseInt(id));
            } else if ("meeting".equals(modelName)) {
                meetingIds.add(Integer.parseInt(id));
            } else if ("survey".equals(modelName)) {
                surveyIds.add(Integer.parseInt(id));
            } else if (AppListConfig.benevolence.getAppNo().equals(modelName)) {

                benevolenceIds.add(Integer.parseInt(id));
            } else if (AppListConfig.benevolence_track.getAppNo().equals(modelName)) {

                benevolenceTrackIds.add(Integer.parseInt(id));
            } else if (AppListConfig.payment.getAppNo().equals(modelName)) {

                paymentIds.add(Integer.parseInt(id));
            } else if (AppListConfig.wagefunction.getAppNo().equals(modelName)) {

                wagefunctionIds.add(Integer.parseInt(id));
            } else if (AppListConfig.schedulfunction.getAppNo().equals(modelName)) {

                schedulfunctionIds.add(Integer.parseInt(id));
            } else if (AppListConfig.newtask.getAppNo().equals(modelName)) {// 新任务
                newTaskIds.add(Integer.parseInt(id));
            }
            // Tag plus number identify the notification: posting again with the same modelName and
            // id replaces the earlier one.
            notificationMgr.notify(modelName, Integer.parseInt(id), notification);
        }
    }

    /**
     * description:需要跳转到微任务详细页、公告提醒详细页和新任务的意图pending
     *
     * @param modelName: 需要处理的模块编号。微任务的是"together"，公告的是"announcement".
     * @param id:        信息id
     */
    @SuppressLint("NewApi")
    private static PendingIntent commonNotifyGoIntent(String modelName, String id, Context context) {
        PendingIntent pendingIntent = null;
        // These three models launch StartServer with the model name as the action and the id as an
        // extra. Using the id as the request code keeps pending intents for different ids apart.
        // FLAG_UPDATE_CURRENT refreshes the extras when an id repeats.
        if ("announcement".equals(modelName) || "together".equals(modelName) || AppListConfig.newtask.getAppNo().equals(modelName)) {
            Intent mIntent = new Intent(context, StartServer.class);
            mIntent.setAction(modelName);
            mIntent.putExtra("id", id);
            pendingIntent = PendingIntent.getService(context, Integer.parseInt(id),
                    mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // All other models open FragmentTabsPager with request code 0, so they share one
            // pending intent.
            Intent notificationIntent = new Intent(context, FragmentTabsPager.class);
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    public static void postNotification(Context context, int msgCount, String modelName, String id) {
        // The stored count is read, added to and written back;
        // cancelNotification(Context) resets it to 0.
        int newMsgCount = setNewMessageCount(context, msgCount);
        CharSequence text = context.getText(R.string.notification_title);
        // Example: a stored count of 3 plus a msgCount of 1 stores 4, and 4 is formatted into the
        // notification_title text.
        text = String.format(text.toString(), newMsgCount);
        postNotification(context, text.toString(), msgCount, modelName, id);
    }

    /**
     * @param id：未读信息id
     */
    public static void cancelNotification(Context context, String modelName, int id, boolean cancelAll) {
        if (notificationMgr == null) {
            notificationMgr = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // An unrecognised model name gets a throwaway empty list, so a single cancel by tag and id
        // still works for it.
        ArrayList<Integer> temps;
        if ("together".equals(modelName)) {
            temps = togetherIds;
        } else if ("announcement".equals(modelName)) {
            temps = annoucementIds;
        } else if ("task".equals(modelName)) {
            temps = taskIds;
        } else if ("meeting".equals(modelName)) {
            temps = meetingIds;
        } else if ("survey".equals(modelName)) {
            temps = surveyIds;
        } else if (AppListConfig.benevolence.getAppNo().equals(modelName)) {
            temps = benevolenceIds;
        } else if (AppListConfig.benevolence_track.getAppNo().equals(modelName)) {
            temps = benevolenceTrackIds;
        } else if (AppListConfig.payment.getAppNo().equals(modelName)) {
            temps = paymentIds;
        } else if (AppListConfig.wagefunction.getAppNo().equals(modelName)) {
            temps = wagefunctionIds;
        } else if (AppListConfig.schedulfunction.getAppNo().equals(modelName)) {
            temps = schedulfunctionIds;
        } else if (AppListConfig.newtask.getAppNo().equals(modelName)) {
            temps = newTaskIds;
        } else {
            temps = new ArrayList<Integer>();
        }
        // When cancelAll is set, every recorded id for the model is cancelled and the list is
        // emptied; the id argument is ignored.
        if (cancelAll) {
            for (int i = 0; i < temps.size(); i++) {
                notificationMgr.cancel(modelName, temps.get(i));
            }
            temps.clear();
        } else {
            // The system notification is cancelled even if the id was never recorded. indexOf
            // boxes id and searches by value, then remove(int) deletes by position, so only the
            // first matching entry goes.
            notificationMgr.cancel(modelName, id);
            int i = temps.indexOf(id);
            if (-1 != i) {
                temps.remove(i);
            }
        }
    }

    /**
     * Cancels a single notification and keeps the model's other recorded ids.
     */
    public static void cancelNotification(Context context, String modelName, int id) {
        cancelNotification(context, modelName, id, false);
    }

    /**
     * Resets the unread counter to 0 and cancels the untagged notification numbered by the
     * notification_title resource id.
     */
    public static void cancelNotification(Context context) {
        BaseSharedPreferences.getInstance(context).setInt("newMsgCount", 0);
        if (notificationMgr == null) {
            notificationMgr = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notificationMgr.cancel(R.string.notification_title);
    }

    /**
     * Synchronized on the class so concurrent callers cannot lose an update between the read and
     * the write. A negative modMsgCount lowers the stored count.
     */
    public static synchronized int setNewMessageCount(Context context, int modMsgCount) {
        BaseSharedPreferences mSPManager = BaseSharedPreferences.getInstance(context);
        int newMsgCount = mSPManager.getInt("newMsgCount", 0);
        newMsgCount += modMsgCount;
        mSPManager.setInt("newMsgCount", newMsgCount);
        return newMsgCount;
    }
}
