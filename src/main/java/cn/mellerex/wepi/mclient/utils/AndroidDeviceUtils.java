/*
 * Static helpers that report device facts: the model and OS release constants, the current screen
 * size and density, a device identifier, whether a network is connected and whether external
 * storage is mounted. Each method reads the system service or platform state on every call and
 * keeps no cached result.
 */
package cn.mellerex.wepi.mclient.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备信息工具类
 */
public class AndroidDeviceUtils {

    /** 手机型号 */
    public static final String UID = Build.MODEL;

    /** 系统版本，如 "4.4.2" */
    public static final String PLATVERSION = Build.VERSION.RELEASE;

    /**
     * 屏幕尺寸信息
     */
    public static class ScreenMetrics {
        /** 宽，单位像素 */
        public int width;
        /** 高，单位像素 */
        public int height;
        /** 密度 */
        public float density;
    }

    /**
     * Each call fills a new ScreenMetrics from the default display of the activity's window
     * manager.
     */
    public static ScreenMetrics getMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScreenMetrics metrics = new ScreenMetrics();
        metrics.width = dm.widthPixels;
        metrics.height = dm.heightPixels;
        metrics.density = dm.density;
        return metrics;
    }

    /**
     * 设备标识：IMEI，取不到时（无电话功能或没有权限）用ANDROID_ID
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        String imei = null;
        // getDeviceId can throw, for example a SecurityException when the phone-state permission
        // is missing. Any exception is treated like having no IMEI, so the ANDROID_ID fallback
        // below still runs.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            imei = null;
        }
        if (imei == null || imei.length() == 0) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The result is never null: if ANDROID_ID is also unavailable, it is an empty string.
        return imei == null ? "" : imei;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the result is false, and a network that is still connecting also
        // counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isSDCardAvaiable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
