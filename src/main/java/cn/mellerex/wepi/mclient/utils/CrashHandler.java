/*
 * Handles uncaught exceptions for the whole process. init installs the single instance as the
 * default handler and remembers the one it replaces. uncaughtException writes the stack to logcat
 * and appends it to a per-day file, then passes the exception on to the replaced handler so the
 * usual crash behaviour still follows.
 */
package cn.mellerex.wepi.mclient.utils;

import android.content.Context;
import android.os.Environment;

import cn.mellerex.wepi.mclient.constant.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把异常栈写入日志目录（crash-日期.log），再交给系统原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 设为默认的未捕获异常处理器
     */
    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // This guards against a second init call. Without it, the instance would record itself as
        // the previous handler and delegate to itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any Throwable raised while saving is swallowed, so the previous handler is still
        // reached.
        try {
            saveCrashInfo(ex);
        } catch (Throwable ignored) {
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Throwable ex) throws Exception {
        String text = MyLog.getExceptionStack(ex)
                + "\r\n=====================================================================================\r\n";
        android.util.Log.e(Config.WEPI, text);
        // Without mounted external storage, the stack goes to logcat only.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        File dir = new File(Config.LOG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = "crash-" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log";
        // The file opens in append mode, so crashes on the same day collect in one file, each
        // followed by the separator line.
        FileOutputStream fos = new FileOutputStream(new File(dir, fileName), true);
        try {
            fos.write(text.getBytes("UTF-8"));
        } finally {
            fos.close();
        }
    }
}
