/*
 * Static date helpers that format and parse with SimpleDateFormat, build list-style relative
 * times, do calendar arithmetic, convert cursor columns and list the days of a week. Every call
 * creates its own formatter or Calendar in the default time zone and locale, so the methods share
 * no mutable state. formatDate(String, ...) throws ParseException on bad input, while parseDate
 * and the methods built on it return null on empty or unparsable input.
 */
package cn.mellerex.wepi.mclient.utils;

import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 * <p>
 * 命名约定：formatDate(Date/long, 格式) 得到字符串，formatDate(String, 格式) 解析得到Date；
 * parseDate(String, 格式) 解析得到Date，parseDate(Date, 格式) 得到字符串。
 * 一周从星期日开始，星期序号 0=星期日 … 6=星期六；周的日期串格式为"yyyy-M-d"。
 */
public class DateUtils {

    /** 默认的日期时间格式 */
    private static final String DEFAULT_DATE_TIME = "yyyy-MM-dd HH:mm";
    private static final String YMD = "yyyy-MM-dd";
    private static final String YMD_HMS = "yyyy-MM-dd HH:mm:ss";
    /** 周日期串格式 */
    private static final String WEEK_DAY = "yyyy-M-d";

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static final String[] WEEK_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    // ================================ 格式化 ================================

    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // A null date gives an empty string rather than an exception.
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String formatDate(long time, String pattern) {
        return formatDate(new Date(time), pattern);
    }

    /**
     * 按格式解析日期字符串
     */
    public static Date formatDate(String date, String pattern) throws ParseException {
        if (date == null) {
            // Null is reported as a ParseException at offset 0, so callers need only one catch.
            throw new ParseException("date is null", 0);
        }
        // Surrounding spaces are trimmed. parse accepts text that only starts with a match, and
        // the default lenient parsing rolls dates over, so "2015-02-30 10:00" becomes March 2.
        return new SimpleDateFormat(pattern).parse(date.trim());
    }

    /**
     * 按"yyyy-MM-dd HH:mm"解析日期字符串
     */
    public static Date formatDate(String date) throws ParseException {
        return formatDate(date, DEFAULT_DATE_TIME);
    }

    /**
     * 按格式解析日期字符串，失败时返回null
     */
    public static Date parseDate(String date, String pattern) {
        // Null or empty input returns null without a parse attempt.
        if (StringUtils.isEmpty(date)) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 按格式把日期转成字符串
     */
    public static String parseDate(Date date, String pattern) {
        return formatDate(date, pattern);
    }

    /**
     * 按格式解析日期字符串，失败时返回null（用于服务器下发的日程时间）
     */
    public static Date formatDateMemo(String date, String pattern) {
        return parseDate(date, pattern);
    }

    /**
     * 取日期字符串中的年月日部分（"yyyy-MM-dd"，后面的时间被忽略），得到当天0点
     */
    public static Date parseDateToYmd(String date) {
        return parseDate(date, YMD);
    }

    public static String LongToStr(Long time, String pattern) {
        // A null value gives an empty string; any other value is read as epoch milliseconds.
        if (time == null) {
            return "";
        }
        return formatDate(time.longValue(), pattern);
    }

    public static String longTimeToDate(Long time, String pattern) {
        return LongToStr(time, pattern);
    }

    public static String formatCurrentDateByUser(String pattern) {
        return formatDate(new Date(), pattern);
    }

    public static String getCurrentDateTimeYmdHms() {
        return formatDate(new Date(), YMD_HMS);
    }

    public static String getCurrentDateYmd() {
        return formatDate(new Date(), YMD);
    }

    /**
     * 年月日，如 "2015-03-07"
     */
    public static String formatYearMonthDay(Date date) {
        return formatDate(date, YMD);
    }

    /**
     * 毫秒数字符串转成月日，如 "03月07日"；不是数字时原样返回
     */
    public static String formatMonthDay(String time) {
        if (StringUtils.isEmpty(time)) {
            return "";
        }
        try {
            // Surrounding spaces are trimmed before parsing; a non-numeric value such as an
            // already formatted date is returned as given.
            return formatDate(Long.parseLong(time.trim()), "MM月dd日");
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /**
     * 已持续的时长，格式"HH:mm:ss"（小时数可超过24）
     */
    public static String formatElapsedFullTime(long duration) {
        // Negative durations are clamped to zero. 3,725,000 ms is 3725 s, giving 01:02:05, and
        // 90,000,000 ms gives 25:00:00.
        long seconds = Math.max(duration, 0) / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * 时长文字，如 "2天3时15分"；withSeconds为true时再加上秒，如 "2天3时15分8秒"
     */
    public static String formatDurationText(long duration, boolean withSeconds) {
        long d = Math.max(duration, 0);
        StringBuilder sb = new StringBuilder();
        // Each unit is the remainder left by the larger one. 184,508,000 ms is 2 days
        // (172,800,000), 3 hours (10,800,000), 15 minutes (900,000) and 8 s, giving 2天3时15分, plus
        // 8秒 when seconds are requested.
        sb.append(d / DAY).append("天").append(d % DAY / HOUR).append("时").append(d % HOUR / MINUTE).append("分");
        if (withSeconds) {
            sb.append(d % MINUTE / 1000).append("秒");
        }
        return sb.toString();
    }

    /**
     * 列表中显示的时间：今天显示"HH:mm"，昨天显示"昨天"，今年内显示"M月d日"，更早显示"yyyy年M月d日"；
     * withTime为true时昨天及更早的日期后面也带上"HH:mm"
     */
    public static String getTime(Date date, boolean withTime) {
        if (date == null) {
            return "";
        }
        // now, cal and yesterday all use the default time zone, so "today" means the device's
        // local day.
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String time = formatDate(date, "HH:mm");
        String day;
        // Today's dates return the time alone, whatever withTime is.
        if (isSameDay(now, cal)) {
            return time;
        }
        Calendar yesterday = Calendar.getInstance();
        // Yesterday is found by calendar day, so month and year boundaries work: on January 1 it
        // matches December 31 of the year before.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (isSameDay(yesterday, cal)) {
            day = "昨天";
        } else if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            day = formatDate(date, "M月d日");
        } else {
            day = formatDate(date, "yyyy年M月d日");
        }
        return withTime ? day + " " + time : day;
    }

    /**
     * 毫秒数字符串的列表时间，见 {@link #getTime(Date, boolean)}；不是数字时原样返回
     */
    public static String getTime(String time, boolean withTime) {
        if (StringUtils.isEmpty(time)) {
            return "";
        }
        try {
            // The string must hold epoch milliseconds; surrounding spaces are trimmed first.
            return getTime(new Date(Long.parseLong(time.trim())), withTime);
        } catch (NumberFormatException e) {
            return time;
        }
    }

    public static String getTime(String time) {
        return getTime(time, false);
    }

    private static boolean isSameDay(Calendar c1, Calendar c2) {
        // Days are compared by year and day of year rather than by millisecond distance, so 23:59
        // and 00:01 on the next day count as different days.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    // ================================ 计算 ================================

    public static Date getCurrDate() {
        return new Date();
    }

    public static Long getDateToLong(Date date) {
        return date == null ? null : date.getTime();
    }

    /**
     * 与给定时间相差dayCount天的毫秒数
     */
    public static Long getCurrOtheDaySecond(Long time, int dayCount) {
        Calendar cal = Calendar.getInstance();
        // time is unboxed here and must not be null. Adding calendar days keeps the clock time
        // across daylight-saving changes, which adding dayCount × 24 hours would not.
        cal.setTimeInMillis(time);
        cal.add(Calendar.DAY_OF_MONTH, dayCount);
        return cal.getTimeInMillis();
    }

    public static Date addYear(Date date, int count) {
        return add(date, Calendar.YEAR, count);
    }

    public static Date addDay(Date date, int count) {
        return add(date, Calendar.DAY_OF_MONTH, count);
    }

    public static Date addHour(Date date, int count) {
        return add(date, Calendar.HOUR_OF_DAY, count);
    }

    /**
     * date must not be null. Calendar.add clamps the day where needed, so adding one year to Feb
     * 29 gives Feb 28.
     */
    private static Date add(Date date, int field, int count) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(field, count);
        return cal.getTime();
    }

    /**
     * 时间对齐：分钟向上取整到15分钟的整数倍，秒和毫秒清零，如 10:20:33 得到 10:30:00，10:50 得到 11:00
     */
    public static Date dateRounding(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // A time already on a quarter hour with zero seconds and milliseconds stays where it is;
        // anything later moves up to the next quarter.
        boolean exact = cal.get(Calendar.MINUTE) % 15 == 0 && cal.get(Calendar.SECOND) == 0
                && cal.get(Calendar.MILLISECOND) == 0;
        // For 10:20:33, 20/15*15 = 15, and since it is not exact, adding 15 gives 30. For 10:50,
        // 45+15 = 60.
        int minute = cal.get(Calendar.MINUTE) / 15 * 15 + (exact ? 0 : 15);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The minutes are added rather than set, so 60 carries into the next hour (10:00 + 60 =
        // 11:00), and 23:50 carries into the next day.
        cal.add(Calendar.MINUTE, minute);
        return cal.getTime();
    }

    /**
     * 两个时间的差（end - start），单位毫秒
     */
    public static long dateDiff(Date start, Date end) {
        // The result is positive when end is after start; both dates must be non-null.
        return end.getTime() - start.getTime();
    }

    /**
     * 从time2到time1相差的自然日天数，如明天的任意时刻与今天相差1天
     */
    public static int diffDay(long time1, long time2) {
        // 四舍五入，使跨夏令时的两天也相差整数天
        return (int) Math.round((startOfDay(time1) - startOfDay(time2)) / (double) DAY);
    }

    /**
     * Truncates to local midnight. diffDay uses it so that tomorrow 08:00 and today 23:00 become
     * midnights one day apart and give 1, although the raw gap is 9 hours.
     */
    private static long startOfDay(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    // ================================ 数据库 ================================

    /**
     * 日期存为毫秒数，null存为null
     */
    public static Long convertTimestampNullSafe(Date date) {
        return date == null ? null : date.getTime();
    }

    /**
     * 读取毫秒数列为日期，列为null时返回null
     */
    public static Date convertDate(Cursor cursor, String column) {
        // A missing column gives index -1 and is treated like a null value instead of throwing.
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return null;
        }
        return new Date(cursor.getLong(index));
    }

    // ================================ 星期 ================================

    /**
     * 星期序号，0=星期日 … 6=星期六
     */
    public static int getWeek(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.SUNDAY is 1, so subtracting 1 maps Sunday to 0 and Saturday to 6, the same
        // order as WEEK_NAMES.
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * 星期名称，如 "星期三"
     */
    public static String getWeekStr(Date date) {
        return WEEK_NAMES[getWeek(date)];
    }

    public static String longTimeToWeek(Long time) {
        // time is unboxed into a Date and must not be null.
        return getWeekStr(new Date(time));
    }

    /**
     * 日期所在周（星期日开始）中星期几为dayOfWeek（Calendar.SUNDAY=1 … Calendar.SATURDAY=7）的那一天
     */
    public static Date getWeekByNum(Date date, int dayOfWeek) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The result stays within the same Sunday-based week: from a Wednesday (4), asking for
        // SUNDAY (1) adds -3 days, and asking for SATURDAY (7) adds 3.
        cal.add(Calendar.DAY_OF_MONTH, dayOfWeek - cal.get(Calendar.DAY_OF_WEEK));
        return cal.getTime();
    }

    /**
     * 日期所在周的7天，下标0为星期日，格式"yyyy-M-d"
     */
    public static String[] getWeekDays(Date date) {
        Calendar cal = Calendar.getInstance();
        // The loop starts from that week's Sunday and advances one day per slot, so index 0 is
        // Sunday and index 6 is Saturday.
        cal.setTime(getWeekByNum(date, Calendar.SUNDAY));
        SimpleDateFormat sdf = new SimpleDateFormat(WEEK_DAY);
        String[] days = new String[7];
        for (int i = 0; i < days.length; i++) {
            // The pattern has no zero padding, so March 7, 2015 is written "2015-3-7".
            days[i] = sdf.format(cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    public static String[] getCurrentWeekDays() {
        return getWeekDays(new Date());
    }

    /**
     * 下一周的7天
     */
    public static String[] getNextWeekDays(Date date) {
        // Shifting by seven days lands in the adjacent week, and getWeekDays then finds that
        // week's Sunday.
        return getWeekDays(addDay(date, 7));
    }

    /**
     * 上一周的7天
     */
    public static String[] getPreWeekDays(Date date) {
        return getWeekDays(addDay(date, -7));
    }
}
