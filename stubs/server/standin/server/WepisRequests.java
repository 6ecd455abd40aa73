// Stand-in for the app's server (not the real one): the requests of the 小派+ page and its
// activities, the free-WiFi module (540xxx) and the attendance check-in.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Handled (all need a live session, else {@link StandInServer#CODE_SESSION_EXPIRED}):
 * <ul>
 * <li>630020 小派+ page (S2011/2011/20): the "wepis" entries of the session's company (or of every
 * company when an entry names none) as WepisResponseModel: per section (activityRewards,
 * activityTickets, wepiBuy, wepiFans) a list of rows, each row the entries of one "row" number.</li>
 * <li>630021 activities (S2011/2011/21): the "wepisActivities" of the kind asked for (type "0"
 * rewards, "1" tickets), split into underway (end time still to come) and history.</li>
 * <li>attendance check-in (S2011/2011/15): the session user's place and/or uploaded photos' tokens
 * stored in "attendance" with the time, which is answered (SubmitResp); refused with neither
 * ({@link #CODE_CHECKIN_EMPTY}) or for a user in no company ({@link #CODE_NO_COMPANY}).</li>
 * </ul>
 * Free WiFi, on the login URL (no session), the hotspot named by the request's extends {ssid,
 * mobile, ip, mac}:
 * <ul>
 * <li>540001 / 540030 online (S2001/2001/21, 30): a hotspot not in "wifiNetworks" is refused
 * ({@link #CODE_NOT_FREE_WIFI}), a mobile of no user too; on a campus hotspot the answer is
 * {@link #CODE_CAMPUS_WIFI} with the portal's login URL (a one-time ticket on this server) and
 * whether the campus password is still the default; else the account's WifiAuthResult (needPay,
 * isValid from validTime, isTrial, wifiType), and the phone is put online ("wifiOnline") when the
 * account is valid or, for 30 (temporary online, to reach the payment page), for
 * {@link #TEMPORARY_MINUTES} minutes whatever its state.</li>
 * <li>540002 offline (S2001/2001/22): takes the phone off ("wifiOnline"); refused when it is not on.</li>
 * <li>540007 usage log (S2001/2001/31): kept in "wifiLogs".</li>
 * <li>540025 SSID list (S2001/2001/25): the SSIDs of "wifiNetworks" and the highest "version".</li>
 * <li>540029 campus password (S2001/2001/29): {newPwd, userId} sets the user's campus password
 * (no longer the default); an empty one or a user without campus account is refused.</li>
 * <li>The campus portal (plain HTTP, {@link #CAMPUS_LOGIN}?ticket=): a live ticket puts the phone
 * online and answers the "logged in" page (Dr.COMWebLoginID_3.htm), else the login form page.</li>
 * <li>A smart hotspot (kind "smart"): 540001 answers {@link #CODE_SMART_WIFI} with the account's
 * WifiAuthResult and the register and login URLs of its gateway (plain HTTP under
 * {@link #SMART}): appRegister?gwId=&amp;mobilePhone= issues a password and the hotspot's
 * productSpecId to the phone waiting at that gateway; smartwifi/token checks them and answers a
 * redirect with a token; wifidog/auth?token= puts the phone online. 540026 (S2001/2001/26)
 * {userId, token}: a token issued to that user is kept in "wifiTokens", else refused
 * ({@link #CODE_WIFI_BAD_TOKEN}).</li>
 * <li>The probe (NetConfig.WIFI_DETECT_URL, {@link #DETECT}): the phone behind the hotspot of its
 * last 540001/540030, not online there, is caught by that hotspot's portal (campus: its login form
 * page; smart: a redirect to its gateway with gw_id, gw_address, gw_port); else a plain page.</li>
 * </ul>
 * Handy services: the apps to download (plain HTTP under {@link #HANDY_APKS}), from "handyApps".
 * Data: "wepis": [{companyId?, section, row, title, subTitle, pic, url}], "wepisActivities":
 * [{companyId?, type, title, subTitle, activityName, pic, url, startTime, endTime}] (times in ms);
 * "wifiNetworks": [{ssid, kind ("wepi", "campus", "smart"), version, gwId, productSpecId (smart)}]; "wifiAccounts": [{mobile, needPay,
 * isTrial, wifiType, validDays (from now; negative = ended), campusPassword, defaultPassword}] (a
 * user without entry uses the WiFi free); "wifiOnline": [{mobile, ssid, mac, ip, since, until}];
 * "handyApps": [{path, name, size}].
 */
public final class WepisRequests implements Requests {

    /** Check-in with neither a place nor a photo. */
    static final int CODE_CHECKIN_EMPTY = 201501;
    static final String MSG_CHECKIN_EMPTY = "请完善考勤数据";
    /** Check-in by a user in no company (or for another user). */
    static final int CODE_NO_COMPANY = 201502;
    static final String MSG_NO_COMPANY = "您还没有加入单位，无法提交考勤";

    /** The hotspot is not one of the free WiFi networks (the client's 200119). */
    static final int CODE_NOT_FREE_WIFI = 200119;
    static final String MSG_NOT_FREE_WIFI = "当前网络不是微WiFi热点";
    /** A campus hotspot: log in through its portal (the client's 200127). */
    static final int CODE_CAMPUS_WIFI = 200127;
    /** The mobile is no user of this server. */
    static final int CODE_WIFI_NO_USER = 540101;
    static final String MSG_WIFI_NO_USER = "该号码未开通微WiFi";
    /** Offline asked for a phone that is not online. */
    static final int CODE_WIFI_NOT_ONLINE = 540102;
    static final String MSG_WIFI_NOT_ONLINE = "当前未在线";
    /** Campus password change refused: empty password, or no campus account. */
    static final int CODE_WIFI_BAD_PASSWORD = 540103;
    static final String MSG_WIFI_BAD_PASSWORD = "校园WiFi密码修改失败";

    /** A smart hotspot: log in at its gateway (the client's 200124). */
    static final int CODE_SMART_WIFI = 200124;
    /** 540026 with a token this server did not issue to the user. */
    static final int CODE_WIFI_BAD_TOKEN = 540104;
    static final String MSG_WIFI_BAD_TOKEN = "智慧WiFi认证失败";

    static final String CAMPUS_LOGIN = "/wifi/campus/login";
    /** The smart hotspots' gateway: register, token login, token auth. */
    static final String SMART = "/wifi/smart";
    /** The path of NetConfig.WIFI_DETECT_URL. */
    static final String DETECT = "/index.html";
    /** Where the handy services' apps are downloaded (NetConfig.SI_KEYUNTONG's folder). */
    static final String HANDY_APKS = "/wepi/si/keyuntong/apk/";
    static final int TEMPORARY_MINUTES = 10;
    private static final long DAY = 24L * 3600 * 1000;

    /** Live portal tickets: ticket → {mobile, ssid, mac, ip}. */
    private final Map<String, String[]> tickets = new HashMap<String, String[]>();
    /** The phone's hotspot (its last 540001/540030): {mobile, ssid, mac, ip, kind}, or null. */
    private String[] behind;
    /** Smart gateway: mobile → {password, productSpecId} issued; token → {mobile, ssid, mac, ip}. */
    private final Map<String, String[]> smartPasswords = new HashMap<String, String[]>();
    private final Map<String, String[]> smartTokens = new HashMap<String, String[]>();
    private boolean serving;

    private static final String[] SECTIONS = { "activityRewards", "activityTickets", "wepiBuy", "wepiFans" };

    @Override
    public String answer(StandInServer server, Wire req, StandInServer.Session session) {
        serve(server);
        String key = req.to() + "/" + req.type() + "/" + req.action();
        if (key.startsWith("S2001/2001/")) {
            return wifi(server, req);
        }
        if (!key.equals("S2011/2011/20") && !key.equals("S2011/2011/21") && !key.equals("S2011/2011/15")) {
            return null;
        }
        if (session == null) {
            return req.reply(StandInServer.CODE_SESSION_EXPIRED, StandInServer.MSG_SESSION_EXPIRED, null, false);
        }
        StandInData data = server.data();
        synchronized (data) {
            switch (key) {
            case "S2011/2011/15":
                return checkIn(data, req, session);
            case "S2011/2011/20":
                return wepis(server, req, session);
            default:
                return activities(server, req, session);
            }
        }
    }

    /** 630020: each section's entries grouped into rows by their "row" number, in row order. */
    private static String wepis(StandInServer server, Wire req, StandInServer.Session session) {
        JsonObject page = new JsonObject();
        for (String section : SECTIONS) {
            Map<Integer, JsonArray> rows = new TreeMap<Integer, JsonArray>();
            for (JsonElement e : server.data().section("wepis")) {
                JsonObject o = e.getAsJsonObject();
                if (!section.equals(str(o, "section")) || !ofCompany(o, session)) {
                    continue;
                }
                int row = o.has("row") ? o.get("row").getAsInt() : 0;
                if (!rows.containsKey(row)) {
                    rows.put(row, new JsonArray());
                }
                JsonObject item = new JsonObject();
                for (String f : new String[] { "title", "subTitle", "pic", "url" }) {
                    item.addProperty(f, absolute(server, str(o, f)));
                }
                rows.get(row).add(item);
            }
            JsonArray list = new JsonArray();
            for (JsonArray row : rows.values()) {
                list.add(row);
            }
            page.add(section, list);
        }
        return req.reply(StandInServer.CODE_OK, "", page, false);
    }

    /** 630021: the activities of the type asked for, underway or history by their end time. */
    private static String activities(StandInServer server, Wire req, StandInServer.Session session) {
        JsonArray underway = new JsonArray();
        JsonArray history = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonElement e : server.data().section("wepisActivities")) {
            JsonObject o = e.getAsJsonObject();
            if (!req.field("type").equals(str(o, "type")) || !ofCompany(o, session)) {
                continue;
            }
            JsonObject item = new JsonObject();
            for (String f : new String[] { "title", "subTitle", "activityName", "pic", "url" }) {
                item.addProperty(f, absolute(server, str(o, f)));
            }
            item.addProperty("startTime", o.get("startTime").getAsLong());
            (o.get("endTime").getAsLong() > now ? underway : history).add(item);
        }
        JsonObject r = new JsonObject();
        r.add("underway", underway);
        r.add("history", history);
        return req.reply(StandInServer.CODE_OK, "", r, false);
    }

    // ---- attendance

    /** S2011/15: SubmitRequest {userId, pic[], address, latitude, longitude} → SubmitResp {createTime}. */
    private static String checkIn(StandInData data, Wire req, StandInServer.Session session) {
        if (session.companyId.isEmpty() || !req.field("userId").equals(session.userId)) {
            return req.reply(CODE_NO_COMPANY, MSG_NO_COMPANY, null, false);
        }
        JsonElement pics = req.content.get("pic");
        boolean hasPics = pics != null && pics.isJsonArray() && pics.getAsJsonArray().size() > 0;
        if (!hasPics && req.field("address").trim().isEmpty()) {
            return req.reply(CODE_CHECKIN_EMPTY, MSG_CHECKIN_EMPTY, null, false);
        }
        String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        JsonObject o = new JsonObject();
        o.addProperty("userId", session.userId);
        o.addProperty("companyId", session.companyId);
        o.addProperty("createTime", time);
        for (String f : new String[] { "address", "latitude", "longitude" }) {
            o.addProperty(f, req.field(f));
        }
        o.add("pic", hasPics ? pics : new JsonArray());
        data.section("attendance").add(o);
        JsonObject r = new JsonObject();
        r.addProperty("createTime", time);
        return req.reply(StandInServer.CODE_OK, "", r, false);
    }

    // ---- free WiFi

    private String wifi(StandInServer server, Wire req) {
        StandInData data = server.data();
        synchronized (data) {
            switch (req.action()) {
            case "21":
            case "30":
                return online(server, req, "30".equals(req.action()));
            case "22":
                return offline(data, req);
            case "31":
                JsonObject log = new JsonObject();
                for (String f : new String[] { "mobile", "ssid", "mac", "error", "errorMsg" }) {
                    log.addProperty(f, req.field(f));
                }
                log.addProperty("time", System.currentTimeMillis());
                data.section("wifiLogs").add(log);
                return req.reply(StandInServer.CODE_OK, "", null, true);
            case "25":
                return ssidList(data, req);
            case "26":
                return smartToken(data, req);
            case "29":
                return campusPassword(data, req);
            default:
                return null;
            }
        }
    }

    /** 540001 / 540030: see the class comment. */
    private String online(StandInServer server, Wire req, boolean temporary) {
        StandInData data = server.data();
        JsonObject network = find(data.section("wifiNetworks"), "ssid", req.field("ssid"));
        if (network == null) {
            return req.reply(CODE_NOT_FREE_WIFI, MSG_NOT_FREE_WIFI, null, false);
        }
        StandInData.User user = data.usersByMobile.get(req.field("mobile"));
        if (user == null) {
            return req.reply(CODE_WIFI_NO_USER, MSG_WIFI_NO_USER, null, false);
        }
        JsonObject account = find(data.section("wifiAccounts"), "mobile", user.mobile);
        JsonObject r = new JsonObject();
        synchronized (tickets) {
            behind = new String[] { user.mobile, req.field("ssid"), req.field("mac"), req.field("ip"), str(network, "kind") };
        }
        if ("campus".equals(str(network, "kind"))) {
            String ticket = UUID.randomUUID().toString().replace("-", "");
            synchronized (tickets) {
                tickets.put(ticket, new String[] { user.mobile, req.field("ssid"), req.field("mac"), req.field("ip") });
            }
            r.addProperty("loginUrl", server.url() + CAMPUS_LOGIN + "?ticket=" + ticket);
            r.addProperty("registerUrl", "");
            r.addProperty("isValid", 1);
            r.addProperty("isDefaultPwd", account == null || !account.has("defaultPassword")
                    || account.get("defaultPassword").getAsBoolean() ? 1 : 0);
            return req.reply(CODE_CAMPUS_WIFI, "", r, false);
        }
        int needPay = account == null ? 0 : account.get("needPay").getAsInt();
        long validTime = account == null || !account.has("validDays") ? 0
                : System.currentTimeMillis() + (long) (account.get("validDays").getAsDouble() * DAY);
        boolean valid = needPay == 0 && validTime == 0 || validTime > System.currentTimeMillis();
        r.addProperty("needPay", needPay);
        r.addProperty("isValid", valid ? 1 : 0);
        r.addProperty("isTrial", account == null ? 0 : account.get("isTrial").getAsInt());
        r.addProperty("wifiType", account == null ? 0 : account.get("wifiType").getAsInt());
        r.addProperty("validTime", validTime);
        r.addProperty("errorCode", 0);
        if ("smart".equals(str(network, "kind")) && !temporary) {
            r.addProperty("registerUrl", server.url() + SMART);
            r.addProperty("loginUrl", server.url() + SMART);
            return req.reply(CODE_SMART_WIFI, "", r, false);
        }
        if (valid || temporary) {
            long until = temporary ? System.currentTimeMillis() + TEMPORARY_MINUTES * 60000L : validTime;
            putOnline(data, user.mobile, req.field("ssid"), req.field("mac"), req.field("ip"), until);
        }
        return req.reply(StandInServer.CODE_OK, "", r, false);
    }

    private static void putOnline(StandInData data, String mobile, String ssid, String mac, String ip, long until) {
        JsonArray online = data.section("wifiOnline");
        JsonObject o = find(online, "mobile", mobile);
        if (o == null) {
            o = new JsonObject();
            online.add(o);
        }
        o.addProperty("mobile", mobile);
        o.addProperty("ssid", ssid);
        o.addProperty("mac", mac);
        o.addProperty("ip", ip);
        o.addProperty("since", System.currentTimeMillis());
        o.addProperty("until", until);
    }

    /** 540002: the phone (mobile) on this hotspot goes off. */
    private static String offline(StandInData data, Wire req) {
        for (Iterator<JsonElement> it = data.section("wifiOnline").iterator(); it.hasNext();) {
            JsonObject o = it.next().getAsJsonObject();
            if (str(o, "mobile").equals(req.field("mobile")) && str(o, "ssid").equals(req.field("ssid"))) {
                it.remove();
                return req.reply(StandInServer.CODE_OK, "", null, true);
            }
        }
        return req.reply(CODE_WIFI_NOT_ONLINE, MSG_WIFI_NOT_ONLINE, null, true);
    }

    /** 540025: WifiSsidResult {wifiSsidVer, wifiSsidList, commonWifiSsidList}. */
    private static String ssidList(StandInData data, Wire req) {
        JsonArray ssids = new JsonArray();
        int version = 0;
        for (JsonElement e : data.section("wifiNetworks")) {
            JsonObject o = e.getAsJsonObject();
            ssids.add(o.get("ssid"));
            version = Math.max(version, o.has("version") ? o.get("version").getAsInt() : 0);
        }
        JsonObject r = new JsonObject();
        r.addProperty("wifiSsidVer", String.valueOf(version));
        r.add("wifiSsidList", ssids);
        r.add("commonWifiSsidList", new JsonArray());
        return req.reply(StandInServer.CODE_OK, "", r, false);
    }

    /** 540029: SearchInsitituteWifiPwdModModel {newPwd, userId} (raw JSON back). */
    private static String campusPassword(StandInData data, Wire req) {
        StandInData.User user = data.user(req.field("userId"));
        JsonObject account = user == null ? null : find(data.section("wifiAccounts"), "mobile", user.mobile);
        if (req.field("newPwd").trim().isEmpty() || account == null || !account.has("campusPassword")) {
            return req.reply(CODE_WIFI_BAD_PASSWORD, MSG_WIFI_BAD_PASSWORD, null, true);
        }
        account.addProperty("campusPassword", req.field("newPwd"));
        account.addProperty("defaultPassword", false);
        JsonObject r = new JsonObject();
        r.addProperty("userId", user.id);
        return req.reply(StandInServer.CODE_OK, "", r, true);
    }

    private synchronized void serve(StandInServer server) {
        if (!serving) {
            serving = true;
            server.serve(CAMPUS_LOGIN, ex -> campusPortal(server, ex));
            server.serve(HANDY_APKS, ex -> handyApk(server, ex));
            server.serve(DETECT, ex -> page(ex, () -> probe(server, ex)));
            server.serve(SMART, ex -> page(ex, () -> smart(server, ex)));
        }
    }

    /** The campus portal's login page: a live ticket logs the phone in (once). */
    private void campusPortal(StandInServer server, HttpExchange ex) {
        try {
            String query = ex.getRequestURI().getRawQuery();
            String ticket = query != null && query.startsWith("ticket=") ? query.substring(7) : "";
            String[] t;
            synchronized (tickets) {
                t = tickets.remove(ticket);
            }
            String page = "<html><body><form action=\"Dr.COMWebLoginID_0.htm\">请登录</form></body></html>";
            if (t != null) {
                StandInData data = server.data();
                synchronized (data) {
                    putOnline(data, t[0], t[1], t[2], t[3], 0);
                }
                page = "<html><body><a href=\"Dr.COMWebLoginID_3.htm\">已登录</a></body></html>";
            }
            byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (IOException e) {
            // the phone went away
        } finally {
            ex.close();
        }
    }

    private interface Page {
        void answer() throws IOException;
    }

    private static void page(HttpExchange ex, Page page) {
        try {
            page.answer();
        } catch (IOException e) {
            // the phone went away
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The probe: see the class comment. */
    private void probe(StandInServer server, HttpExchange ex) throws IOException {
        String[] b;
        synchronized (tickets) {
            b = behind;
        }
        boolean online = false;
        JsonObject network = null;
        StandInData data = server.data();
        synchronized (data) {
            if (b != null) {
                JsonObject o = find(data.section("wifiOnline"), "mobile", b[0]);
                online = o != null && str(o, "ssid").equals(b[1]);
                network = find(data.section("wifiNetworks"), "ssid", b[1]);
            }
        }
        if (b != null && !online && "campus".equals(b[4])) {
            send(ex, 200, "text/html; charset=utf-8", "<html><body><form action=\"Dr.COMWebLoginID_0.htm\">请登录</form></body></html>");
        } else if (b != null && !online && "smart".equals(b[4]) && network != null) {
            ex.getResponseHeaders().set("Location", server.url() + SMART + "/login?gw_id=" + str(network, "gwId")
                    + "&gw_address=127.0.0.1&gw_port=" + server.url().replaceFirst(".*:", ""));
            ex.sendResponseHeaders(302, -1);
        } else {
            send(ex, 200, "text/html; charset=utf-8", "<html><body>ok</body></html>");
        }
    }

    /** The smart gateway: login page, appRegister, smartwifi/token, wifidog/auth. */
    private void smart(StandInServer server, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(SMART.length());
        Map<String, String> q = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String[] b;
        synchronized (tickets) {
            b = behind;
        }
        StandInData data = server.data();
        switch (path) {
        case "/wifiSwai/wifi/appRegister": {
            // the phone waiting at this gateway, by its mobile
            JsonObject network;
            synchronized (data) {
                network = b == null ? null : find(data.section("wifiNetworks"), "ssid", b[1]);
            }
            JsonObject r = new JsonObject();
            JsonObject head = new JsonObject();
            if (network == null || !b[0].equals(q.get("mobilePhone")) || !str(network, "gwId").equals(q.get("gwId"))) {
                head.addProperty("resCode", "1");
                head.addProperty("resInfo", "终端未接入该网关");
            } else {
                String password = UUID.randomUUID().toString().substring(0, 8);
                synchronized (tickets) {
                    smartPasswords.put(b[0], new String[] { password, str(network, "productSpecId") });
                }
                head.addProperty("resCode", "0");
                head.addProperty("resInfo", "");
                r.addProperty("productSpecId", str(network, "productSpecId"));
                r.addProperty("password", password);
            }
            r.add("resHead", head);
            send(ex, 200, "application/json; charset=utf-8", r.toString());
            return;
        }
        case "/smartwifi/token": {
            String[] issued;
            synchronized (tickets) {
                issued = smartPasswords.get(q.get("username"));
            }
            JsonObject r = new JsonObject();
            if (b == null || issued == null || !issued[0].equals(q.get("password")) || !issued[1].equals(q.get("productSpecId"))) {
                r.addProperty("resultCode", "1");
                r.addProperty("redirect", "");
            } else {
                String token = UUID.randomUUID().toString().replace("-", "");
                synchronized (tickets) {
                    smartPasswords.remove(q.get("username"));
                    smartTokens.put(token, b);
                }
                r.addProperty("resultCode", "0");
                r.addProperty("redirect", "http://" + q.get("gw_address") + ":" + q.get("gw_port") + SMART + "/wifidog/auth?token=" + token);
            }
            send(ex, 200, "application/json; charset=utf-8", r.toString());
            return;
        }
        case "/wifidog/auth": {
            String[] t;
            synchronized (tickets) {
                t = smartTokens.get(q.get("token"));
            }
            if (t == null) {
                send(ex, 403, "text/html; charset=utf-8", "<html><body>认证失败</body></html>");
                return;
            }
            synchronized (data) {
                putOnline(data, t[0], t[1], t[2], t[3], 0);
            }
            send(ex, 200, "text/html; charset=utf-8", "<html><body>已登录</body></html>");
            return;
        }
        default: // the gateway's login page
            send(ex, 200, "text/html; charset=utf-8", "<html><body>智慧WiFi</body></html>");
        }
    }

    /** 540026: a token that the gateway issued to the user's mobile, kept in "wifiTokens". */
    private String smartToken(StandInData data, Wire req) {
        StandInData.User user = data.user(req.field("userId"));
        String[] t;
        synchronized (tickets) {
            t = smartTokens.get(req.field("token"));
        }
        if (user == null || t == null || !t[0].equals(user.mobile)) {
            return req.reply(CODE_WIFI_BAD_TOKEN, MSG_WIFI_BAD_TOKEN, null, true);
        }
        JsonObject o = new JsonObject();
        o.addProperty("userId", user.id);
        o.addProperty("ssid", t[1]);
        o.addProperty("token", req.field("token"));
        o.addProperty("time", System.currentTimeMillis());
        data.section("wifiTokens").add(o);
        return req.reply(StandInServer.CODE_OK, "", null, true);
    }

    /** A handy service's app (an entry of "handyApps" by path): its "size" bytes, as an APK (a zip). */
    private static void handyApk(StandInServer server, HttpExchange ex) {
        try {
            JsonObject app;
            StandInData data = server.data();
            synchronized (data) {
                app = find(data.section("handyApps"), "path", ex.getRequestURI().getPath());
            }
            if (app == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            apk(ex, app.get("size").getAsInt());
        } catch (IOException e) {
            // the phone went away
        } finally {
            ex.close();
        }
    }

    /** Answers an APK (a zip) of size bytes: the zip header, then zeros. */
    static void apk(HttpExchange ex, int size) throws IOException {
        byte[] bytes = new byte[size];
        bytes[0] = 'P';
        bytes[1] = 'K';
        bytes[2] = 3;
        bytes[3] = 4;
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // ---- helpers

    private static JsonObject find(JsonArray list, String field, String value) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), field).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean ofCompany(JsonObject o, StandInServer.Session session) {
        return !o.has("companyId") || str(o, "companyId").equals(session.companyId);
    }

    /** A path on this server made absolute; a full URL or "" as it is. */
    private static String absolute(StandInServer server, String value) {
        return value.startsWith("/") ? server.url() + value : value;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
