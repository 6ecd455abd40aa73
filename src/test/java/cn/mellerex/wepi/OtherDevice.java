package cn.mellerex.wepi;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host's other phone: requests that the app on another device sends to the stand-in server
 * (a login of a user there, then that user's requests with its session).
 */
public final class OtherDevice {

    private OtherDevice() {
    }

    /** A login (200001) of mobile / password from the device imei: its session id, "" if refused. */
    public static String login(String serverUrl, String mobile, String password, String imei) throws Exception {
        StringBuilder md5 = new StringBuilder();
        // Lowercase hex MD5; & 0xff keeps negative bytes at two digits, e.g. -1 becomes "ff".
        for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02x", b & 0xff));
        }
        JSONObject content = new JSONObject().put("mobile", mobile).put("pwd", md5.toString()).put("imei", imei)
                .put("os", "android").put("model", "other phone").put("companyId", "");
        String reply = send(serverUrl, null, "S2001", "2001", "5", content);
        // The reply's second tab-separated field is a JSON array; a body without "content" means a
        // refused login and gives "".
        JSONObject body = new JSONArray(reply.split("\t")[1]).getJSONObject(0);
        return body.optJSONObject("content") == null ? "" : body.getJSONObject("content").optString("sessionId");
    }

    /** A request packet (content Base64) with the session's id: the reply text. */
    public static String send(String serverUrl, String sessionId, String to, String type, String action, JSONObject content)
            throws Exception {
        // A header array and a body array, each followed by a tab; the seq from nanoTime differs
        // between requests.
        String packet = "[{\"from\":\"\",\"to\":\"" + to + "\",\"type\":\"" + type + "\",\"seq\":\"" + System.nanoTime() + "\"}]\t"
                + "[{\"encode\":\"1\",\"action\":\"" + action + "\",\"content\":\""
                + Base64.getEncoder().encodeToString(content.toString().getBytes(StandardCharsets.UTF_8)) + "\"}]\t";
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("sync", "1");
        // A login is sent without a session id.
        if (sessionId != null) {
            c.setRequestProperty("sessionId", sessionId);
        }
        OutputStream out = c.getOutputStream();
        out.write(packet.getBytes(StandardCharsets.UTF_8));
        out.close();
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        c.disconnect();
        return reply;
    }
}
