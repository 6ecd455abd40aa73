// Stand-in for the Yixin SDK's StringUtil: blank tests (blank = null, empty or whitespace only).
package im.yixin.sdk.util;

public class StringUtil {

    private StringUtil() {
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
