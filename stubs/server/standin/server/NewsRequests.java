// Stand-in for the app's server (not the real one): announcements, news (资讯, 企业新闻), the
// company yellow pages and the file server that their pictures are uploaded to.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Requests: 280001 unread announcements (S2011/2011/8), 280002 announcement page (S2011/2011/6),
 * 280005 publish (S2011/2011/7); 600005 news page (S2024/2024/9); 620001 company-news channels
 * (S2011/2011/17), 620002 company-news page (S2011/2011/18); 340001..340005 yellow pages
 * (S2003/2003/32, 28, 30, 29, 31); 410001 upload token (S2001/2001/12).
 * <p>
 * Pages and files (plain HTTP): the announcement page (NetConfig.ANNOUNCEMENT_DATAIL, marks it
 * read), the news and company-news article pages, and the file server /file/query, /file/upload,
 * /file/download.
 * <p>
 * Data (top-level arrays of the data file): "announcements" {id, companyId, userId, userName,
 * title, content, createTime, readBy[]}; "news" {channel, pk, title, date, author, text, pic};
 * "entNewsChannels" {companyId, id, name}; "entNews" {companyId, catalogId, id, title, text,
 * createTime, pic, readCount}; "yellowPages" {id, companyId, name, classtype, logo, intro, address,
 * phone, channelName, web, pic[], recommended}.
 */
final class NewsRequests implements Requests {

    static final int CODE_NOT_MANAGER = 280101;
    static final int CODE_EMPTY_ANNOUNCEMENT = 280102;
    static final int CODE_NO_YELLOW_PAGE = 340101;
    static final int CODE_YELLOW_PAGE_INCOMPLETE = 340102;
    static final int CODE_NO_SUCH_FILE = 410101;

    static final String ANNOUNCEMENT_PAGE = "/WePi/entAnnouncement/mobile/view";
    static final String NEWS_PAGE = "/news/article";
    static final String ENT_NEWS_PAGE = "/WePi/entNews/mobile/view";
    private static final int NEWS_PAGE_SIZE = 10;

    /** Uploaded files by token. */
    private final Map<String, ByteArrayOutputStream> files = new HashMap<String, ByteArrayOutputStream>();
    private boolean serving;

    @Override
    public String answer(StandInServer server, Wire req, StandInServer.Session session) {
        serve(server);
        String key = req.to() + "/" + req.type() + "/" + req.action();
        if (key.equals("S2001/2001/12")) {
            return uploadToken(server, req);
        }
        boolean ours = key.equals("S2011/2011/8") || key.equals("S2011/2011/6") || key.equals("S2011/2011/7")
                || key.equals("S2024/2024/9") || key.equals("S2011/2011/17") || key.equals("S2011/2011/18")
                || (req.to().equals("S2003") && "28 29 30 31 32".contains(req.action()) && req.action().length() == 2);
        if (!ours) {
            return null;
        }
        if (session == null) {
            return req.reply(StandInServer.CODE_SESSION_EXPIRED, StandInServer.MSG_SESSION_EXPIRED, null, false);
        }
        StandInData data = server.data();
        synchronized (data) {
            switch (key) {
            case "S2011/2011/8":
                return unread(data, req, session);
            case "S2011/2011/6":
                return announcements(data, req, session);
            case "S2011/2011/7":
                return PushRequests.added(server, session, "announcements", data.section("announcements").size(), publish(data, req, session));
            case "S2024/2024/9":
                return news(server, req);
            case "S2011/2011/17":
                return channels(data, req, session);
            case "S2011/2011/18":
                return entNews(server, req, session);
            case "S2003/2003/32":
                return recommended(data, req);
            case "S2003/2003/28":
                return search(data, req);
            case "S2003/2003/30":
                return myYellowPage(data, req, session);
            case "S2003/2003/29":
                return yellowPage(data, req);
            default:
                return saveYellowPage(data, req, session);
            }
        }
    }

    // ---- announcements

    /** 280001: {count: unread in the session's company, data: the newest one}. */
    private String unread(StandInData data, Wire req, StandInServer.Session s) {
        int count = 0;
        JsonObject newest = null;
        for (JsonObject a : companyAnnouncements(data, s.companyId)) {
            if (!readBy(a, s.userId)) {
                count++;
            }
            newest = newest == null ? a : newest;
        }
        JsonObject r = new JsonObject();
        r.addProperty("count", String.valueOf(count));
        if (newest != null) {
            r.add("data", announcementModel(data, newest, s));
        }
        return req.reply(StandInServer.CODE_OK, "", r, false);
    }

    /** 280002: one page ("page-size", page from 1) of the company's announcements, newest first. */
    private String announcements(StandInData data, Wire req, StandInServer.Session s) {
        List<JsonObject> all = companyAnnouncements(data, s.companyId);
        JsonArray list = new JsonArray();
        for (JsonObject a : page(all, size(req), 20)) {
            list.add(announcementModel(data, a, s));
        }
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    /** 280005: a manager of the company publishes {announcementTitle, announcementContent}. */
    private String publish(StandInData data, Wire req, StandInServer.Session s) {
        if (!manager(data, s.userId, s.companyId)) {
            return req.reply(CODE_NOT_MANAGER, MSG_NOT_MANAGER, null, false);
        }
        String title = req.field("announcementTitle").trim();
        String content = req.field("announcementContent").trim();
        if (title.isEmpty() || content.isEmpty()) {
            return req.reply(CODE_EMPTY_ANNOUNCEMENT, MSG_EMPTY_ANNOUNCEMENT, null, false);
        }
        JsonArray section = data.section("announcements");
        long id = 0;
        for (JsonElement e : section) {
            id = Math.max(id, Long.parseLong(str(e.getAsJsonObject(), "id")));
        }
        StandInData.User u = data.user(s.userId);
        JsonObject a = new JsonObject();
        a.addProperty("id", String.valueOf(id + 1));
        a.addProperty("companyId", s.companyId);
        a.addProperty("userId", s.userId);
        a.addProperty("userName", u == null ? "" : u.realName);
        a.addProperty("title", title);
        a.addProperty("content", content);
        a.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
        a.add("readBy", new JsonArray());
        section.add(a);
        return req.reply(StandInServer.CODE_OK, "", null, false);
    }

    private List<JsonObject> companyAnnouncements(StandInData data, String companyId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : data.section("announcements")) {
            if (str(e.getAsJsonObject(), "companyId").equals(companyId)) {
                list.add(e.getAsJsonObject());
            }
        }
        Collections.sort(list, (x, y) -> Long.compare(Long.parseLong(str(y, "createTime")), Long.parseLong(str(x, "createTime"))));
        return list;
    }

    private JsonObject announcementModel(StandInData data, JsonObject a, StandInServer.Session s) {
        JsonObject m = new JsonObject();
        StandInData.Company c = data.companies.get(str(a, "companyId"));
        m.addProperty("announcementId", str(a, "id"));
        m.addProperty("companyId", str(a, "companyId"));
        m.addProperty("companyName", c == null ? "" : c.name);
        m.addProperty("userId", str(a, "userId"));
        m.addProperty("userName", str(a, "userName"));
        m.addProperty("announcementTitle", str(a, "title"));
        m.addProperty("announcementContent", str(a, "content"));
        m.addProperty("createTime", str(a, "createTime"));
        m.addProperty("lastUpdateTime", str(a, "createTime"));
        m.addProperty("status", 1);
        m.addProperty("countSent", String.valueOf(a.has("readBy") ? a.getAsJsonArray("readBy").size() : 0));
        m.addProperty("countReceived", String.valueOf(data.userCount(str(a, "companyId"))));
        m.addProperty("readStatus", readBy(a, s.userId) ? "1" : "0");
        m.addProperty("attachment", "0");
        return m;
    }

    private static boolean readBy(JsonObject a, String userId) {
        if (a.has("readBy")) {
            for (JsonElement e : a.getAsJsonArray("readBy")) {
                if (e.getAsString().equals(userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** GET ANNOUNCEMENT_PAGE?id=&userId=&t=&token=: the announcement as a page; marks it read. */
    private void announcementPage(StandInServer server, HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        if (!tokenOk(q)) {
            send(ex, 403, "text/html", page("", "链接已失效"));
            return;
        }
        StandInData data = server.data();
        synchronized (data) {
            for (JsonElement e : data.section("announcements")) {
                JsonObject a = e.getAsJsonObject();
                StandInData.User u = data.user(q.getOrDefault("userId", ""));
                if (str(a, "id").equals(q.get("id")) && u != null && member(u, str(a, "companyId"))) {
                    if (!readBy(a, u.id)) {
                        if (!a.has("readBy")) {
                            a.add("readBy", new JsonArray());
                        }
                        a.getAsJsonArray("readBy").add(new com.google.gson.JsonPrimitive(u.id));
                    }
                    send(ex, 200, "text/html", page(str(a, "title"), str(a, "userName") + " " + date(str(a, "createTime"))
                            + "<p>" + html(str(a, "content")) + "</p>"));
                    return;
                }
            }
        }
        send(ex, 404, "text/html", page("", "公告不存在"));
    }

    // ---- news

    /** 600005: {appId: channel, nextUrl: "" or the previous answer's next_url}: 10 items a page. */
    private String news(StandInServer server, Wire req) {
        String channel = req.field("appId");
        int from = 0;
        String next = req.field("nextUrl");
        if (next.startsWith(server.url() + NEWS_PAGE + "s?")) {
            Map<String, String> q = query(next.substring(next.indexOf('?') + 1));
            channel = q.getOrDefault("appId", channel);
            from = Integer.parseInt(q.getOrDefault("from", "0"));
        }
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonElement e : server.data().section("news")) {
            if (str(e.getAsJsonObject(), "channel").equals(channel)) {
                items.add(e.getAsJsonObject());
            }
        }
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(items.size(), from + NEWS_PAGE_SIZE); i++) {
            JsonObject n = items.get(i);
            JsonObject m = new JsonObject();
            m.addProperty("pk", str(n, "pk"));
            m.addProperty("title", str(n, "title"));
            m.addProperty("date", str(n, "date"));
            m.addProperty("author_name", str(n, "author"));
            m.addProperty("url", server.url() + NEWS_PAGE + "?pk=" + str(n, "pk"));
            if (n.has("pic")) {
                m.addProperty("thumbnail_pic_s", server.url() + "/file/download?token=" + str(n, "pic"));
            }
            list.add(m);
        }
        JsonObject dataModel = new JsonObject();
        dataModel.add("list", list);
        dataModel.addProperty("open_app_url", "");
        if (from + NEWS_PAGE_SIZE < items.size()) {
            dataModel.addProperty("next_url", server.url() + NEWS_PAGE + "s?appId=" + channel + "&from=" + (from + NEWS_PAGE_SIZE));
        }
        JsonObject r = new JsonObject();
        r.add("data", dataModel);
        return req.reply(StandInServer.CODE_OK, "", r, false);
    }

    /** 620001: the company-news channels of the session's company. */
    private String channels(StandInData data, Wire req, StandInServer.Session s) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.section("entNewsChannels")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "companyId").equals(s.companyId)) {
                JsonObject m = new JsonObject();
                m.addProperty("userId", s.userId);
                m.addProperty("companyId", s.companyId);
                m.addProperty("id", str(c, "id"));
                m.addProperty("name", str(c, "name"));
                list.add(m);
            }
        }
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    /** 620002: {catalogId}, size "page-pageSize": the channel's articles, newest first. */
    private String entNews(StandInServer server, Wire req, StandInServer.Session s) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonElement e : server.data().section("entNews")) {
            JsonObject n = e.getAsJsonObject();
            if (str(n, "companyId").equals(s.companyId) && str(n, "catalogId").equals(req.field("catalogId"))) {
                items.add(n);
            }
        }
        Collections.sort(items, (x, y) -> Long.compare(Long.parseLong(str(y, "createTime")), Long.parseLong(str(x, "createTime"))));
        JsonArray list = new JsonArray();
        for (JsonObject n : page(items, size(req), NEWS_PAGE_SIZE)) {
            JsonObject m = new JsonObject();
            m.addProperty("catalogId", str(n, "catalogId"));
            m.addProperty("id", str(n, "id"));
            m.addProperty("createTime", str(n, "createTime"));
            m.addProperty("title", str(n, "title"));
            m.addProperty("pic", n.has("pic") ? server.url() + "/file/download?token=" + str(n, "pic") : "");
            m.addProperty("timeInterval", interval(Long.parseLong(str(n, "createTime"))));
            m.addProperty("readCount", n.has("readCount") ? str(n, "readCount") : "0");
            m.addProperty("url", server.url() + ENT_NEWS_PAGE);
            list.add(m);
        }
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    /** GET NEWS_PAGE?pk=: a news article. */
    private void newsPage(StandInServer server, HttpExchange ex) throws IOException {
        String pk = query(ex).getOrDefault("pk", "");
        synchronized (server.data()) {
            for (JsonElement e : server.data().section("news")) {
                JsonObject n = e.getAsJsonObject();
                if (str(n, "pk").equals(pk)) {
                    send(ex, 200, "text/html", page(str(n, "title"), str(n, "author") + " " + str(n, "date")
                            + "<p>" + html(str(n, "text")) + "</p>"));
                    return;
                }
            }
        }
        send(ex, 404, "text/html", page("", "文章不存在"));
    }

    /** GET ENT_NEWS_PAGE?id=&userId=&t=&token=: a company-news article of the user's company; counts a read. */
    private void entNewsPage(StandInServer server, HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        if (!tokenOk(q)) {
            send(ex, 403, "text/html", page("", "链接已失效"));
            return;
        }
        StandInData data = server.data();
        synchronized (data) {
            StandInData.User u = data.user(q.getOrDefault("userId", ""));
            for (JsonElement e : data.section("entNews")) {
                JsonObject n = e.getAsJsonObject();
                if (str(n, "id").equals(q.get("id")) && u != null && member(u, str(n, "companyId"))) {
                    n.addProperty("readCount", String.valueOf(Integer.parseInt(n.has("readCount") ? str(n, "readCount") : "0") + 1));
                    send(ex, 200, "text/html", page(str(n, "title"), date(str(n, "createTime")) + "<p>" + html(str(n, "text")) + "</p>"));
                    return;
                }
            }
        }
        send(ex, 404, "text/html", page("", "文章不存在"));
    }

    // ---- yellow pages

    /** 340001: the recommended entries (id, name, classtype, logo). */
    private String recommended(StandInData data, Wire req) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.section("yellowPages")) {
            JsonObject y = e.getAsJsonObject();
            if (y.has("recommended") && y.get("recommended").getAsBoolean()) {
                list.add(summary(y));
            }
        }
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    /** 340002: {keyWord}, size "page-pageSize": entries whose name, kind or intro holds the word. */
    private String search(StandInData data, Wire req) {
        String word = req.field("keyWord").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : data.section("yellowPages")) {
            JsonObject y = e.getAsJsonObject();
            String text = (str(y, "name") + "\n" + str(y, "classtype") + "\n" + str(y, "intro")).toLowerCase();
            if (!word.isEmpty() && text.contains(word)) {
                found.add(y);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject y : page(found, size(req), 20)) {
            list.add(summary(y));
        }
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    /** 340003: {companyId}: the entry of the session's company, none when it has no entry. */
    private String myYellowPage(StandInData data, Wire req, StandInServer.Session s) {
        JsonObject y = find(data, "companyId", s.companyId);
        return req.reply(StandInServer.CODE_OK, "", y == null ? null : detail(y), false);
    }

    /** 340004: {id}: the whole entry. */
    private String yellowPage(StandInData data, Wire req) {
        JsonObject y = find(data, "id", req.field("id"));
        if (y == null) {
            return req.reply(CODE_NO_YELLOW_PAGE, MSG_NO_YELLOW_PAGE, null, false);
        }
        return req.reply(StandInServer.CODE_OK, "", detail(y), false);
    }

    /**
     * 340005: {id, intro, address, phone, channelName, addPic, delPic} from a manager of the
     * entry's company; intro and phone are required, added pictures must be uploaded files.
     */
    private String saveYellowPage(StandInData data, Wire req, StandInServer.Session s) {
        JsonObject y = find(data, "id", req.field("id"));
        if (y == null) {
            return req.reply(CODE_NO_YELLOW_PAGE, MSG_NO_YELLOW_PAGE, null, false);
        }
        if (!str(y, "companyId").equals(s.companyId) || !manager(data, s.userId, s.companyId)) {
            return req.reply(CODE_NOT_MANAGER, MSG_NOT_MANAGER, null, false);
        }
        if (req.field("intro").trim().isEmpty() || req.field("phone").trim().isEmpty()) {
            return req.reply(CODE_YELLOW_PAGE_INCOMPLETE, MSG_YELLOW_PAGE_INCOMPLETE, null, false);
        }
        List<String> add = strings(req.content, "addPic");
        synchronized (files) {
            for (String token : add) {
                if (!files.containsKey(token)) {
                    return req.reply(CODE_NO_SUCH_FILE, MSG_NO_SUCH_FILE, null, false);
                }
            }
        }
        List<String> pics = strings(y, "pic");
        pics.removeAll(strings(req.content, "delPic"));
        pics.addAll(add);
        JsonArray pic = new JsonArray();
        for (String p : pics) {
            pic.add(new com.google.gson.JsonPrimitive(p));
        }
        y.add("pic", pic);
        y.addProperty("intro", req.field("intro").trim());
        y.addProperty("phone", req.field("phone").trim());
        y.addProperty("address", req.field("address").trim());
        y.addProperty("channelName", req.field("channelName").trim());
        return req.reply(StandInServer.CODE_OK, "", null, false);
    }

    private static JsonObject find(StandInData data, String key, String value) {
        for (JsonElement e : data.section("yellowPages")) {
            if (!value.isEmpty() && str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject summary(JsonObject y) {
        JsonObject m = new JsonObject();
        for (String k : new String[] { "id", "name", "classtype", "logo" }) {
            m.addProperty(k, str(y, k));
        }
        return m;
    }

    private static JsonObject detail(JsonObject y) {
        JsonObject m = summary(y);
        for (String k : new String[] { "companyId", "intro", "address", "phone", "channelName", "web" }) {
            m.addProperty(k, str(y, k));
        }
        m.add("pic", y.has("pic") ? y.getAsJsonArray("pic") : new JsonArray());
        return m;
    }

    // ---- file server

    /** 410001 (login URL): {sessionId, type, filename, size} of a live session → {token, graphicServerUrl}. */
    private String uploadToken(StandInServer server, Wire req) {
        if (server.userOf(req.field("sessionId")) == null) {
            return req.reply(StandInServer.CODE_SESSION_EXPIRED, StandInServer.MSG_SESSION_EXPIRED, null, false);
        }
        String token = UUID.randomUUID().toString().replace("-", "") + extension(req.field("filename"));
        synchronized (files) {
            files.put(token, new ByteArrayOutputStream());
        }
        JsonObject r = new JsonObject();
        r.addProperty("token", token);
        r.addProperty("graphicServerUrl", server.url().substring("http://".length()));
        return req.reply(StandInServer.CODE_OK, "", r, false);
    }

    /** /file/query (GET: header size = bytes held), /file/upload (POST at Range), /file/download. */
    private void file(StandInServer server, HttpExchange ex) throws IOException {
        String token = query(ex).getOrDefault("token", "");
        String path = ex.getRequestURI().getPath();
        ByteArrayOutputStream held;
        synchronized (files) {
            held = files.get(token);
        }
        if (held == null) {
            send(ex, 404, "text/plain", "");
            return;
        }
        if (path.equals("/file/download")) {
            byte[] bytes;
            synchronized (held) {
                bytes = held.toByteArray();
            }
            ex.getResponseHeaders().set("Content-Type", "image/" + (token.endsWith(".png") ? "png" : "jpeg"));
            ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                ex.getResponseBody().write(bytes);
            }
            ex.close();
            return;
        }
        if (server.userOf(ex.getRequestHeaders().getFirst("sessionId")) == null) {
            send(ex, 401, "text/plain", "");
            return;
        }
        if (path.equals("/file/query")) {
            synchronized (held) {
                ex.getResponseHeaders().set("size", String.valueOf(held.size()));
            }
            send(ex, 200, "text/plain", "");
        } else if (path.equals("/file/upload") && "POST".equals(ex.getRequestMethod())) {
            String range = ex.getRequestHeaders().getFirst("Range");
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (held) {
                int at = range == null ? 0 : Integer.parseInt(range.trim());
                if (at != held.size()) { // resumes only where the held part ends
                    send(ex, 416, "text/plain", "");
                    return;
                }
                held.write(body);
            }
            send(ex, 200, "text/plain", "");
        } else {
            send(ex, 404, "text/plain", "");
        }
    }

    // ---- helpers

    private synchronized void serve(StandInServer server) {
        if (serving) {
            return;
        }
        serving = true;
        server.serve(ANNOUNCEMENT_PAGE, ex -> handle(ex, () -> announcementPage(server, ex)));
        server.serve(NEWS_PAGE, ex -> handle(ex, () -> newsPage(server, ex)));
        server.serve(ENT_NEWS_PAGE, ex -> handle(ex, () -> entNewsPage(server, ex)));
        server.serve("/file/", ex -> handle(ex, () -> file(server, ex)));
    }

    private interface Page {
        void run() throws IOException;
    }

    private static void handle(HttpExchange ex, Page page) {
        try {
            page.run();
        } catch (IOException e) {
            // client went away
        } finally {
            ex.close();
        }
    }

    private static boolean manager(StandInData data, String userId, String companyId) {
        StandInData.User u = data.user(userId);
        if (u != null) {
            for (StandInData.Membership m : u.companies) {
                if (m.companyId.equals(companyId)) {
                    return m.manager;
                }
            }
        }
        return false;
    }

    private static boolean member(StandInData.User u, String companyId) {
        for (StandInData.Membership m : u.companies) {
            if (m.companyId.equals(companyId)) {
                return true;
            }
        }
        return false;
    }

    /** A page token is the lower-case md5 of its t (SystemUtils.generateToken). */
    private static boolean tokenOk(Map<String, String> q) {
        return !q.getOrDefault("t", "").isEmpty() && Wire.md5(q.get("t")).equals(q.getOrDefault("token", ""));
    }

    /** The body size "page-pageSize" (page from 1); "" when absent. */
    private static String size(Wire req) {
        return req.body.has("size") && !req.body.get("size").isJsonNull() ? req.body.get("size").getAsString() : "";
    }

    private static List<JsonObject> page(List<JsonObject> all, String size, int defaultSize) {
        int page = 1;
        int pageSize = defaultSize;
        String[] p = size.split("-");
        try {
            page = Math.max(1, Integer.parseInt(p[0].trim()));
            pageSize = Math.max(1, Integer.parseInt(p[1].trim()));
        } catch (RuntimeException e) {
            // no paging sent: the first page
        }
        int from = (page - 1) * pageSize;
        return from >= all.size() ? new ArrayList<JsonObject>() : all.subList(from, Math.min(all.size(), from + pageSize));
    }

    private static List<String> strings(JsonObject o, String name) {
        List<String> list = new ArrayList<String>();
        if (o.has(name) && o.get(name).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(name)) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    private static String extension(String filename) {
        int dot = filename.lastIndexOf('.');
        return dot < 0 ? "" : filename.substring(dot).toLowerCase();
    }

    private static String interval(long time) {
        long days = (System.currentTimeMillis() - time) / 86400000L;
        return days <= 0 ? "今天" : days + "天前";
    }

    private static String date(String millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(Long.parseLong(millis)));
    }

    private static Map<String, String> query(HttpExchange ex) {
        String q = ex.getRequestURI().getRawQuery();
        return query(q == null ? "" : q);
    }

    private static Map<String, String> query(String q) {
        Map<String, String> map = new HashMap<String, String>();
        for (String kv : q.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                map.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h3>" + html(title)
                + "</h3>" + body + "</body></html>";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static final String MSG_NOT_MANAGER = "只有单位管理员才能进行此操作";
    static final String MSG_EMPTY_ANNOUNCEMENT = "公告标题和内容不能为空";
    static final String MSG_NO_YELLOW_PAGE = "该企业黄页不存在";
    static final String MSG_YELLOW_PAGE_INCOMPLETE = "请填写完整的简介和电话";
    static final String MSG_NO_SUCH_FILE = "图片未上传成功";
}
