package cn.evsario.im.common;

import android.content.Context;

/**
 * 全局ContentObserver注册入口。
 * 目前没有需要监听的数据，这里只保存注册所用的上下文。
 */
public class ECContentObservers {

    private static ECContentObservers sInstance;

    private Context mContext;

    private ECContentObservers() {
    }

    public static synchronized ECContentObservers getInstance() {
        if (sInstance == null) {
            sInstance = new ECContentObservers();
        }
        return sInstance;
    }

    public void initContentObserver(Context context) {
        mContext = context.getApplicationContext();
    }
}
