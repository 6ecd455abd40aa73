// Stand-in for the Bestpay (翼支付) payment plugin: there is no payment service behind it. pay() answers the
// activity through onActivityResult(REQUEST_CODE, resultCode, data) on the UI thread: RESULT_CANCELED ("not paid")
// unless a test has set another answer with setPayResult.
package com.bestpay.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class Plugin {

    /** pay() 的结果以这个 requestCode 交给 onActivityResult */
    public static final int REQUEST_CODE = 1000;

    private static volatile int payResultCode = Activity.RESULT_CANCELED;
    private static volatile Intent payResultData;

    private Plugin() {
    }

    /** 测试用：设置之后 pay() 的答复 */
    public static void setPayResult(int resultCode, Intent data) {
        payResultCode = resultCode;
        payResultData = data;
    }

    /**
     * params is never read here; the real plugin builds the payment order from it.
     */
    public static void pay(final Activity activity, Hashtable<String, String> params) {
        final int resultCode = payResultCode;
        final Intent data = payResultData;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    Log.w("Plugin", "deliver pay result failed: " + e);
                }
            }
        });
    }
}
