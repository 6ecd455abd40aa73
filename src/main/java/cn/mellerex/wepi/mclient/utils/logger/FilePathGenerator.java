/*
 * Supplies the path of the file a log should be written to. The date-based subclass builds the
 * name from the current day, so calls made before and after midnight return different files.
 */
package cn.mellerex.wepi.mclient.utils.logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志文件路径
 */
public abstract class FilePathGenerator {

    /**
     * @return 当前日志应写入的文件路径
     */
    public abstract String generateFilePath();

    /**
     * 每天一个文件：目录/前缀_yyyyMMdd后缀，如 /sdcard/wepi/log/diagnoses_20150101.log
     */
    public static class DateFilePathGenerator extends FilePathGenerator {
        private final String dir;
        private final String prefix;
        private final String suffix;

        public DateFilePathGenerator(String dir, String prefix, String suffix) {
            this.dir = dir;
            this.prefix = prefix;
            this.suffix = suffix;
        }

        @Override
        public String generateFilePath() {
            // A new formatter is made on each call, so no SimpleDateFormat, which is not
            // thread-safe, is shared. The US locale keeps the digits ASCII, and the date uses the
            // default time zone.
            String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            // File joins the directory and the name with a separator. The suffix must carry its
            // own dot: dir "/logs", prefix "app" and suffix ".log" give "/logs/app_yyyyMMdd.log".
            return new File(dir, prefix + "_" + date + suffix).getPath();
        }
    }
}
