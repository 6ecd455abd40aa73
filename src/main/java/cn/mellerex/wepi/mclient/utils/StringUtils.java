/*
 * Static helpers for blank checks, number parsing, cutting and joining text, regex-based format
 * checks, Chinese ordinal numbers and parsing of the app's location protocol strings. "Empty" here
 * means null or whitespace only, as decided by isEmpty. Most validators reject such input before
 * matching.
 */
package cn.mellerex.wepi.mclient.utils;

import android.content.Context;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

    /** 邮箱地址 */
    private static final Pattern EMAIL = Pattern
            .compile("^[A-Za-z0-9_.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /** 网址（http/https） */
    private static final Pattern URL = Pattern.compile("^(?i)https?://[^\\s]+$");

    /** 纯数字 */
    private static final Pattern NUM = Pattern.compile("^[0-9]+$");

    /** 密码：6至16位字母或数字 */
    private static final Pattern LETTER_DIGIT = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    /** 中国电信号段（133、149、153、173、177、180、181、189、199） */
    private static final Pattern CDMA = Pattern.compile("^(\\+?86)?1(33|49|53|7[37]|8[019]|99)[0-9]{8}$");

    /** 数字或特殊字符 */
    private static final Pattern NUMBER_SPECIAL = Pattern
            .compile("[0-9０-９`~!@#$%^&*+=|{}':;,\\\\\\[\\].<>/?\"！￥…—【】‘’；：”“。，、？·]");

    /** 大写数字 */
    private static final String[] UPPER_DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * 为null、空串或只含空白时返回true
     */
    public static boolean isEmpty(CharSequence str) {
        // trim removes every character up to and including the space, so "  \t" counts as empty.
        return str == null || str.toString().trim().length() == 0;
    }

    /**
     * 对象为null时返回true
     */
    public static boolean isNull(Object obj) {
        return obj == null;
    }

    /**
     * 任意一个参数为空时返回true
     */
    public static boolean maybeEmpty(String... values) {
        // A null varargs array counts as empty. A call with no arguments passes an empty array and
        // returns false.
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 为空时返回默认值
     */
    public static String optValue(String value, String defaultValue) {
        return isEmpty(value) ? defaultValue : value;
    }

    /**
     * 字符串转int，不能转换时返回0
     */
    public static int getInteger(String value) {
        return asIntegerFrom(value, 0);
    }

    /**
     * 字符串转int，不能转换时返回默认值
     */
    public static int asIntegerFrom(String value, int defaultValue) {
        if (isEmpty(value)) {
            return defaultValue;
        }
        try {
            // Surrounding whitespace is allowed, so " 42 " gives 42. Input such as "4.2", "abc" or
            // a number outside the int range gives the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 按格式（如"0.000000"）格式化小数
     */
    public static String doubleFormat(double value, String pattern) {
        // DecimalFormat(pattern) uses the default locale's symbols, so the decimal separator can
        // differ from ".".
        return new DecimalFormat(pattern).format(value);
    }

    /**
     * 数组转字符串，每个元素后面都跟一个分隔符，如 {"a","b"} 得到 "a,b,"（末尾分隔符由stringIntercept去掉）
     */
    public static String arryToString(String[] array, String separator) {
        // A null array gives "". A null element is appended as the text "null".
        StringBuilder sb = new StringBuilder();
        if (array != null) {
            for (String item : array) {
                sb.append(item).append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * 截掉最后一个字符，如 "a,b," 得到 "a,b"；空串原样返回
     */
    public static String stringIntercept(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        // Any last character is removed, whether or not it is a separator.
        return str.substring(0, str.length() - 1);
    }

    /**
     * 截取前length个字符，不足时原样返回
     */
    public static String cutFixedLength(String str, int length) {
        if (str == null) {
            return "";
        }
        // For example, ("abcdef", 3) gives "abc", and a length of 0 gives "".
        return str.length() > length ? str.substring(0, length) : str;
    }

    /**
     * 最后一个字符，如 "张三" 得到 "三"
     */
    public static String getLastChar(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        return str.substring(str.length() - 1);
    }

    /**
     * 去掉首尾的双引号，如WifiInfo中的 "\"WePi\"" 得到 "WePi"
     */
    public static String trimDoubleQuote(String str) {
        if (str == null) {
            return null;
        }
        // Same stripping as NetworkUtilities.purifySSID, except that null input returns null
        // instead of "".
        return str.replaceAll("^\"+|\"+$", "");
    }

    public static boolean isEmail(String str) {
        // The input is trimmed before matching, so surrounding spaces are accepted. The last
        // domain label must be at least two letters.
        return !isEmpty(str) && EMAIL.matcher(str.trim()).matches();
    }

    public static boolean isURL(String str) {
        // (?i) makes the scheme case-insensitive. After "://", any run of non-whitespace
        // characters matches.
        return !isEmpty(str) && URL.matcher(str.trim()).matches();
    }

    public static boolean isNum(String str) {
        // The input is not trimmed, so " 12" passes isEmpty but fails the match. Only ASCII digits
        // are accepted, with no sign.
        return !isEmpty(str) && NUM.matcher(str).matches();
    }

    /**
     * 密码规则：6至16位字母或数字
     */
    public static boolean isLetterDigit(String str) {
        // null gives false. There is no trimming, so a space anywhere fails.
        return str != null && LETTER_DIGIT.matcher(str).matches();
    }

    /**
     * 是否为中国电信号码
     */
    public static boolean isCDMA(String phone) {
        // Spaces and hyphens are removed before matching. For example, "+86 133-1234-5678" becomes
        // "+8613312345678", which matches: the optional +86, then 1, 33, and eight more digits.
        return !isEmpty(phone) && CDMA.matcher(phone.trim().replaceAll("[\\s-]", "")).matches();
    }

    /**
     * 是否含有数字或特殊字符
     */
    public static boolean isHasNumberSpecialCharacters(String str) {
        // find means a single matching character anywhere is enough. This includes full-width
        // digits and Chinese punctuation.
        return !isEmpty(str) && NUMBER_SPECIAL.matcher(str).find();
    }

    /**
     * 列表序号（从0开始）转成大写数字序号，如 0 得到 "一"，10 得到 "十一"
     */
    public static String numberLowerToUpper(int position, Context context) {
        // Example: position 19 gives number 20, so tens = 2 and ones = 0, giving "二十". Position 22
        // gives "二十三". Numbers of 100 or more fall back to Arabic digits, and negative positions
        // give "零".
        int number = position + 1;
        if (number <= 0) {
            return UPPER_DIGITS[0];
        }
        if (number < 10) {
            return UPPER_DIGITS[number];
        }
        if (number < 100) {
            int tens = number / 10;
            int ones = number % 10;
            return (tens == 1 ? "" : UPPER_DIGITS[tens]) + "十" + (ones == 0 ? "" : UPPER_DIGITS[ones]);
        }
        return String.valueOf(number);
    }

    /**
     * 解析应用的location协议，如 "http://host/app.html?appID=1&contactName" 或
     * "native://open?packageName=a.b&className=a.b.Main"。
     * "?"前面的部分放在键"arg0"下，"?"后的每一项按"&"分开、以第一个"="分为键和值（没有"="的项值为""）。
     * location为空时返回null。
     */
    public static Map<String, String> getParamaterFromProtocol(String location) {
        if (isEmpty(location)) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        String str = location.trim();
        int index = str.indexOf('?');
        // Values are not URL-decoded. A later duplicate key overwrites an earlier one, and a query
        // key named "arg0" replaces the prefix. Empty items from "&&" are skipped. Because only
        // the first "=" splits an item, "a=b=c" gives key a with value "b=c". A trailing "?"
        // leaves only arg0.
        params.put("arg0", index >= 0 ? str.substring(0, index) : str);
        if (index >= 0 && index < str.length() - 1) {
            String[] items = str.substring(index + 1).split("&");
            for (String item : items) {
                if (item.length() == 0) {
                    continue;
                }
                int eq = item.indexOf('=');
                if (eq >= 0) {
                    params.put(item.substring(0, eq), item.substring(eq + 1));
                } else {
                    params.put(item, "");
                }
            }
        }
        return params;
    }
}
