// Stand-in for Yuntongxun ECSDK's ECGroupManager: there is no IM server. queryOwnGroups answers, on the UI
// thread, with the groups that the host has set with setOwnGroups (a test standing in for the IM server's
// data), else with a failure (ECError NO_SERVICE).
package com.yuntongxun.ecsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class ECGroupManager {

    /** 错误码：成功 */
    public static final int OK = 200;

    private static List<ECGroup> ownGroups;

    public interface OnQueryOwnGroupsListener {
        void onQueryOwnGroupsComplete(ECError error, List<ECGroup> groups);
    }

    /** The host's side: the groups the IM server holds for the user; null = no IM server. */
    public static void setOwnGroups(List<ECGroup> groups) {
        ownGroups = groups;
    }

    public void queryOwnGroups(final OnQueryOwnGroupsListener listener) {
        final List<ECGroup> groups = ownGroups == null ? null : new ArrayList<ECGroup>(ownGroups);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (groups == null) {
                    listener.onQueryOwnGroupsComplete(new ECError(ECChatManager.NO_SERVICE), null);
                } else {
                    listener.onQueryOwnGroupsComplete(new ECError(OK), groups);
                }
            }
        });
    }
}
