// Stand-in for the SMS gateway through which the app's server texts verification codes to a phone
// (not a real gateway): each message is kept here, newest last, and printed, for tests and runs.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The text messages the stand-in server has sent, as {mobile, text}. */
public final class Sms {

    private static final List<String[]> SENT = new ArrayList<String[]>();
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

    private Sms() {
    }

    static synchronized void send(String mobile, String text) {
        SENT.add(new String[] { mobile, text });
        System.out.println("   SMS to " + mobile + ": " + text);
    }

    /** The six-digit code in the newest message to mobile (any phone when null), or "" when none. */
    public static synchronized String code(String mobile) {
        for (int i = SENT.size() - 1; i >= 0; i--) {
            if (mobile == null || SENT.get(i)[0].equals(mobile)) {
                Matcher m = CODE.matcher(SENT.get(i)[1]);
                return m.find() ? m.group() : "";
            }
        }
        return "";
    }
}
