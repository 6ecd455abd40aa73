package cn.evsario.im.ui;

import android.content.Context;

import cn.evsario.im.ECBase;
import cn.evsario.im.common.CCPAppManager;
import cn.evsario.im.core.ClientUser;
import cn.evsario.im.storage.WePiProfiles;

import cn.evsario.im.ui.chatting.IMChattingHelper;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECGroupManager;

/**
 * 云通讯SDK的登录、注销和接口获取
 */
public class SDKCoreHelper {

    private static ECChatManager mChatManager;

    /**
     * 以当前微派登录用户（WePiProfiles.userProfile）登录IM，接收消息，设置个人信息，并把该用户的未读数通知微派
     */
    public static void init(Context context) {
        CCPAppManager.setContext(context.getApplicationContext());
        ClientUser user = new ClientUser(WePiProfiles.userProfile.account);
        user.setUserName(WePiProfiles.userProfile.realName);
        user.setSex(WePiProfiles.userProfile.sex);
        CCPAppManager.setClientUser(user);
        mChatManager = new ECChatManager();
        ECDevice.setOnChatReceiveListener(IMChattingHelper.getInstance());
        ECBase.initUserInfo();
        IMChattingHelper.notifyUnreadCount();
    }

    /**
     * 注销IM
     */
    public static void logout() {
        mChatManager = null;
        ECDevice.setOnChatReceiveListener(null);
        CCPAppManager.setClientUser(null);
    }

    public static ECChatManager getECChatManager() {
        if (mChatManager == null) {
            mChatManager = new ECChatManager();
        }
        return mChatManager;
    }

    /**
     * 群组接口，未登录IM时为null
     */
    public static ECGroupManager getECGroupManager() {
        return CCPAppManager.getClientUser() == null ? null : ECDevice.getECGroupManager();
    }
}
