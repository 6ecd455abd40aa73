/*
 * Installs APK files either by running the pm command in a shell or by opening the system
 * installer. Both paths first require an existing, non-empty regular file. Silent install runs
 * through su unless this app carries the system flag, and it reduces the shell's exit code to 1 or
 * -1. The value -2 means the file check failed and no command was run.
 */
package cn.mellerex.wepi.mclient.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import java.io.File;

/**
 * 安装包工具类
 */
public class PackageUtils {

    /** 静默安装成功 */
    private static final int INSTALL_SUCCEEDED = 1;
    /** 静默安装失败 */
    private static final int INSTALL_FAILED = -1;
    /** 安装文件不存在 */
    private static final int INSTALL_FAILED_INVALID_APK = -2;

    /**
     * 本应用是否为系统应用
     */
    public static boolean isSystemApplication(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * 用pm命令静默安装（系统应用直接执行，否则以root执行）
     *
     * @return 成功返回1，失败返回负数
     */
    public static int installSilent(Context context, String filePath) {
        File file = filePath == null ? null : new File(filePath);
        // A null path, a missing file, an empty file and a directory all fail here, before any
        // command runs.
        if (file == null || !file.exists() || file.length() <= 0 || !file.isFile()) {
            return INSTALL_FAILED_INVALID_APK;
        }
        // -r replaces an installed package. Double quotes inside the path are escaped so the whole
        // path stays one quoted argument.
        String command = "LD_LIBRARY_PATH=/vendor/lib:/system/lib pm install -r \""
                + file.getAbsolutePath().replace("\"", "\\\"") + "\"";
        int code = ShellUtils.execCommand(command, !isSystemApplication(context));
        // Only exit code 0 counts as success. The -1 that ShellUtils returns when the shell cannot
        // start also maps to INSTALL_FAILED.
        return code == 0 ? INSTALL_SUCCEEDED : INSTALL_FAILED;
    }

    /**
     * 打开系统安装界面
     *
     * @return 安装文件存在并已打开安装界面时返回true
     */
    public static boolean installNormal(Context context, String filePath) {
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.exists() || file.length() <= 0 || !file.isFile()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer be started from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
