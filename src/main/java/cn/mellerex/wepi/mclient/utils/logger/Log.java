/*
 * Sends each log call through the registered filters, then the formatter, then to the Android
 * console and, when enabled, to a file. Every public level method ends in the private log method,
 * which takes a level, tag, message and optional throwable. Settings are static volatile fields
 * that any thread may change at any time, so log reads the formatter and the path generator once
 * into locals. File writes take a class-wide lock, and each line opens, appends to and closes its
 * target file.
 */
package cn.mellerex.wepi.mclient.utils.logger;

import cn.mellerex.wepi.mclient.constant.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 日志：写到控制台（android.util.Log）和/或文件
 * <p>
 * A message is written only when every added LogFilter accepts it. The formatter turns it into
 * the text written; without one the message is written as it is. File output needs
 * setLog2FileEnabled(true) and a FilePathGenerator; each line is appended to the file that the
 * generator names at that moment.
 */
public class Log {

    /** 日志级别，由低到高 */
    public enum LEVEL {
        VERBOSE(android.util.Log.VERBOSE, "V"),
        DEBUG(android.util.Log.DEBUG, "D"),
        INFO(android.util.Log.INFO, "I"),
        WARN(android.util.Log.WARN, "W"),
        ERROR(android.util.Log.ERROR, "E");

        /**
         * The android.util.Log priority constant passed to println, so console entries get the
         * matching level.
         */
        final int priority;
        /**
         * The one-letter marker in file lines, written before the tag, as in "W/tag: ".
         */
        final String shortName;

        LEVEL(int priority, String shortName) {
            this.priority = priority;
            this.shortName = shortName;
        }
    }

    /**
     * Stays null until set; while it is null, log writes the message as given.
     */
    private static volatile LogFormatter logFormatter;
    private static volatile boolean log2Console = true;
    private static volatile boolean log2File = false;
    private static volatile FilePathGenerator filePathGenerator;
    /**
     * Copy-on-write lets log iterate with no lock while another thread adds a filter; a loop that
     * has already started uses the list as it was when it began.
     */
    private static final List<LogFilter> logFilters = new CopyOnWriteArrayList<LogFilter>();

    public static void setLogFormatter(LogFormatter formatter) {
        logFormatter = formatter;
    }

    public static void setLog2ConsoleEnabled(boolean enabled) {
        log2Console = enabled;
    }

    public static void setLog2FileEnabled(boolean enabled) {
        log2File = enabled;
    }

    public static void setFilePathGenerator(FilePathGenerator generator) {
        filePathGenerator = generator;
    }

    public static void addLogFilter(LogFilter filter) {
        logFilters.add(filter);
    }

    public static void v(String tag, String msg) {
        log(LEVEL.VERBOSE, tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        log(LEVEL.VERBOSE, tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        log(LEVEL.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log(LEVEL.DEBUG, tag, msg, tr);
    }

    /**
     * 不带TAG的INFO日志，TAG 为 Config.WEPI
     */
    public static void i(String msg) {
        log(LEVEL.INFO, Config.WEPI, msg, null);
    }

    public static void i(String tag, String msg) {
        log(LEVEL.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        log(LEVEL.INFO, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        log(LEVEL.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(LEVEL.WARN, tag, msg, tr);
    }

    /**
     * The message is String.valueOf(tr), so a null throwable logs the text "null" with no stack
     * trace.
     */
    public static void w(String tag, Throwable tr) {
        log(LEVEL.WARN, tag, String.valueOf(tr), tr);
    }

    public static void e(String tag, Throwable tr) {
        log(LEVEL.ERROR, tag, String.valueOf(tr), tr);
    }

    public static void e(String tag, String msg) {
        log(LEVEL.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(LEVEL.ERROR, tag, msg, tr);
    }

    private static void log(LEVEL level, String tag, String msg, Throwable tr) {
        // The first filter that rejects the message ends the call before any formatting; with no
        // filters, every message passes.
        for (LogFilter filter : logFilters) {
            if (!filter.accept(level, tag, msg)) {
                return;
            }
        }
        // Reading the field into a local keeps the null check and the call on the same object,
        // even if another thread calls setLogFormatter in between.
        LogFormatter formatter = logFormatter;
        // String.valueOf turns a null message into "null" instead of throwing.
        String text = formatter != null ? formatter.format(level, tag, msg) : String.valueOf(msg);
        if (tr != null) {
            // The trace is appended before output, so the console and the file both receive it.
            text = text + '\n' + android.util.Log.getStackTraceString(tr);
        }
        if (log2Console) {
            android.util.Log.println(level.priority, tag, text);
        }
        FilePathGenerator generator = filePathGenerator;
        if (log2File && generator != null) {
            // The path is requested for each message, so successive lines can go to different
            // files if the generator's answer changes.
            write2File(generator.generateFilePath(), level, tag, text);
        }
    }

    /**
     * Synchronized on Log.class, so lines written by different threads are never interleaved in
     * one file.
     */
    private static synchronized void write2File(String path, LEVEL level, String tag, String text) {
        Writer writer = null;
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            // getParentFile is null for a bare file name. The result of mkdirs is not checked; if
            // the directory cannot be made, opening the stream fails and that IOException is
            // caught below.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // The second argument true opens the file in append mode, so earlier lines are kept.
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            // The timestamp is taken at write time. A new formatter is built on each call because
            // SimpleDateFormat keeps internal state.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + level.shortName + "/" + tag + ": " + text + "\n");
        } catch (IOException e) {
            // This goes straight to android.util.Log instead of through log, so a failing file
            // write cannot trigger another file write; the error is never rethrown to the caller.
            android.util.Log.w("Log", "write log file failed: " + path, e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
