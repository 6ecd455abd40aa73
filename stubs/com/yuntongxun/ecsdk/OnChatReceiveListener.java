// Stand-in for Yuntongxun ECSDK's OnChatReceiveListener: the app's receiver of incoming IM messages
// (only the one callback the app uses).
package com.yuntongxun.ecsdk;

public interface OnChatReceiveListener {

    void onReceivedMessage(ECMessage msg);
}
