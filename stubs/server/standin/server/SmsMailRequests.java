// Stand-in for the app's server (not the real one): free SMS (S2012/2012) and the Tianyi account
// login (S2024/2024/1), kept in the data file's "smsRules", "smsSent" and "tianyiAccounts" sections.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 530001 send a free SMS (action 4), 530002 the user's sent SMS, page by page (action 5, body size
 * "page-10", page 0 first), 530003 delete one (action 6); 480002 Tianyi login by name and password
 * (S2024/2024/1).
 * <p>
 * "smsRules" [{"from", "to" ("HH:mm", the hours SMS may go out), "timeZone", "monthlyQuota" (messages
 * per company and month: recipients times the parts of the text)}]; "smsSent", written while running:
 * [{"id", "userId", "companyId", "month", "msg", "createTime" (ms as text), "parts", "toUsers":
 * [{"userName", "mobile"}]}]. "tianyiAccounts" [{"username", "password"}]; a login answers a page of
 * this server ("returnUrl", the path of the asked defaultUrl with a token) that shows the account.
 */
public final class SmsMailRequests implements Requests {

    static final int CODE_QUOTA = 201201;
    static final int CODE_TIME = 201202;
    static final int CODE_NO_SMS = 201203;
    static final int CODE_BAD_SMS = 201204;
    static final int CODE_BAD_TIANYI = 480201;

    static final String MSG_QUOTA = "很抱歉，本月您的单位免费短信已超额了！您可以使用手机终端发送！";
    static final String MSG_TIME = "这个时间段大家都在休息呢，请在规定时间内再发吧！";
    static final String MSG_NO_SMS = "短信不存在";
    static final String MSG_BAD_SMS = "短信内容或接收人有误";
    static final String MSG_BAD_TIANYI = "天翼账号或密码错误";

    /** The mark the server puts before each text ("【微派】"), counted in its parts. */
    private static final int MARK_LENGTH = 4;

    @Override
    public String answer(StandInServer server, Wire req, StandInServer.Session session) {
        String key = req.to() + "/" + req.type() + "/" + req.action();
        if (!key.equals("S2012/2012/4") && !key.equals("S2012/2012/5") && !key.equals("S2012/2012/6")
                && !key.equals("S2024/2024/1")) {
            return null;
        }
        if (session == null) {
            return req.reply(StandInServer.CODE_SESSION_EXPIRED, StandInServer.MSG_SESSION_EXPIRED, null, false);
        }
        StandInData data = server.data();
        synchronized (data) {
            switch (key) {
            case "S2012/2012/4":
                return send(data, req, session);
            case "S2012/2012/5":
                return sent(data, req, session);
            case "S2012/2012/6":
                return delete(data, req, session);
            default:
                return tianyiLogin(server, req);
            }
        }
    }

    /**
     * 530001: to (mobiles) and msg must be there; 201202 outside the rule's hours, 201201 when the
     * company's messages of this month would pass its quota (both messages Base64 once more: the
     * client decodes them twice); else stored.
     */
    private String send(StandInData data, Wire req, StandInServer.Session s) {
        JsonElement to = req.content.get("to");
        JsonArray numbers = to == null || !to.isJsonArray() ? new JsonArray() : to.getAsJsonArray();
        String msg = req.field("msg");
        if (numbers.size() == 0 || msg.isEmpty()) {
            return req.reply(CODE_BAD_SMS, MSG_BAD_SMS, null, false);
        }
        JsonObject rule = data.section("smsRules").size() == 0 ? new JsonObject()
                : data.section("smsRules").get(0).getAsJsonObject();
        String from = str(rule, "from", "00:00");
        String until = str(rule, "to", "24:00");
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        hm.setTimeZone(TimeZone.getTimeZone(str(rule, "timeZone", "Asia/Shanghai")));
        String now = hm.format(new Date());
        if (now.compareTo(from) < 0 || now.compareTo(until) >= 0) {
            return req.reply(CODE_TIME, Wire.b64("这个时间段大家都在休息呢，请在" + from + "-" + until + "再发吧！"), null, false);
        }
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        int used = 0;
        for (JsonElement e : data.section("smsSent")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("companyId").getAsString().equals(s.companyId) && o.get("month").getAsString().equals(month)) {
                used += o.get("parts").getAsInt() * o.getAsJsonArray("toUsers").size();
            }
        }
        int length = msg.length() + MARK_LENGTH;
        int parts = length <= 70 ? 1 : (length + 63) / 64;
        int quota = rule.has("monthlyQuota") ? rule.get("monthlyQuota").getAsInt() : Integer.MAX_VALUE;
        if (used + parts * numbers.size() > quota) {
            return req.reply(CODE_QUOTA, Wire.b64(MSG_QUOTA), null, false);
        }
        JsonArray toUsers = new JsonArray();
        for (JsonElement n : numbers) {
            StandInData.User u = data.usersByMobile.get(n.getAsString());
            JsonObject t = new JsonObject();
            t.addProperty("userName", u == null ? n.getAsString() : u.realName);
            t.addProperty("mobile", n.getAsString());
            toUsers.add(t);
            if (u != null || n.getAsString().matches("1\\d{10}")) {
                Sms.send(n.getAsString(), "【微派】" + msg);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", UUID.randomUUID().toString());
        o.addProperty("userId", s.userId);
        o.addProperty("companyId", s.companyId);
        o.addProperty("month", month);
        o.addProperty("msg", msg);
        o.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
        o.addProperty("parts", parts);
        o.add("toUsers", toUsers);
        data.section("smsSent").add(o);
        return req.reply(StandInServer.CODE_OK, "", null, false);
    }

    /** 530002: the user's SMS, newest first, 10 a page. */
    private String sent(StandInData data, Wire req, StandInServer.Session s) {
        String size = req.body.has("size") ? req.body.get("size").getAsString() : "";
        String[] p = size.split("-");
        int page = p.length == 2 && p[0].matches("\\d+") ? Integer.parseInt(p[0]) : 0;
        int pageSize = p.length == 2 && p[1].matches("\\d+") ? Integer.parseInt(p[1]) : 10;
        JsonArray all = data.section("smsSent");
        JsonArray mine = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject o = all.get(i).getAsJsonObject();
            if (o.get("userId").getAsString().equals(s.userId)) {
                mine.add(o);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = page * pageSize; i < mine.size() && i < (page + 1) * pageSize; i++) {
            JsonObject o = mine.get(i).getAsJsonObject();
            JsonObject r = new JsonObject();
            r.add("id", o.get("id"));
            r.add("msg", o.get("msg"));
            r.add("createTime", o.get("createTime"));
            r.add("toUsers", o.get("toUsers"));
            list.add(r);
        }
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    /** 530003: removes one of the user's own SMS. */
    private String delete(StandInData data, Wire req, StandInServer.Session s) {
        for (java.util.Iterator<JsonElement> it = data.section("smsSent").iterator(); it.hasNext();) {
            JsonObject o = it.next().getAsJsonObject();
            if (o.get("id").getAsString().equals(req.field("id")) && o.get("userId").getAsString().equals(s.userId)) {
                it.remove();
                return req.reply(StandInServer.CODE_OK, "", null, false);
            }
        }
        return req.reply(CODE_NO_SMS, MSG_NO_SMS, null, false);
    }

    /** 480002: a known account gets the defaultUrl's page on this server, with a new token. */
    private String tianyiLogin(StandInServer server, Wire req) {
        for (JsonElement e : server.data().section("tianyiAccounts")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "username", "").equals(req.field("username")) && str(a, "password", "").equals(req.field("pwd"))) {
                String token = UUID.randomUUID().toString();
                a.addProperty("token", token);
                String path = req.field("defaultUrl").replaceFirst("^https?://[^/]*", "");
                path = path.isEmpty() ? "/" : path;
                server.serve(path.replaceFirst("\\?.*", ""), ex -> {
                    // the page of the account whose token the address carries
                    String q = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
                    String who = null;
                    synchronized (server.data()) {
                        for (JsonElement t : server.data().section("tianyiAccounts")) {
                            if (q.contains("token=" + str(t.getAsJsonObject(), "token", "-"))) {
                                who = str(t.getAsJsonObject(), "username", "");
                            }
                        }
                    }
                    byte[] page = (who == null ? "" : "<html><body>天翼云 " + who + "</body></html>").getBytes(StandardCharsets.UTF_8);
                    ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                    ex.sendResponseHeaders(who == null ? 403 : 200, page.length == 0 ? -1 : page.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(page);
                    }
                });
                JsonObject r = new JsonObject();
                r.addProperty("returnUrl", server.url() + path + (path.contains("?") ? "&" : "?") + "token=" + token);
                return req.reply(StandInServer.CODE_OK, "", r, false);
            }
        }
        return req.reply(CODE_BAD_TIANYI, MSG_BAD_TIANYI, null, false);
    }

    private static String str(JsonObject o, String name, String def) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : def;
    }
}
