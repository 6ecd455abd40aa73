// Stand-in for the app's server (not the real one): the task requests (S2008/2008), old tasks
// (460002-460005) and new tasks with categories (460011-460019), kept in memory, seeded from the
// data file's "tasks", "newTaskCatalogs" and "newTasks" sections.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Old task (section "tasks"): {taskId, taskTitle, taskDesc, fromUserId, toUserId, companyId,
 * taskCreateTime, taskEndTime, replyTime, lastUpdateTime (ms), replyDesc, status S/P/F}.
 * Category (section "newTaskCatalogs"): {catalogId, catalogName, userId, companyId}; one without
 * userId is a default category of every user (ids 1-3). New task (section "newTasks"): {id,
 * parentId, catalogId, title, desc, createTime, endTime (ms), fromUserId, companyId, toUserIds[],
 * status 0/1, readBy[], reply[{userId, contentType, createTime, content}]}.
 */
public final class TaskRequests implements Requests {

    /** No such task, or not one of the caller's. */
    static final int CODE_NO_TASK = 460101;
    /** The caller may not do this to the task (not its assignee / executor). */
    static final int CODE_NOT_ALLOWED = 460102;
    /** Missing title, executor or category name. */
    static final int CODE_BAD_INPUT = 460103;
    /** A default category, or one that still holds tasks. */
    static final int CODE_CATALOG_KEPT = 460104;
    /** A category of that name exists already. */
    static final int CODE_CATALOG_EXISTS = 460105;

    private static final String TIME = "yyyyMMddHHmmss";

    @Override
    public String answer(StandInServer server, Wire req, StandInServer.Session session) {
        if (!"S2008".equals(req.to()) || !"2008".equals(req.type())) {
            return null;
        }
        String action = req.action();
        switch (action) {
        case "1": case "2": case "5": case "6": case "11": case "12": case "13": case "14": case "15":
        case "16": case "17": case "18": case "19":
            break;
        default:
            return null;
        }
        if (session == null) {
            return req.reply(StandInServer.CODE_SESSION_EXPIRED, StandInServer.MSG_SESSION_EXPIRED, null, false);
        }
        StandInData data = server.data();
        synchronized (data) {
            switch (action) {
            case "1":
                return createTask(data, req, session);
            case "2":
                return changeStatus(data, req, session);
            case "5":
                return taskDetails(data, req, session);
            case "6":
                return syncTasks(data, req, session);
            case "11":
                return PushRequests.added(server, session, "newTasks", data.section("newTasks").size(), createNewTask(data, req, session));
            case "12":
                return finishNewTask(data, req, session);
            case "13":
                return listNewTasks(data, req, session);
            case "14":
                return newTaskDetails(data, req, session);
            case "15":
                return replyNewTask(data, req, session);
            case "16":
                return markRead(data, req, session);
            case "17":
                return createCatalog(data, req, session);
            case "18":
                return deleteCatalog(data, req, session);
            default:
                return req.reply(StandInServer.CODE_OK, "", catalogs(data, session), false);
            }
        }
    }

    // ---- old tasks ----

    /** 460004: stores the task of the session's user for one member of the company. */
    private String createTask(StandInData data, Wire req, StandInServer.Session s) {
        StandInData.User to = data.user(req.field("toUserId"));
        if (req.field("taskTitle").trim().isEmpty() || to == null || !member(to, s.companyId)) {
            return error(req, CODE_BAD_INPUT);
        }
        long now = System.currentTimeMillis();
        JsonObject t = new JsonObject();
        t.addProperty("taskId", nextId(data.section("tasks"), "taskId"));
        t.addProperty("taskTitle", req.field("taskTitle"));
        t.addProperty("taskDesc", req.field("taskDesc"));
        t.addProperty("fromUserId", s.userId);
        t.addProperty("toUserId", to.id);
        t.addProperty("companyId", s.companyId);
        t.addProperty("taskCreateTime", now);
        t.addProperty("taskEndTime", millis(req.field("taskEndTime")));
        t.addProperty("lastUpdateTime", now);
        t.addProperty("replyDesc", "");
        t.addProperty("status", "S");
        data.section("tasks").add(t);
        JsonObject r = new JsonObject();
        r.addProperty("createTime", new SimpleDateFormat(TIME).format(now));
        r.addProperty("taskId", t.get("taskId").getAsLong());
        return req.reply(StandInServer.CODE_OK, "", r, false);
    }

    /** 460003: the assignee moves the task on (S → P → F), with the reply when done. */
    private String changeStatus(StandInData data, Wire req, StandInServer.Session s) {
        JsonObject t = find(data.section("tasks"), "taskId", req.field("taskId"));
        if (t == null || !s.companyId.equals(str(t, "companyId"))) {
            return error(req, CODE_NO_TASK);
        }
        String status = req.field("status");
        if (!s.userId.equals(str(t, "toUserId")) || "F".equals(str(t, "status"))
                || !("P".equals(status) || "F".equals(status))) {
            return error(req, CODE_NOT_ALLOWED);
        }
        long now = System.currentTimeMillis();
        t.addProperty("status", status);
        t.addProperty("lastUpdateTime", now);
        if ("F".equals(status)) {
            t.addProperty("replyDesc", req.field("replyDesc"));
            t.addProperty("replyTime", now);
        }
        return req.reply(StandInServer.CODE_OK, "", oldTask(data, t), false);
    }

    /** 460002: content {taskId: ["id"]}; a task the caller sent or received, as a list of one. */
    private String taskDetails(StandInData data, Wire req, StandInServer.Session s) {
        JsonElement ids = req.content.get("taskId");
        String id = ids != null && ids.isJsonArray() && ids.getAsJsonArray().size() > 0
                ? ids.getAsJsonArray().get(0).getAsString() : req.field("taskId");
        JsonObject t = find(data.section("tasks"), "taskId", id);
        if (t == null || !mine(t, s)) {
            return error(req, CODE_NO_TASK);
        }
        JsonArray list = new JsonArray(); // the detail screens read a list
        list.add(oldTask(data, t));
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    /**
     * 460005: the caller's tasks in the company changed after lastUpdateTime (yyyyMMddHHmmss),
     * newest first, body size "offset-max"; curTime is the time to ask from next.
     */
    private String syncTasks(StandInData data, Wire req, StandInServer.Session s) {
        long since = millis(req.field("lastUpdateTime"));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : data.section("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (mine(t, s) && t.get("lastUpdateTime").getAsLong() > since) {
                found.add(t);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("taskCreateTime").getAsLong(), a.get("taskCreateTime").getAsLong()));
        int[] page = page(req, 0, found.size());
        JsonArray list = new JsonArray();
        for (int i = page[0]; i < Math.min(found.size(), page[0] + page[1]); i++) {
            list.add(oldTask(data, found.get(i)));
        }
        JsonObject r = new JsonObject();
        r.add("taskList", list);
        r.addProperty("curTime", new SimpleDateFormat(TIME).format(System.currentTimeMillis()));
        return req.reply(StandInServer.CODE_OK, "", r, false);
    }

    private static boolean mine(JsonObject t, StandInServer.Session s) {
        return s.companyId.equals(str(t, "companyId"))
                && (s.userId.equals(str(t, "fromUserId")) || s.userId.equals(str(t, "toUserId")));
    }

    /** A stored old task as the client's TaskModel (dates in ms), with the people's names. */
    private static JsonObject oldTask(StandInData data, JsonObject t) {
        JsonObject o = new JsonParser().parse(t.toString()).getAsJsonObject();
        o.addProperty("fromUserName", name(data, str(t, "fromUserId")));
        o.addProperty("toUserName", name(data, str(t, "toUserId")));
        return o;
    }

    // ---- new tasks ----

    /** 460011: a task (and its sub-tasks) in one of the caller's categories, for members. */
    private String createNewTask(StandInData data, Wire req, StandInServer.Session s) {
        JsonObject catalog = catalog(data, s, req.field("catalogId"));
        JsonArray to = members(data, req.content.get("toUserIds"), s.companyId);
        if (catalog == null || req.field("title").trim().isEmpty() || to == null) {
            return error(req, CODE_BAD_INPUT);
        }
        JsonArray subs = req.content.has("subTasks") && req.content.get("subTasks").isJsonArray()
                ? req.content.getAsJsonArray("subTasks") : new JsonArray();
        for (JsonElement e : subs) {
            JsonObject sub = e.getAsJsonObject();
            if (str(sub, "title").trim().isEmpty() || members(data, sub.get("toUserIds"), s.companyId) == null) {
                return error(req, CODE_BAD_INPUT);
            }
        }
        JsonObject t = newTask(data, s, str(catalog, "catalogId"), null, req.field("title"), req.field("desc"),
                millis(req.field("endTime")), to);
        for (JsonElement e : subs) {
            JsonObject sub = e.getAsJsonObject();
            newTask(data, s, str(catalog, "catalogId"), str(t, "id"), str(sub, "title"), str(sub, "desc"),
                    millis(str(sub, "endTime")), members(data, sub.get("toUserIds"), s.companyId));
        }
        return req.reply(StandInServer.CODE_OK, "", catalogOf(data, s, catalog), false);
    }

    private JsonObject newTask(StandInData data, StandInServer.Session s, String catalogId, String parentId,
            String title, String desc, long endTime, JsonArray to) {
        JsonArray tasks = data.section("newTasks");
        JsonObject t = new JsonObject();
        t.addProperty("id", String.valueOf(nextId(tasks, "id")));
        if (parentId != null) {
            t.addProperty("parentId", parentId);
        }
        t.addProperty("catalogId", catalogId);
        t.addProperty("title", title);
        t.addProperty("desc", desc);
        t.addProperty("createTime", System.currentTimeMillis());
        t.addProperty("endTime", endTime);
        t.addProperty("fromUserId", s.userId);
        t.addProperty("companyId", s.companyId);
        t.add("toUserIds", to);
        t.addProperty("status", 0);
        JsonArray readBy = new JsonArray();
        readBy.add(new JsonPrimitive(s.userId));
        t.add("readBy", readBy);
        t.add("reply", new JsonArray());
        tasks.add(t);
        return t;
    }

    /**
     * 460012: an executor marks the task done (a "finished" entry of his on the timeline, once);
     * the task is finished when every executor has.
     */
    private String finishNewTask(StandInData data, Wire req, StandInServer.Session s) {
        JsonObject t = visibleTask(data, req.field("taskId"), s);
        if (t == null) {
            return error(req, CODE_NO_TASK);
        }
        if (!contains(t.getAsJsonArray("toUserIds"), s.userId)) {
            return error(req, CODE_NOT_ALLOWED);
        }
        if (!finished(t, s.userId)) {
            JsonObject r = new JsonObject();
            r.addProperty("userId", s.userId);
            r.addProperty("contentType", 1);
            r.addProperty("createTime", System.currentTimeMillis());
            r.addProperty("content", "");
            t.getAsJsonArray("reply").add(r);
        }
        boolean all = true;
        for (JsonElement u : t.getAsJsonArray("toUserIds")) {
            all &= finished(t, u.getAsString());
        }
        t.addProperty("status", all ? 1 : 0);
        return req.reply(StandInServer.CODE_OK, "", details(data, t, s), false);
    }

    private static boolean finished(JsonObject t, String userId) {
        for (JsonElement e : t.getAsJsonArray("reply")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("contentType").getAsInt() == 1 && userId.equals(str(r, "userId"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 460013: the caller's tasks of a category (top-level ones) by status: 0 ongoing (open, deadline
     * not passed), 1 and 3 finished, 2 timed out; body size "page-pageSize" (pages from 1).
     */
    private String listNewTasks(StandInData data, Wire req, StandInServer.Session s) {
        String status = req.field("status");
        long now = System.currentTimeMillis();
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : data.section("newTasks")) {
            JsonObject t = e.getAsJsonObject();
            if (t.has("parentId") || !sees(t, s) || !req.field("catalogId").equals(catalogFor(t, s))) {
                continue;
            }
            boolean done = t.get("status").getAsInt() == 1;
            boolean late = !done && t.get("endTime").getAsLong() < now;
            if ("0".equals(status) ? !done && !late : "2".equals(status) ? late : done) {
                found.add(t);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        int[] page = page(req, 1, 20);
        int from = Math.max(0, (page[0] - 1) * page[1]);
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + page[1]); i++) {
            JsonObject t = found.get(i);
            boolean late = t.get("status").getAsInt() == 0 && t.get("endTime").getAsLong() < now;
            JsonObject o = new JsonObject();
            o.addProperty("id", str(t, "id"));
            o.addProperty("title", str(t, "title"));
            o.addProperty("desc", str(t, "desc"));
            o.addProperty("endTime", str(t, "endTime"));
            o.addProperty("status", late ? "2" : str(t, "status"));
            o.addProperty("createTime", str(t, "createTime"));
            o.addProperty("fromUserId", str(t, "fromUserId"));
            o.addProperty("fromUserName", name(data, str(t, "fromUserId")));
            o.addProperty("isMyTask", contains(t.getAsJsonArray("toUserIds"), s.userId) ? "1" : "0");
            o.addProperty("unReadCount", contains(t.getAsJsonArray("readBy"), s.userId) ? "0" : "1");
            list.add(o);
        }
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    /** 460014: extends {userId, companyId, taskId}. */
    private String newTaskDetails(StandInData data, Wire req, StandInServer.Session s) {
        JsonObject t = visibleTask(data, req.field("taskId"), s);
        return t == null ? error(req, CODE_NO_TASK) : req.reply(StandInServer.CODE_OK, "", details(data, t, s), false);
    }

    /** 460015: a text reply of a creator or executor on the task's timeline. */
    private String replyNewTask(StandInData data, Wire req, StandInServer.Session s) {
        JsonObject t = visibleTask(data, req.field("taskId"), s);
        if (t == null) {
            return error(req, CODE_NO_TASK);
        }
        if (req.field("content").trim().isEmpty()) {
            return error(req, CODE_BAD_INPUT);
        }
        JsonObject r = new JsonObject();
        r.addProperty("userId", s.userId);
        r.addProperty("contentType", 0);
        r.addProperty("createTime", System.currentTimeMillis());
        r.addProperty("content", req.field("content"));
        t.getAsJsonArray("reply").add(r);
        return req.reply(StandInServer.CODE_OK, "", details(data, t, s), false);
    }

    /** 460016: the caller has read the task. */
    private String markRead(StandInData data, Wire req, StandInServer.Session s) {
        JsonObject t = visibleTask(data, req.field("taskId"), s);
        if (t == null) {
            return error(req, CODE_NO_TASK);
        }
        if (!contains(t.getAsJsonArray("readBy"), s.userId)) {
            t.getAsJsonArray("readBy").add(new JsonPrimitive(s.userId));
        }
        return req.reply(StandInServer.CODE_OK, "", null, false);
    }

    /** A task (or sub-task) of the session's company that the caller created or executes. */
    private static JsonObject visibleTask(StandInData data, String id, StandInServer.Session s) {
        JsonObject t = find(data.section("newTasks"), "id", id);
        return t != null && sees(t, s) ? t : null;
    }

    private static boolean sees(JsonObject t, StandInServer.Session s) {
        return s.companyId.equals(str(t, "companyId"))
                && (s.userId.equals(str(t, "fromUserId")) || contains(t.getAsJsonArray("toUserIds"), s.userId));
    }

    /** The creator sees a task in the category it was made in; an executor in default category 1. */
    private static String catalogFor(JsonObject t, StandInServer.Session s) {
        return s.userId.equals(str(t, "fromUserId")) ? str(t, "catalogId") : "1";
    }

    /** A stored new task as the client's NewTaskDetailsModel. */
    private static JsonObject details(StandInData data, JsonObject t, StandInServer.Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Long.parseLong(str(t, "id")));
        o.addProperty("title", str(t, "title"));
        o.addProperty("desc", str(t, "desc"));
        o.addProperty("createTime", t.get("createTime").getAsLong());
        o.addProperty("endTime", t.get("endTime").getAsLong());
        o.addProperty("fromUserId", str(t, "fromUserId"));
        o.addProperty("fromUserName", name(data, str(t, "fromUserId")));
        o.addProperty("status", t.get("status").getAsInt());
        o.addProperty("isMyTask", contains(t.getAsJsonArray("toUserIds"), s.userId) ? "1" : "0");
        JsonArray users = new JsonArray();
        for (JsonElement u : t.getAsJsonArray("toUserIds")) {
            users.add(user(data, u.getAsString()));
        }
        o.add("toUsers", users);
        JsonArray subs = new JsonArray();
        for (JsonElement e : data.section("newTasks")) {
            JsonObject sub = e.getAsJsonObject();
            if (str(t, "id").equals(str(sub, "parentId"))) {
                JsonObject x = new JsonObject();
                x.addProperty("id", Long.parseLong(str(sub, "id")));
                x.addProperty("title", str(sub, "title"));
                x.addProperty("endTime", sub.get("endTime").getAsLong());
                x.addProperty("fromUserId", str(sub, "fromUserId"));
                x.addProperty("fromUserName", name(data, str(sub, "fromUserId")));
                x.addProperty("isMyTask", contains(sub.getAsJsonArray("toUserIds"), s.userId) ? "1" : "0");
                subs.add(x);
            }
        }
        o.add("subTasks", subs);
        JsonArray replies = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("reply")) {
            JsonObject r = user(data, str(e.getAsJsonObject(), "userId"));
            for (String k : new String[] { "contentType", "createTime", "content" }) {
                r.add(k, e.getAsJsonObject().get(k));
            }
            replies.add(r);
        }
        o.add("reply", replies);
        return o;
    }

    private static JsonObject user(StandInData data, String userId) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", userId);
        u.addProperty("userName", name(data, userId));
        u.addProperty("userLogo", "");
        return u;
    }

    // ---- categories ----

    /** 460019: the caller's categories (the defaults first) with their task and unread counts. */
    private static JsonArray catalogs(StandInData data, StandInServer.Session s) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.section("newTaskCatalogs")) {
            JsonObject c = e.getAsJsonObject();
            if (ownCatalog(c, s)) {
                list.add(catalogOf(data, s, c));
            }
        }
        return list;
    }

    private static boolean ownCatalog(JsonObject c, StandInServer.Session s) {
        return !c.has("userId") || (s.userId.equals(str(c, "userId")) && s.companyId.equals(str(c, "companyId")));
    }

    private static JsonObject catalog(StandInData data, StandInServer.Session s, String catalogId) {
        JsonObject c = find(data.section("newTaskCatalogs"), "catalogId", catalogId);
        return c != null && ownCatalog(c, s) ? c : null;
    }

    /** NewTaskCatalogResponse: count = the caller's tasks in it, unReadCount = those not read yet. */
    private static JsonObject catalogOf(StandInData data, StandInServer.Session s, JsonObject c) {
        int count = 0;
        int unread = 0;
        for (JsonElement e : data.section("newTasks")) {
            JsonObject t = e.getAsJsonObject();
            if (!t.has("parentId") && sees(t, s) && str(c, "catalogId").equals(catalogFor(t, s))) {
                count++;
                unread += contains(t.getAsJsonArray("readBy"), s.userId) ? 0 : 1;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("catalogId", str(c, "catalogId"));
        o.addProperty("catalogName", str(c, "catalogName"));
        o.addProperty("count", String.valueOf(count));
        o.addProperty("unReadCount", unread);
        return o;
    }

    /** 460017: a new category of the caller, its name not empty and not taken. */
    private String createCatalog(StandInData data, Wire req, StandInServer.Session s) {
        String name = req.field("catalogName").trim();
        if (name.isEmpty()) {
            return error(req, CODE_BAD_INPUT);
        }
        for (JsonElement e : catalogs(data, s)) {
            if (name.equals(str(e.getAsJsonObject(), "catalogName"))) {
                return error(req, CODE_CATALOG_EXISTS);
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("catalogId", String.valueOf(nextId(data.section("newTaskCatalogs"), "catalogId")));
        c.addProperty("catalogName", name);
        c.addProperty("userId", s.userId);
        c.addProperty("companyId", s.companyId);
        data.section("newTaskCatalogs").add(c);
        return req.reply(StandInServer.CODE_OK, "", catalogOf(data, s, c), false);
    }

    /** 460018: deletes one of the caller's own categories, not a default one, not one with tasks. */
    private String deleteCatalog(StandInData data, Wire req, StandInServer.Session s) {
        JsonObject c = catalog(data, s, req.field("catalogId"));
        if (c == null) {
            return error(req, CODE_NO_TASK);
        }
        if (!c.has("userId") || !"0".equals(str(catalogOf(data, s, c), "count"))) {
            return error(req, CODE_CATALOG_KEPT);
        }
        for (Iterator<JsonElement> it = data.section("newTaskCatalogs").iterator(); it.hasNext();) {
            if (it.next() == c) {
                it.remove();
            }
        }
        return req.reply(StandInServer.CODE_OK, "", null, false);
    }

    // ---- helpers ----

    private static String error(Wire req, int code) {
        return req.reply(code, StandInServer.message(code), null, false);
    }

    /** The ids as a JSON array when each is a member of the company and there is one at least. */
    private static JsonArray members(StandInData data, JsonElement ids, String companyId) {
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            return null;
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : ids.getAsJsonArray()) {
            StandInData.User u = data.user(e.getAsString());
            if (u == null || !member(u, companyId)) {
                return null;
            }
            if (!contains(out, u.id)) {
                out.add(new JsonPrimitive(u.id));
            }
        }
        return out;
    }

    private static boolean member(StandInData.User u, String companyId) {
        for (StandInData.Membership m : u.companies) {
            if (m.companyId.equals(companyId)) {
                return true;
            }
        }
        return false;
    }

    private static String name(StandInData data, String userId) {
        StandInData.User u = data.user(userId);
        return u == null ? "" : u.realName;
    }

    /** Body size "a-b" as {a, b}, else the defaults. */
    private static int[] page(Wire req, int first, int size) {
        String[] p = req.body.has("size") ? req.body.get("size").getAsString().split("-") : new String[0];
        try {
            return new int[] { Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()) };
        } catch (RuntimeException e) {
            return new int[] { first, size };
        }
    }

    /** "yyyyMMddHHmmss" or milliseconds as milliseconds (0 when neither). */
    private static long millis(String text) {
        if (text.matches("\\d{14}")) {
            try {
                return new SimpleDateFormat(TIME).parse(text).getTime();
            } catch (ParseException e) {
                return 0;
            }
        }
        return text.matches("\\d+") ? Long.parseLong(text) : 0;
    }

    private static long nextId(JsonArray list, String key) {
        long max = 0;
        for (JsonElement e : list) {
            max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), key)));
        }
        return max + 1;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean contains(JsonArray list, String value) {
        for (JsonElement e : list) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
