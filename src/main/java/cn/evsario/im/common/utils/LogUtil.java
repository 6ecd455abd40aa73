package cn.evsario.im.common.utils;

import android.util.Log;

/**
 * IM模块日志输出
 */
public class LogUtil {

    private static final String TAG = "ECSDK_Demo";

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
