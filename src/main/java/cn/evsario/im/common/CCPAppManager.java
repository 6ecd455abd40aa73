package cn.evsario.im.common;

import android.content.Context;

import cn.evsario.im.core.ClientUser;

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
}
