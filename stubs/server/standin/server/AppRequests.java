// Stand-in for the app's server (not the real one): the app store (discovery, search, detail,
// ordering), the user's app permissions, and the SI light apps' descriptors and data.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Requests (all but 240001 need a live session, else {@link StandInServer#CODE_SESSION_EXPIRED}):
 * <ul>
 * <li>330011 discovery page (S2013/2013/7): the "apps" in the ranks each names (freeApp, hotRank,
 * newRank, usefullRank), each rank by download count.</li>
 * <li>330007 promoted apps (S2013/2013/2) and 330012 search (S2013/2013/6, appName contained in the
 * name, any case; a blank keyword finds nothing).</li>
 * <li>330010 order status (S2013/2013/5) of one app for the caller: isOrdered 2/0, isValid, status.</li>
 * <li>330005 other apps (S2013/2013/3): up to count apps but the one asked, by download count.</li>
 * <li>330009 free order (S2017/2017/1): stores an "appOrders" entry per ordered user; a paid app is
 * refused ({@link #CODE_NOT_FREE}).</li>
 * <li>240001 permissions (S2001/2001/13, no session): the user's ordered apps in the company as
 * PurviewModel list.</li>
 * <li>330002 experience login (S2001/2001/15, no session, raw): hands out a free one of the app's
 * experience accounts ("appExperience": appNo, userId, account, realName, companyId, companyName),
 * marks it in use and opens its session (LoginResultModel as the login's, isExperienceAccount Y);
 * none free, or none for the app: {@link #CODE_NO_EXPERIENCE}.</li>
 * <li>330006 exit experience (S2001/2001/16, no session, raw): the account of userId is free again
 * and its session ends.</li>
 * <li>SI data (A&lt;appId&gt;/3002/1): a form of the app's descriptor stores its fields as a record
 * in "siRecords" (a toast answers); a request with an id is one record's detail; any other action
 * lists the user's records of the app, newest first.</li>
 * </ul>
 * HTTP (NetConfig.SI_ROOT = /wepi/si/): &lt;appNo&gt;/&lt;appNo&gt;.json is the app's descriptor from
 * stubs/server/si_apps.json (404 for an app it has none of), &lt;appNo&gt;/apk/&lt;appNo&gt;.apk the app's
 * package (bytes of the name); no images (icons and screenshots answer 404: the client shows its
 * default picture). /ag/coord/convert (NetConfig.BAIDU_COORD_CONVERT) stands in for Baidu's coordinate
 * conversion: each point x, y (comma-separated lists) comes back as it was sent, Base64 as Baidu's.
 */
public final class AppRequests implements Requests {

    /** A paid app can't be ordered free. */
    public static final int CODE_NOT_FREE = 330901;
    public static final String MSG_NOT_FREE = "该应用为收费应用，请购买后使用";
    /** No such app. */
    public static final int CODE_NO_APP = 330902;
    public static final String MSG_NO_APP = "应用不存在";

    /** The SI descriptors, by appNo. */
    static final String SI_FILE = "stubs/server/si_apps.json";
    static final String SI_PATH = "/wepi/si/";

    /** No free experience account for the app. */
    public static final int CODE_NO_EXPERIENCE = 200113;
    public static final String MSG_NO_EXPERIENCE = "当前产品暂无体验服务";

    private boolean serving;

    @Override
    public String answer(StandInServer server, Wire req, StandInServer.Session session) {
        serve(server);
        String key = req.to() + "/" + req.type() + "/" + req.action();
        boolean si = req.to().startsWith("A") && "3002".equals(req.type());
        if (key.equals("S2001/2001/13")) {
            return purview(server, req);
        }
        if (key.equals("S2001/2001/15") || key.equals("S2001/2001/16")) {
            return experience(server, req, key.endsWith("15"));
        }
        if (!si && !key.startsWith("S2013/2013/") && !key.equals("S2017/2017/1")) {
            return null;
        }
        if (session == null) {
            return req.reply(StandInServer.CODE_SESSION_EXPIRED, StandInServer.MSG_SESSION_EXPIRED, null, false);
        }
        StandInData data = server.data();
        synchronized (data) {
            if (si) {
                return siData(data, req, session);
            }
            switch (key) {
            case "S2013/2013/7":
                return req.reply(StandInServer.CODE_OK, "", category(data, session), false);
            case "S2013/2013/2":
                return req.reply(StandInServer.CODE_OK, "", list(data, session, null), false);
            case "S2013/2013/6":
                return req.reply(StandInServer.CODE_OK, "", list(data, session, req.field("appName").trim()), false);
            case "S2013/2013/5":
                return detail(data, req, session);
            case "S2013/2013/3":
                return others(data, req);
            case "S2017/2017/1":
                return order(data, req, session);
            default:
                return null;
            }
        }
    }

    // ---- the store

    private static List<JsonObject> apps(StandInData data) {
        List<JsonObject> apps = new ArrayList<JsonObject>();
        for (JsonElement e : data.section("apps")) {
            apps.add(e.getAsJsonObject());
        }
        apps.sort(Comparator.comparingInt((JsonObject a) -> -num(a, "downloadCount")));
        return apps;
    }

    private static JsonObject app(StandInData data, String appNo) {
        for (JsonObject a : apps(data)) {
            if (str(a, "appNo").equals(appNo)) {
                return a;
            }
        }
        return null;
    }

    private static boolean ordered(StandInData data, String userId, String companyId, String appNo) {
        for (JsonElement e : data.section("appOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "userId").equals(userId) && str(o, "appNo").equals(appNo)
                    && (str(o, "companyId").isEmpty() || str(o, "companyId").equals(companyId))) {
                return true;
            }
        }
        return false;
    }

    /** The app as PromoteSiAppModel, with the caller's order state. */
    private static JsonObject model(StandInData data, JsonObject a, StandInServer.Session s) {
        boolean ordered = ordered(data, s.userId, s.companyId, str(a, "appNo"));
        JsonObject m = new JsonObject();
        for (String f : new String[] { "appNo", "appName", "appType", "description", "version", "iconUrl", "payType",
                "payMode", "appMode" }) {
            m.addProperty(f, str(a, f));
        }
        m.add("posterImageUrl", a.has("posterImageUrl") ? a.get("posterImageUrl") : new JsonArray());
        m.addProperty("downloadCount", num(a, "downloadCount"));
        m.addProperty("trial", num(a, "trial"));
        m.addProperty("catalog", num(a, "catalog"));
        m.addProperty("rate", a.has("rate") ? a.get("rate").getAsFloat() : 0f);
        m.addProperty("status", ordered ? "1" : "0");
        m.addProperty("isOrdered", ordered ? 2 : 0);
        m.addProperty("isValid", ordered || "0".equals(str(a, "payType")) ? 1 : 0);
        return m;
    }

    private static JsonObject category(StandInData data, StandInServer.Session s) {
        JsonObject c = new JsonObject();
        for (String rank : new String[] { "freeApp", "hotRank", "newRank", "usefullRank" }) {
            JsonArray list = new JsonArray();
            for (JsonObject a : apps(data)) {
                if (a.has("ranks") && a.get("ranks").toString().contains("\"" + rank + "\"")) {
                    list.add(model(data, a, s));
                }
            }
            c.add(rank, list);
        }
        c.add("hotTopic", new JsonArray());
        c.add("discoveryBanner", new JsonArray());
        return c;
    }

    /** All apps (keyword null) or those whose name contains the keyword. */
    private static JsonArray list(StandInData data, StandInServer.Session s, String keyword) {
        JsonArray list = new JsonArray();
        if (keyword != null && keyword.isEmpty()) {
            return list;
        }
        for (JsonObject a : apps(data)) {
            if (keyword == null || str(a, "appName").toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                list.add(model(data, a, s));
            }
        }
        return list;
    }

    private static String detail(StandInData data, Wire req, StandInServer.Session s) {
        JsonObject a = app(data, req.field("appNo"));
        if (a == null) {
            return req.reply(CODE_NO_APP, MSG_NO_APP, null, false);
        }
        return req.reply(StandInServer.CODE_OK, "", model(data, a, s), false);
    }

    private static String others(StandInData data, Wire req) {
        int count = 2;
        try {
            count = Integer.parseInt(req.field("count"));
        } catch (NumberFormatException e) {
            // the client's default
        }
        JsonArray list = new JsonArray();
        for (JsonObject a : apps(data)) {
            if (list.size() < count && !str(a, "appNo").equals(req.field("appNo"))) {
                JsonObject o = new JsonObject();
                for (String f : new String[] { "appNo", "appName", "iconUrl", "description", "version" }) {
                    o.addProperty(f, str(a, f));
                }
                list.add(o);
            }
        }
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    private static String order(StandInData data, Wire req, StandInServer.Session s) {
        JsonElement users = req.content.get("appUserArray");
        List<JsonObject> wanted = new ArrayList<JsonObject>();
        for (JsonElement e : users != null && users.isJsonArray() ? users.getAsJsonArray() : new JsonArray()) {
            JsonObject u = e.getAsJsonObject();
            JsonObject a = app(data, str(u, "appNo"));
            if (a == null) {
                return req.reply(CODE_NO_APP, MSG_NO_APP, null, false);
            }
            if (!"0".equals(str(a, "payType"))) {
                return req.reply(CODE_NOT_FREE, MSG_NOT_FREE, null, false);
            }
            wanted.add(u);
        }
        for (JsonObject u : wanted) {
            String userId = str(u, "userId").isEmpty() ? s.userId : str(u, "userId");
            String companyId = "0".equals(str(app(data, str(u, "appNo")), "appMode")) ? "" : s.companyId;
            if (!ordered(data, userId, s.companyId, str(u, "appNo"))) {
                JsonObject o = new JsonObject();
                o.addProperty("userId", userId);
                o.addProperty("companyId", companyId);
                o.addProperty("appNo", str(u, "appNo"));
                data.section("appOrders").add(o);
                JsonObject a = app(data, str(u, "appNo"));
                a.addProperty("downloadCount", num(a, "downloadCount") + 1);
            }
        }
        return req.reply(StandInServer.CODE_OK, "", null, false);
    }

    /** 240001: the user's ordered apps in the company (content userId, companyId). */
    private static String purview(StandInServer server, Wire req) {
        StandInData data = server.data();
        JsonArray list = new JsonArray();
        synchronized (data) {
            for (JsonObject a : apps(data)) {
                if (!ordered(data, req.field("userId"), req.field("companyId"), str(a, "appNo"))) {
                    continue;
                }
                JsonObject p = new JsonObject();
                p.addProperty("userId", req.field("userId"));
                p.addProperty("role", "user");
                p.addProperty("siId", str(a, "siId").isEmpty() ? "1" : str(a, "siId"));
                p.addProperty("appNo", str(a, "appNo"));
                p.addProperty("appName", str(a, "appName"));
                p.addProperty("description", str(a, "description"));
                p.addProperty("status", "1");
                p.addProperty("version", str(a, "version"));
                p.addProperty("appType", num(a, "appType"));
                p.addProperty("iconUrl", str(a, "iconUrl"));
                list.add(p);
            }
        }
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    /** 330002 (login): a free experience account of the app; 330006: frees the account of userId. */
    private static String experience(StandInServer server, Wire req, boolean login) {
        StandInData data = server.data();
        JsonObject account = null;
        synchronized (data) {
            for (JsonElement e : data.section("appExperience")) {
                JsonObject x = e.getAsJsonObject();
                boolean inUse = x.has("inUse") && x.get("inUse").getAsBoolean();
                if (login ? account == null && !inUse && str(x, "appNo").equals(req.field("appNo"))
                        : str(x, "userId").equals(req.field("userId"))) {
                    account = x;
                }
            }
            if (account != null) {
                account.addProperty("inUse", login);
            }
        }
        if (!login) {
            server.renewSession(req.field("userId"), null);
            return req.reply(StandInServer.CODE_OK, "", null, true);
        }
        if (account == null) {
            return req.reply(CODE_NO_EXPERIENCE, MSG_NO_EXPERIENCE, null, true);
        }
        String url = server.url();
        JsonObject r = new JsonObject();
        r.addProperty("userId", str(account, "userId"));
        r.addProperty("sessionId", server.renewSession(str(account, "userId"), str(account, "companyId")));
        r.addProperty("accessSeverName", StandInServer.ACCESS_SERVER_NAME);
        r.addProperty("accessSeverIp", "127.0.0.1");
        r.addProperty("accessSeverPort", url.substring(url.lastIndexOf(':') + 1));
        r.addProperty("isSameLastTime", "Y");
        r.addProperty("userLevel", "0");
        r.addProperty("isCompanyManager", "N");
        r.addProperty("account", str(account, "account"));
        r.addProperty("companyId", str(account, "companyId"));
        r.addProperty("companyName", Wire.b64(str(account, "companyName")));
        r.addProperty("contactsUpdatetime", "0");
        r.addProperty("realName", Wire.b64(str(account, "realName")));
        r.addProperty("isExperienceAccount", "Y");
        return req.reply(StandInServer.CODE_OK, "", r, true);
    }

    // ---- SI apps

    /**
     * A WePi request {action:"wepi", appId, actionId, data}: a function of the app's descriptor is a
     * form, whose data is stored as a record; a request with an id is a record's detail; any other
     * action lists the user's records of the app.
     */
    private static String siData(StandInData data, Wire req, StandInServer.Session s) {
        String appId = req.to().substring(1);
        JsonObject dui = descriptor(appId);
        JsonObject in = req.content.has("data") && req.content.get("data").isJsonObject()
                ? req.content.getAsJsonObject("data") : new JsonObject();
        JsonObject function = null;
        for (JsonElement f : dui != null && dui.has("functions") ? dui.getAsJsonArray("functions") : new JsonArray()) {
            if (str(f.getAsJsonObject(), "id").equals(req.field("actionId"))) {
                function = f.getAsJsonObject();
            }
        }
        if (dui == null) {
            return req.reply(CODE_NO_APP, MSG_NO_APP, null, false);
        }
        JsonObject out = new JsonObject();
        out.addProperty("action", "wepi");
        out.addProperty("userId", req.field("userId"));
        out.addProperty("seqId", req.field("seqId"));
        out.addProperty("appId", appId);
        out.addProperty("actionId", req.field("actionId"));
        JsonObject d = new JsonObject();
        JsonArray records = data.section("siRecords");
        if (function != null) {
            JsonObject r = new JsonObject();
            r.addProperty("appNo", appId);
            r.addProperty("userId", s.userId);
            r.addProperty("id", "r" + (records.size() + 1));
            r.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
            r.add("fields", in);
            records.add(r);
            d.addProperty("type", "toast");
            d.addProperty("value", "提交成功");
            d.addProperty("resultCode", "0");
        } else if (in.has("id")) {
            JsonObject r = null;
            for (JsonElement e : records) {
                if (str(e.getAsJsonObject(), "id").equals(str(in, "id")) && mine(e.getAsJsonObject(), appId, s)) {
                    r = e.getAsJsonObject();
                }
            }
            if (r == null) {
                d.addProperty("type", "toast");
                d.addProperty("value", "记录不存在");
                d.addProperty("resultCode", "1");
            } else {
                JsonArray titles = new JsonArray();
                JsonArray contents = new JsonArray();
                for (JsonObject c : controls(dui)) {
                    titles.add(new com.google.gson.JsonPrimitive(str(c, "title")));
                    contents.add(new com.google.gson.JsonPrimitive(str(r.getAsJsonObject("fields"), str(c, "name"))));
                }
                titles.add(new com.google.gson.JsonPrimitive("时间"));
                contents.add(new com.google.gson.JsonPrimitive(str(r, "time")));
                JsonObject v = new JsonObject();
                v.add("itemTitles", titles);
                v.add("itemContents", contents);
                d.addProperty("type", "detail");
                d.addProperty("title", str(dui, "name"));
                d.add("value", v);
            }
        } else {
            JsonArray list = new JsonArray();
            for (int i = records.size() - 1; i >= 0; i--) {
                JsonObject r = records.get(i).getAsJsonObject();
                if (!mine(r, appId, s)) {
                    continue;
                }
                JsonArray content = new JsonArray();
                for (JsonObject c : controls(dui)) {
                    content.add(new com.google.gson.JsonPrimitive(str(r.getAsJsonObject("fields"), str(c, "name"))));
                }
                content.add(new com.google.gson.JsonPrimitive(str(r, "time")));
                JsonObject item = new JsonObject();
                item.add("content", content);
                item.addProperty("action", "wepi://:" + req.field("actionId") + "?id=" + str(r, "id"));
                list.add(item);
            }
            d.addProperty("type", "list");
            d.addProperty("title", str(dui, "name"));
            d.addProperty("action", "wepi://:" + req.field("actionId"));
            d.add("value", list);
        }
        out.add("data", d);
        return req.reply(StandInServer.CODE_OK, "", out, false);
    }

    private static boolean mine(JsonObject record, String appId, StandInServer.Session s) {
        return str(record, "appNo").equals(appId) && str(record, "userId").equals(s.userId);
    }

    /** The text controls of the app's forms (their names and titles make a record's columns). */
    private static List<JsonObject> controls(JsonObject dui) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement f : dui.has("functions") ? dui.getAsJsonArray("functions") : new JsonArray()) {
            JsonObject fo = f.getAsJsonObject();
            for (JsonElement c : fo.has("controls") ? fo.getAsJsonArray("controls") : new JsonArray()) {
                if (!str(c.getAsJsonObject(), "title").isEmpty()) {
                    list.add(c.getAsJsonObject());
                }
            }
        }
        return list;
    }

    /** The app's descriptor from {@link #SI_FILE}, or null. */
    private static JsonObject descriptor(String appNo) {
        try {
            JsonObject all = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(SI_FILE)),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            return all.has(appNo) ? all.getAsJsonObject(appNo) : null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP: descriptors, packages, images

    private synchronized void serve(StandInServer server) {
        if (serving) {
            return;
        }
        serving = true;
        server.serve("/ag/coord/convert", ex -> {
            try {
                convert(ex);
            } catch (IOException e) {
                // client went away
            } finally {
                ex.close();
            }
        });
        server.serve(SI_PATH, ex -> {
            try {
                file(ex);
            } catch (IOException e) {
                // client went away
            } finally {
                ex.close();
            }
        });
    }

    private static void convert(HttpExchange ex) throws IOException {
        java.util.Map<String, String> q = new java.util.HashMap<String, String>();
        for (String kv : String.valueOf(ex.getRequestURI().getQuery()).split("&")) {
            q.put(kv.substring(0, Math.max(kv.indexOf('='), 0)), kv.substring(kv.indexOf('=') + 1));
        }
        String[] x = String.valueOf(q.get("x")).split(",");
        String[] y = String.valueOf(q.get("y")).split(",");
        JsonArray points = new JsonArray();
        for (int i = 0; i < x.length && i < y.length; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("error", 0);
            p.addProperty("x", Wire.b64(x[i]));
            p.addProperty("y", Wire.b64(y[i]));
            points.add(p);
        }
        byte[] body = points.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void file(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().substring(SI_PATH.length()).split("/");
        byte[] body = null;
        String type = "application/octet-stream";
        if (p.length == 2 && p[1].equals(p[0] + ".json")) {
            JsonObject dui = descriptor(p[0]);
            if (dui != null) {
                body = Wire.ascii(dui.toString()).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
        } else if (p.length == 3 && p[1].equals("apk") && p[2].equals(p[0] + ".apk")) {
            body = ("APK " + p[0]).getBytes(StandardCharsets.UTF_8);
            type = "application/vnd.android.package-archive";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String name) {
        try {
            return Integer.parseInt(str(o, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
