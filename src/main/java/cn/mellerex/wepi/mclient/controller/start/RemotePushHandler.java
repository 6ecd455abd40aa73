/*
 * Routes each incoming Message to the PushMsgHandler registered for its what code, and falls back
 * to a handler that only logs it. Handlers are added and removed by code at run time, and
 * makePushData builds the Bundle that those handlers read.
 */
package cn.mellerex.wepi.mclient.controller.start;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

public class RemotePushHandler extends Handler {
    private static final String TAG = "RemotePushHandler";
    private static final PushMsgHandler MSG_DEFAULT_HANDLER = new PushMsgHandler() {
        @Override
        public void handle(Message msg) {
            Log.d(TAG, "无法处理消息：" + msg.toString());
        }
    };
    private SparseArray<PushMsgHandler> mHandlers = new SparseArray<PushMsgHandler>();

    @Override
    public void handleMessage(Message msg) {
        int cmdCode = msg.what;
        PushMsgHandler hdl = mHandlers.get(cmdCode, MSG_DEFAULT_HANDLER);
        // An exception from a handler is logged and swallowed, so it does not escape
        // handleMessage.
        try {
            hdl.handle(msg);
        } catch (Exception e) {
            Log.d(TAG, "处理消息出现异常", e);
        }
    }

    public synchronized boolean addHandler(int msgId, PushMsgHandler hdl) {
        int prvSize = mHandlers.size();
        // append replaces any existing entry for msgId, so the result is true only for a new id; a
        // replaced handler still takes effect but returns false.
        mHandlers.append(msgId, hdl);
        return mHandlers.size() > prvSize;
    }

    public synchronized boolean removeHandler(int msgId) {
        int prvSize = mHandlers.size();
        mHandlers.remove(msgId);
        // True only if msgId had a handler before the call.
        return mHandlers.size() < prvSize;
    }

    public static Bundle makePushData(String companyId, String userId, String pushMsg) {
        Bundle pushData = new Bundle();
        pushData.putString(PushMsgHandler.PARAMS_USERID, userId);
        pushData.putString(PushMsgHandler.PARAMS_COMPANYID, companyId);
        pushData.putString(PushMsgHandler.PARAMS_MSG, pushMsg);
        return pushData;
    }
}
