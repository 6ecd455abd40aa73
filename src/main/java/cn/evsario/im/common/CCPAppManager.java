package cn.evsario.im.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.evsario.im.core.ClientUser;
import cn.evsario.im.storage.AbstractSQLManager;
import cn.evsario.im.ui.chatting.ChattingActivity;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * IM模块全局对象：上下文、当前登录的IM用户、图片缓存文件名生成器
 */
public class CCPAppManager {

    /**
     * 图片磁盘缓存按地址的MD5命名
     */
    public static final FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();

    private static Context mContext;

    private static ClientUser mClientUser;

    public static void setContext(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * 当前登录IM的用户，未登录时为null
     */
    public static ClientUser getClientUser() {
        return mClientUser;
    }

    public static void setClientUser(ClientUser user) {
        mClientUser = user;
    }

    /**
     * 打开与联系人的聊天；未登录IM（没有IM用户或本地库）时不打开
     *
     * @return 是否打开
     */
    public static boolean startChattingAction(Context context, String contactId, String contactName) {
        if (mClientUser == null || !AbstractSQLManager.isInitialBefore() || contactId == null || contactId.length() == 0) {
            return false;
        }
        Intent intent = new Intent(context, ChattingActivity.class);
        intent.putExtra(ChattingActivity.RECIPIENTS, contactId);
        intent.putExtra(ChattingActivity.CONTACT_USER, contactName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
