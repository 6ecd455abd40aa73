package cn.evsario.im.ui.chatting;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.evsario.im.common.CCPAppManager;
import cn.evsario.im.common.utils.ECPreferenceSettings;
import cn.evsario.im.common.utils.ECPreferences;
import cn.evsario.im.storage.ContactSqlManager;
import cn.evsario.im.storage.IMessageSqlManager;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;

/**
 * IM聊天辅助：接收消息（保存、未读数通知微派、向微派取陌生发送方的资料）、个人信息版本号、本地生成头像地址
 */
public class IMChattingHelper implements OnChatReceiveListener {

    private static IMChattingHelper sInstance;

    /**
     * 个人信息在IM服务端的版本号（设置个人信息后更新）
     */
    public int mServicePersonVersion = 0;

    /**
     * 正在显示的聊天界面，收到消息后通知它刷新
     */
    private OnMessageReportCallback mMessageReportCallback;

    public interface OnMessageReportCallback {
        void onPushMessage(String sessionId);
    }

    public static void setOnMessageReportCallback(OnMessageReportCallback callback) {
        getInstance().mMessageReportCallback = callback;
    }

    public static synchronized IMChattingHelper getInstance() {
        if (sInstance == null) {
            sInstance = new IMChattingHelper();
        }
        return sInstance;
    }

    /**
     * 收到消息：保存（正在与发送方聊天时不计未读），发送方不在IM联系人中时向微派取其姓名和头像（wepi_action_get_user_info），
     * 再通知正在显示的聊天界面和微派新的未读数
     */
    @Override
    public void onReceivedMessage(ECMessage msg) {
        if (msg == null || msg.getForm() == null) {
            return;
        }
        String chatting = ECPreferences.getSharedPreferences().getString(ECPreferenceSettings.SETTING_CHATTING_CONTACTID.getId(), "");
        if (IMessageSqlManager.insertIMessage(msg, !msg.getForm().equals(chatting)) == -1) {
            return;
        }
        if (ContactSqlManager.getContact(msg.getForm()) == null) {
            Intent intent = new Intent("wepi_action_get_user_info");
            intent.putExtra("IM_MOBILE_ARRAY", new String[]{msg.getForm()});
            LocalBroadcastManager.getInstance(CCPAppManager.getContext()).sendBroadcast(intent);
        }
        if (mMessageReportCallback != null) {
            mMessageReportCallback.onPushMessage(msg.getForm());
        }
        notifyUnreadCount();
    }

    /**
     * 把当前用户所有会话的未读消息数发给微派（wepi_action_unread）
     */
    public static void notifyUnreadCount() {
        Intent intent = new Intent("wepi_action_unread");
        intent.putExtra("IM_UNREAD_COUNT", IMessageSqlManager.qureyAllSessionUnreadCount());
        LocalBroadcastManager.getInstance(CCPAppManager.getContext()).sendBroadcast(intent);
    }

    /**
     * 没有头像的用户使用本地生成的头像，地址为 wp://姓名@手机号
     */
    public static String buildWPImageURL(String userName, String mobile) {
        return "wp://" + userName + "@" + mobile;
    }
}
