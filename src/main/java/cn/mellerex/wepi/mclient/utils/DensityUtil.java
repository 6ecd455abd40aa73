/*
 * Stores the screen pixel size in two static fields once init runs, and converts pixel values to
 * dp or sp from the context's display density.
 */
package cn.mellerex.wepi.mclient.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与单位换算
 */
public class DensityUtil {

    /** 屏幕宽度，单位像素，init之前为0 */
    public static int DEVICE_WIDTH = 0;

    /** 屏幕高度，单位像素，init之前为0 */
    public static int DEVICE_HEIGHT = 0;

    /**
     * 记录屏幕宽高
     */
    public static void init(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        DEVICE_WIDTH = dm.widthPixels;
        DEVICE_HEIGHT = dm.heightPixels;
    }

    /**
     * px 转 dip
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest whole number: 45 px
        // at density 2.0 gives 22.5 + 0.5 = 23.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * px 转 sp
     */
    public static int px2sp(float pxValue, Context context) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }
}
