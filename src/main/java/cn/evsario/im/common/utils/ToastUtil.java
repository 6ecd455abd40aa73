package cn.evsario.im.common.utils;

import android.content.Context;

/**
 * IM模块Toast提示，init时保存全局上下文
 */
public class ToastUtil {

    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }
}
