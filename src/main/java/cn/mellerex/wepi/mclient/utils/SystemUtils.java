/*
 * Reads device and package state: the network type through ConnectivityManager, installed package
 * info through PackageManager, and window metrics. It also builds the page token from an MD5 of a
 * timestamp, and can schedule a relaunch through AlarmManager before killing the process.
 * getPackageInfo is the shared lookup; the existence and version methods reduce its null result to
 * false, 0 or "".
 */
package cn.mellerex.wepi.mclient.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import java.util.Locale;

import cn.mellerex.wepi.mclient.utils.security.MD5;

/**
 * 系统信息工具类
 */
public class SystemUtils {

    /** checkNetworkType：无网络 */
    private static final int NETWORK_NONE = 0;
    /** checkNetworkType：普通网络（WiFi或net接入点） */
    private static final int NETWORK_NORMAL = 1;
    /** checkNetworkType：代理网络（wap接入点，如CTWAP） */
    private static final int NETWORK_WAP = 2;

    /**
     * 当前网络是否为WiFi
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only the active network counts. A WiFi connection that is not the active network gives
        // false.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 网络类型：0无网络，1普通网络，2代理网络（wap接入点）
     */
    @SuppressWarnings("deprecation")
    public static int checkNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            return NETWORK_NONE;
        }
        // Only mobile networks are checked for a proxy APN, so WiFi always gives 1.
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            String apn = info.getExtraInfo();
            // getExtraInfo holds the APN name on mobile. For example, "CTWAP" lowercased contains
            // "wap" and gives 2, while "ctnet" gives 1.
            if (apn != null && apn.toLowerCase(Locale.US).contains("wap")) {
                return NETWORK_WAP;
            }
        }
        return NETWORK_NORMAL;
    }

    /**
     * 网页地址使用的token：时间戳（毫秒）的小写MD5
     */
    public static String generateToken(long time) {
        // Example: time 1000 hashes the text "1000". The digest is lowercased whatever case
        // digestByMd5 returns.
        return MD5.digestByMd5(String.valueOf(time)).toLowerCase(Locale.US);
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        // An empty name returns null without asking PackageManager. A package that is not
        // installed also gives null, through NameNotFoundException.
        if (StringUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 是否已安装该包
     */
    public static boolean existPackage(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    public static int getCurrentVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    public static String getCurrentVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 界面可见区域的顶部位置（即状态栏高度），单位像素
     */
    public static int getActivityDisplayHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The visible frame excludes the system bars, so its top edge is the status bar height
        // when the window starts at the top of the screen.
        return frame.top;
    }

    /**
     * delayMillis毫秒后重新启动应用，并结束当前进程
     */
    public static void restartApp(Context context, long delayMillis) {
        Context appContext = context.getApplicationContext();
        // The alarm has to be set before the process is killed, because nothing of this app runs
        // afterwards. If there is no launch intent, the process is still killed and the app is not
        // relaunched. NEW_TASK with CLEAR_TASK starts the app in a fresh task. CANCEL_CURRENT
        // replaces any earlier pending intent for the same launch. ELAPSED_REALTIME counts from
        // boot and does not wake a sleeping device.
        Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pi = PendingIntent.getActivity(appContext, 0, launch,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delayMillis, pi);
            }
        }
        // killProcess on its own process does not normally return. System.exit stops the VM if
        // execution gets past it.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
