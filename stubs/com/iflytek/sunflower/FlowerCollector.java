// Stand-in for iFlytek's FlowerCollector (usage statistics): nothing is collected or sent.
package com.iflytek.sunflower;

import android.content.Context;

public class FlowerCollector {

    private FlowerCollector() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
