// Stand-in for the app's server (not the real one): the 召集 (call a group together) requests,
// S2023/2023, kept in the data file's "togethers" section.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 470001 create (action 1), 470002 list or detail (action 2), 470003 join or decline (action 3),
 * 470005 post a comment (action 4), 470006 mark read (action 6).
 * <p>
 * A record: {"id" (number as text), "companyId", "title", "remark", "address", "submitUser": {"id",
 * "name"}, "participateUser": [{"id", "name", "status"}], "createTime", "beginTime", "endTime" (ms as
 * text), "comments": [{"id", "userId", "userName", "content", "time" (ms), "togetherId"}]}.
 * Each answered record carries "status", the asking user's own. Participant status: "-1" not read, "0" read, "1" joins, "2" declines (the creator comes as the
 * client sends it). New records are pushed to the participants, and an answer to the creator
 * (push 1004 / action 17).
 */
public final class TogetherRequests implements Requests {

    static final String SECTION = "togethers";

    static final int CODE_NO_TITLE = 470101;
    static final int CODE_TOO_FEW = 470102;
    static final int CODE_NOT_FOUND = 470103;
    static final int CODE_NOT_PARTICIPANT = 470104;
    static final int CODE_ANSWERED = 470105;
    static final int CODE_ENDED = 470106;
    static final int CODE_NO_CONTENT = 470107;

    static final String MSG_NO_TITLE = "召集内容不能为空";
    static final String MSG_TOO_FEW = "召集须有2人以上参与";
    static final String MSG_NOT_FOUND = "召集不存在";
    static final String MSG_NOT_PARTICIPANT = "您不是此召集的参与人";
    static final String MSG_ANSWERED = "您已处理过此召集";
    static final String MSG_ENDED = "召集已结束";
    static final String MSG_NO_CONTENT = "留言内容不能为空";

    @Override
    public String answer(StandInServer server, Wire req, StandInServer.Session session) {
        if (!"S2023".equals(req.to()) || !"2023".equals(req.type())) {
            return null;
        }
        String action = req.action();
        if (!action.equals("1") && !action.equals("2") && !action.equals("3") && !action.equals("4")
                && !action.equals("6")) {
            return null;
        }
        if (session == null) {
            return req.reply(StandInServer.CODE_SESSION_EXPIRED, StandInServer.MSG_SESSION_EXPIRED, null, false);
        }
        StandInData data = server.data();
        JsonArray records = data.section(SECTION);
        synchronized (records) {
            switch (action) {
            case "1":
                return create(server, req, session, records);
            case "2":
                return query(req, session, records);
            case "3":
                return process(server, req, session, records);
            case "4":
                return comment(req, session, records);
            default:
                return markRead(req, session, records);
            }
        }
    }

    /** 470001: stores the new record with the names of its people; answers the stored record. */
    private String create(StandInServer server, Wire req, StandInServer.Session session, JsonArray records) {
        StandInData data = server.data();
        String title = req.field("title").trim();
        if (title.isEmpty()) {
            return req.reply(CODE_NO_TITLE, MSG_NO_TITLE, null, false);
        }
        JsonArray people = new JsonArray();
        Set<String> ids = new LinkedHashSet<String>();
        JsonElement sent = req.content.get("participateUser");
        if (sent != null && sent.isJsonArray()) {
            for (JsonElement e : sent.getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                String id = str(p, "id");
                StandInData.User u = data.user(id);
                if (u == null || !member(u, session.companyId) || !ids.add(id)) {
                    continue;
                }
                String status = str(p, "status");
                people.add(person(id, u.realName, status.isEmpty() ? "-1" : status));
            }
        }
        if (people.size() < 2) {
            return req.reply(CODE_TOO_FEW, MSG_TOO_FEW, null, false);
        }
        long max = 1000;
        for (JsonElement e : records) {
            max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), "id")));
        }
        StandInData.User me = data.user(session.userId);
        JsonObject r = new JsonObject();
        r.addProperty("id", String.valueOf(max + 1));
        r.addProperty("companyId", session.companyId);
        r.addProperty("title", title);
        r.addProperty("remark", req.field("remark"));
        r.addProperty("address", req.field("address"));
        JsonObject submitter = new JsonObject();
        submitter.addProperty("id", session.userId);
        submitter.addProperty("name", me == null ? "" : me.realName);
        r.add("submitUser", submitter);
        r.add("participateUser", people);
        String now = String.valueOf(System.currentTimeMillis());
        r.addProperty("createTime", req.field("createTime").isEmpty() ? now : req.field("createTime"));
        r.addProperty("beginTime", req.field("beginTime"));
        r.addProperty("endTime", req.field("endTime"));
        r.add("comments", new JsonArray());
        records.add(r);
        for (String id : ids) {
            if (!id.equals(session.userId)) {
                push(server, id, str(r, "id"), "0", title);
            }
        }
        return req.reply(StandInServer.CODE_OK, "", r, false);
    }

    /** 470002: with an id the one record (a list of one); without, the user's records, newest first. */
    private String query(Wire req, StandInServer.Session session, JsonArray records) {
        String id = req.field("id");
        JsonArray list = new JsonArray();
        if (!id.isEmpty()) {
            JsonObject r = find(records, id);
            if (r == null || !involved(r, session.userId)) {
                return req.reply(CODE_NOT_FOUND, MSG_NOT_FOUND, null, false);
            }
            list.add(forUser(r, session.userId));
            return req.reply(StandInServer.CODE_OK, "", list, false);
        }
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "companyId").equals(session.companyId) && involved(r, session.userId)) {
                mine.add(r);
            }
        }
        mine.sort((a, b) -> Long.compare(Long.parseLong(str(b, "createTime")), Long.parseLong(str(a, "createTime"))));
        // size "start-count"
        String[] size = str(req.body, "size").split("-");
        int start = 0;
        int count = mine.size();
        try {
            start = Integer.parseInt(size[0]);
            count = Integer.parseInt(size[1]);
        } catch (RuntimeException e) {
            // no paging asked
        }
        for (int i = Math.max(start, 0); i < mine.size() && i < start + count; i++) {
            list.add(forUser(mine.get(i), session.userId));
        }
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    /** 470003: a participant joins ("1") or declines ("2", content = reason) before the end time. */
    private String process(StandInServer server, Wire req, StandInServer.Session session, JsonArray records) {
        JsonObject r = find(records, req.field("id"));
        if (r == null) {
            return req.reply(CODE_NOT_FOUND, MSG_NOT_FOUND, null, false);
        }
        JsonObject me = participant(r, session.userId);
        String status = req.field("status");
        if (me == null || !(status.equals("1") || status.equals("2"))) {
            return req.reply(CODE_NOT_PARTICIPANT, MSG_NOT_PARTICIPANT, null, false);
        }
        String old = str(me, "status");
        if (old.equals("1") || old.equals("2")) {
            return req.reply(CODE_ANSWERED, MSG_ANSWERED, null, false);
        }
        if (Long.parseLong(str(r, "endTime")) <= System.currentTimeMillis()) {
            return req.reply(CODE_ENDED, MSG_ENDED, null, false);
        }
        me.addProperty("status", status);
        String creator = str(r.getAsJsonObject("submitUser"), "id");
        if (!creator.equals(session.userId)) {
            push(server, creator, str(r, "id"), "1",
                    str(me, "name") + "<&" + (status.equals("1") ? "参加" : "不参加") + "&>" + str(r, "title"));
        }
        return req.reply(StandInServer.CODE_OK, "", null, false);
    }

    /** 470005: a comment {conveneId, userId, content} by the creator or a participant. */
    private String comment(Wire req, StandInServer.Session session, JsonArray records) {
        JsonObject r = find(records, req.field("conveneId"));
        if (r == null) {
            return req.reply(CODE_NOT_FOUND, MSG_NOT_FOUND, null, false);
        }
        if (!involved(r, session.userId)) {
            return req.reply(CODE_NOT_PARTICIPANT, MSG_NOT_PARTICIPANT, null, false);
        }
        String content = req.field("content").trim();
        if (content.isEmpty()) {
            return req.reply(CODE_NO_CONTENT, MSG_NO_CONTENT, null, false);
        }
        JsonArray comments = r.getAsJsonArray("comments");
        if (comments == null) {
            comments = new JsonArray();
            r.add("comments", comments);
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", str(r, "id") + "-" + (comments.size() + 1));
        c.addProperty("userId", session.userId);
        JsonObject who = participant(r, session.userId);
        c.addProperty("userName", who != null ? str(who, "name") : str(r.getAsJsonObject("submitUser"), "name"));
        c.addProperty("content", content);
        c.addProperty("time", System.currentTimeMillis());
        c.addProperty("togetherId", str(r, "id"));
        comments.add(c);
        return req.reply(StandInServer.CODE_OK, "", null, false);
    }

    /** 470006: a participant who has not read it yet ("-1") has now ("0"). */
    private String markRead(Wire req, StandInServer.Session session, JsonArray records) {
        JsonObject r = find(records, req.field("conveneId"));
        if (r == null) {
            return req.reply(CODE_NOT_FOUND, MSG_NOT_FOUND, null, false);
        }
        JsonObject me = participant(r, session.userId);
        if (me == null) {
            return req.reply(CODE_NOT_PARTICIPANT, MSG_NOT_PARTICIPANT, null, false);
        }
        if (str(me, "status").equals("-1")) {
            me.addProperty("status", "0");
        }
        return req.reply(StandInServer.CODE_OK, "", null, false);
    }

    /** The record with "status" = the user's own answer ("" for a creator who is no participant). */
    private static JsonObject forUser(JsonObject r, String userId) {
        JsonObject copy = new JsonParser().parse(r.toString()).getAsJsonObject();
        copy.addProperty("status", str(participant(r, userId), "status"));
        return copy;
    }

    /** Push 1004 / action 17: [{"id", "op", "title", "time"}] (op "1" = an answer). */
    private static void push(StandInServer server, String userId, String id, String op, String title) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("op", op);
        item.addProperty("title", title);
        item.addProperty("time", String.valueOf(System.currentTimeMillis()));
        JsonArray content = new JsonArray();
        content.add(item);
        JsonObject head = new JsonObject();
        head.addProperty("from", "S2023");
        head.addProperty("to", "U" + userId + "@" + StandInServer.ACCESS_SERVER_NAME);
        head.addProperty("type", "1004");
        head.addProperty("seq", UUID.randomUUID().toString().replace("-", ""));
        head.addProperty("refseq", "");
        head.addProperty("time", String.valueOf(System.currentTimeMillis()));
        JsonObject body = new JsonObject();
        body.addProperty("encode", "1");
        body.addProperty("action", "17");
        body.addProperty("content", Wire.b64(content.toString()));
        server.push(userId, "[" + head + "]\t[" + body + "]\t");
    }

    private static JsonObject person(String id, String name, String status) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("name", name);
        p.addProperty("status", status);
        return p;
    }

    private static boolean member(StandInData.User u, String companyId) {
        for (StandInData.Membership m : u.companies) {
            if (m.companyId.equals(companyId)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject find(JsonArray records, String id) {
        for (JsonElement e : records) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject participant(JsonObject r, String userId) {
        for (JsonElement e : r.getAsJsonArray("participateUser")) {
            if (str(e.getAsJsonObject(), "id").equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The creator or a participant. */
    private static boolean involved(JsonObject r, String userId) {
        return str(r.getAsJsonObject("submitUser"), "id").equals(userId) || participant(r, userId) != null;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
