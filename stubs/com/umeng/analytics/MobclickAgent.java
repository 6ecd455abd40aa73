// Stand-in for Umeng analytics' MobclickAgent: nothing is sent anywhere; with setDebugMode(true) the calls are logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static volatile boolean debug;

    private MobclickAgent() {
    }

    private static void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void updateOnlineConfig(Context context) {
        log("updateOnlineConfig");
    }

    public static void openActivityDurationTrack(boolean open) {
        log("openActivityDurationTrack " + open);
    }

    public static void onResume(Context context) {
        log("onResume " + context);
    }

    public static void onPause(Context context) {
        log("onPause " + context);
    }

    public static void onPageStart(String page) {
        log("onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        log("onPageEnd " + page);
    }

    public static void onEvent(Context context, String eventId) {
        log("onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        log("onEvent " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        log("onEvent " + eventId + " " + map);
    }

    public static void onEventBegin(Context context, String eventId, String label) {
        log("onEventBegin " + eventId + " " + label);
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        log("onEventEnd " + eventId + " " + label);
    }
}
