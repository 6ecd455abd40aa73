package cn.evsario.im.ui;

import android.content.Context;

import cn.evsario.im.ECBase;
import cn.evsario.im.common.CCPAppManager;
import cn.evsario.im.core.ClientUser;
import cn.evsario.im.storage.WePiProfiles;

import com.yuntongxun.ecsdk.ECChatManager;

/**
 * 云通讯SDK的登录、注销和接口获取
 */
public class SDKCoreHelper {

    private static ECChatManager mChatManager;

    /**
     * 以当前微派登录用户（WePiProfiles.userProfile）登录IM，并设置个人信息
     */
    public static void init(Context context) {
        CCPAppManager.setContext(context.getApplicationContext());
        ClientUser user = new ClientUser(WePiProfiles.userProfile.account);
        user.setUserName(WePiProfiles.userProfile.realName);
        user.setSex(WePiProfiles.userProfile.sex);
        CCPAppManager.setClientUser(user);
        mChatManager = new ECChatManager();
        ECBase.initUserInfo();
    }

    /**
     * 注销IM
     */
    public static void logout() {
        mChatManager = null;
        CCPAppManager.setClientUser(null);
    }

    public static ECChatManager getECChatManager() {
        if (mChatManager == null) {
            mChatManager = new ECChatManager();
        }
        return mChatManager;
    }
}
