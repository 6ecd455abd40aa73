// Stand-in for Yuntongxun ECSDK's ECDevice: there is no IM server. The app's chat receive listener gets
// only the messages that the host hands in with deliver() (a test standing in for the IM server), on the
// UI thread as the SDK calls it; getECGroupManager gives the (stand-in) group manager.
package com.yuntongxun.ecsdk;

import android.os.Handler;
import android.os.Looper;

public class ECDevice {

    private static OnChatReceiveListener chatReceiveListener;

    private static final ECGroupManager groupManager = new ECGroupManager();

    public static ECGroupManager getECGroupManager() {
        return groupManager;
    }

    public static void setOnChatReceiveListener(OnChatReceiveListener listener) {
        chatReceiveListener = listener;
    }

    /** The host's side: a message arrives from the IM server (dropped when no listener is set). */
    public static void deliver(final ECMessage msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (chatReceiveListener != null) {
                    chatReceiveListener.onReceivedMessage(msg);
                }
            }
        });
    }
}
