// Stand-in for Yuntongxun ECSDK's ECChatManager: there is no IM server behind it, so setPersonInfo answers,
// on the UI thread, with a failure (ECError NO_SERVICE, version 0).
package com.yuntongxun.ecsdk;

import android.os.Handler;
import android.os.Looper;

public class ECChatManager {

    /** 错误码：没有 IM 服务 */
    public static final int NO_SERVICE = -1;

    public interface OnSetPersonInfoListener {
        void onSetPersonInfoComplete(ECError error, int version);
    }

    public ECChatManager() {
    }

    public void setPersonInfo(String nickName, int sex, String birth, final OnSetPersonInfoListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSetPersonInfoComplete(new ECError(NO_SERVICE), 0);
            }
        });
    }
}
