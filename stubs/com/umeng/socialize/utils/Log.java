// Stand-in for Umeng social's Log helper: passes debug messages to android.util.Log.
package com.umeng.socialize.utils;

public class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
