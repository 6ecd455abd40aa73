// Stand-in for the app's server (not the real one): the schedule requests (memos, S2016/2016) and
// the survey requests (S2008/2008 actions 7-9), kept in the data file's "memos" and "surveys"
// sections.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Memos: 380001 add (action 1), 400001 delete (2), 390001 update (3), 450001 the user's schedule
 * (5). A memo: {"id" (number as text), "userId", "companyId", "title", "address", "msg",
 * "beginTime", "endTime" ("yyyyMMddHHmmss"), "alarmFlag" "1"/"0", "alarmTime", "sourceId",
 * "sourceName", "ext"}. The schedule also carries the user's 召集 (appID GOGETHER_MODEL_NAME), old
 * tasks (TASK_MODEL_NAME) and new tasks (NEW_TASK_MODEL_NAME) of the company, a task on its deadline.
 * <p>
 * Surveys: 520001 list (action 7), 520002 detail (8), 520003 submit (9). A survey: {"id",
 * "companyId", "title", "description", "createTime", "endTime", "lastUpdateTime" (ms),
 * "questions": [{"id", "orderNum", "title", "type" 1 single / 2 multiple / 3 text, "options": [{"id",
 * "orderNum", "title", "type" 2 choice / 4 other with text / 3 text}]}], "answers": [{"userId",
 * "results": [{"quId", "optionId", "optionContent"}]}]}. Each answered survey carries "status" (1 when
 * the asking user has answered), "participantCount" and "metaInfo", the questions as JSON text with
 * the user's own answers marked.
 */
public final class ScheduleRequests implements Requests {

    static final String MEMOS = "memos";
    static final String SURVEYS = "surveys";

    static final int CODE_NO_TITLE = 380101;
    static final int CODE_BAD_TIME = 380102;
    static final int CODE_NO_MEMO = 390101;
    static final int CODE_NO_SURVEY = 520101;
    static final int CODE_SURVEY_EXPIRED = 520102;
    static final int CODE_SURVEY_ANSWERED = 520103;
    static final int CODE_SURVEY_INCOMPLETE = 520104;

    static final String MSG_NO_TITLE = "备忘标题不能为空";
    static final String MSG_BAD_TIME = "结束时间须晚于开始时间";
    static final String MSG_NO_MEMO = "备忘不存在";
    static final String MSG_NO_SURVEY = "问卷不存在";
    static final String MSG_SURVEY_EXPIRED = "问卷已截止";
    static final String MSG_SURVEY_ANSWERED = "您已提交过此问卷";
    static final String MSG_SURVEY_INCOMPLETE = "请完成所有题目";

    private static final String TIME = "yyyyMMddHHmmss";

    @Override
    public String answer(StandInServer server, Wire req, StandInServer.Session session) {
        boolean memo = "S2016".equals(req.to()) && "2016".equals(req.type())
                && ("1".equals(req.action()) || "2".equals(req.action()) || "3".equals(req.action())
                        || "5".equals(req.action()));
        boolean survey = "S2008".equals(req.to()) && "2008".equals(req.type())
                && ("7".equals(req.action()) || "8".equals(req.action()) || "9".equals(req.action()));
        if (!memo && !survey) {
            return null;
        }
        if (session == null) {
            return req.reply(StandInServer.CODE_SESSION_EXPIRED, StandInServer.MSG_SESSION_EXPIRED, null, false);
        }
        StandInData data = server.data();
        synchronized (data) {
            switch (req.to() + "/" + req.action()) {
            case "S2016/1":
                return addMemo(data, req, session);
            case "S2016/2":
                return deleteMemo(data, req, session);
            case "S2016/3":
                return updateMemo(data, req, session);
            case "S2016/5":
                return schedule(data, req, session);
            case "S2008/7":
                return surveys(data, req, session);
            case "S2008/8":
                return survey(data, req, session);
            default:
                return submit(data, req, session);
            }
        }
    }

    /** 380001: stores the memo under a new id; answers {id}. */
    private String addMemo(StandInData data, Wire req, StandInServer.Session session) {
        String refused = checkMemo(req);
        if (refused != null) {
            return refused;
        }
        JsonArray memos = data.section(MEMOS);
        long max = 0;
        for (JsonElement e : memos) {
            max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), "id")));
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(max + 1));
        m.addProperty("userId", session.userId);
        m.addProperty("companyId", session.companyId);
        copyMemo(req, m);
        memos.add(m);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", str(m, "id"));
        return req.reply(StandInServer.CODE_OK, "", answer, false);
    }

    /** 390001: replaces the fields of one of the user's memos. */
    private String updateMemo(StandInData data, Wire req, StandInServer.Session session) {
        JsonObject m = ownMemo(data, req.field("id"), session);
        if (m == null) {
            return req.reply(CODE_NO_MEMO, MSG_NO_MEMO, null, false);
        }
        String refused = checkMemo(req);
        if (refused != null) {
            return refused;
        }
        copyMemo(req, m);
        return req.reply(StandInServer.CODE_OK, "", null, false);
    }

    /** 400001: removes one of the user's memos. */
    private String deleteMemo(StandInData data, Wire req, StandInServer.Session session) {
        JsonObject m = ownMemo(data, req.field("id"), session);
        if (m == null) {
            return req.reply(CODE_NO_MEMO, MSG_NO_MEMO, null, false);
        }
        for (Iterator<JsonElement> it = data.section(MEMOS).iterator(); it.hasNext();) {
            if (it.next() == m) {
                it.remove();
            }
        }
        return req.reply(StandInServer.CODE_OK, "", null, false);
    }

    /** An empty title or an end not after the start is refused; null when the memo is fine. */
    private static String checkMemo(Wire req) {
        if (req.field("title").trim().isEmpty()) {
            return req.reply(CODE_NO_TITLE, MSG_NO_TITLE, null, false);
        }
        long begin = time(req.field("beginTime"));
        long end = time(req.field("endTime"));
        if (begin < 0 || end <= begin) {
            return req.reply(CODE_BAD_TIME, MSG_BAD_TIME, null, false);
        }
        return null;
    }

    private static void copyMemo(Wire req, JsonObject m) {
        for (String k : new String[] { "title", "address", "msg", "beginTime", "endTime", "alarmFlag", "alarmTime",
                "sourceId", "sourceName", "ext" }) {
            m.addProperty(k, req.field(k));
        }
    }

    private static JsonObject ownMemo(StandInData data, String id, StandInServer.Session session) {
        for (JsonElement e : data.section(MEMOS)) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "id").equals(id) && str(m, "userId").equals(session.userId)) {
                return m;
            }
        }
        return null;
    }

    /**
     * 450001: the user's memos of the company that end at or after the given beginTime, then the
     * user's 召集, old tasks and new tasks of the company in that window.
     */
    private String schedule(StandInData data, Wire req, StandInServer.Session session) {
        long from = Math.max(0, time(req.field("beginTime")));
        JsonArray list = new JsonArray();
        for (JsonElement e : data.section(MEMOS)) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "userId").equals(session.userId) && str(m, "companyId").equals(session.companyId)
                    && time(str(m, "endTime")) >= from) {
                JsonObject o = new JsonParser().parse(m.toString()).getAsJsonObject();
                o.remove("userId");
                list.add(o);
            }
        }
        for (JsonElement e : data.section(TogetherRequests.SECTION)) {
            JsonObject t = e.getAsJsonObject();
            boolean mine = t.getAsJsonObject("submitUser") != null
                    && session.userId.equals(str(t.getAsJsonObject("submitUser"), "id"));
            for (JsonElement p : t.getAsJsonArray("participateUser")) {
                mine |= session.userId.equals(str(p.getAsJsonObject(), "id"));
            }
            if (mine && str(t, "companyId").equals(session.companyId)) {
                event(list, from, "together" + str(t, "id"), str(t, "title"), str(t, "address"), str(t, "remark"),
                        ms(str(t, "beginTime")), ms(str(t, "endTime")), "召集", "GOGETHER_MODEL_NAME", str(t, "id"));
            }
        }
        for (JsonElement e : data.section("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "companyId").equals(session.companyId)
                    && (session.userId.equals(str(t, "toUserId")) || session.userId.equals(str(t, "fromUserId")))) {
                long due = ms(str(t, "taskEndTime"));
                event(list, from, "task" + str(t, "taskId"), str(t, "taskTitle"), "", str(t, "taskDesc"), due, due,
                        "任务", "TASK_MODEL_NAME", str(t, "taskId"));
            }
        }
        for (JsonElement e : data.section("newTasks")) {
            JsonObject t = e.getAsJsonObject();
            boolean mine = session.userId.equals(str(t, "fromUserId"));
            if (t.has("toUserIds")) {
                for (JsonElement u : t.getAsJsonArray("toUserIds")) {
                    mine |= session.userId.equals(u.getAsString());
                }
            }
            if (mine && str(t, "companyId").equals(session.companyId)) {
                long due = ms(str(t, "endTime"));
                event(list, from, "newtask" + str(t, "id"), str(t, "title"), "", str(t, "desc"), due, due, "任务",
                        "NEW_TASK_MODEL_NAME", str(t, "id"));
            }
        }
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    private static void event(JsonArray list, long from, String id, String title, String address, String msg,
            long begin, long end, String sourceName, String appId, String siId) {
        if (begin <= 0 || end < from) {
            return;
        }
        SimpleDateFormat f = new SimpleDateFormat(TIME);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", title);
        o.addProperty("address", address);
        o.addProperty("msg", msg);
        o.addProperty("beginTime", f.format(begin));
        o.addProperty("endTime", f.format(end));
        o.addProperty("alarmFlag", "0");
        o.addProperty("sourceId", siId);
        o.addProperty("sourceName", sourceName);
        JsonObject ext = new JsonObject();
        ext.addProperty("siID", siId);
        ext.addProperty("appID", appId);
        o.addProperty("ext", ext.toString());
        list.add(o);
    }

    /** 520001: the company's surveys changed after lastUpdateTime, as the user sees them. */
    private String surveys(StandInData data, Wire req, StandInServer.Session session) {
        long since = ms(req.field("lastUpdateTime"));
        JsonArray list = new JsonArray();
        for (JsonElement e : data.section(SURVEYS)) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "companyId").equals(session.companyId) && ms(str(s, "lastUpdateTime")) > since) {
                list.add(forUser(s, session.userId));
            }
        }
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    /** 520002: one survey of the user's company. */
    private String survey(StandInData data, Wire req, StandInServer.Session session) {
        JsonObject s = companySurvey(data, req.field("id"), session);
        if (s == null) {
            return req.reply(CODE_NO_SURVEY, MSG_NO_SURVEY, null, false);
        }
        return req.reply(StandInServer.CODE_OK, "", forUser(s, session.userId), false);
    }

    /**
     * 520003: stores the user's answers when the survey is open, not answered before, and every
     * question has an answer of one of its options (a text option with text).
     */
    private String submit(StandInData data, Wire req, StandInServer.Session session) {
        JsonObject s = companySurvey(data, req.field("id"), session);
        if (s == null) {
            return req.reply(CODE_NO_SURVEY, MSG_NO_SURVEY, null, false);
        }
        if (ms(str(s, "endTime")) < System.currentTimeMillis()) {
            return req.reply(CODE_SURVEY_EXPIRED, MSG_SURVEY_EXPIRED, null, false);
        }
        if (answerOf(s, session.userId) != null) {
            return req.reply(CODE_SURVEY_ANSWERED, MSG_SURVEY_ANSWERED, null, false);
        }
        Map<String, JsonObject> options = new HashMap<String, JsonObject>();
        Map<String, String> questionOf = new HashMap<String, String>();
        for (JsonElement q : s.getAsJsonArray("questions")) {
            for (JsonElement o : q.getAsJsonObject().getAsJsonArray("options")) {
                options.put(str(o.getAsJsonObject(), "id"), o.getAsJsonObject());
                questionOf.put(str(o.getAsJsonObject(), "id"), str(q.getAsJsonObject(), "id"));
            }
        }
        JsonArray kept = new JsonArray();
        Set<String> answered = new HashSet<String>();
        JsonElement sent = req.content.get("results");
        if (sent != null && sent.isJsonArray()) {
            for (JsonElement r : sent.getAsJsonArray()) {
                JsonObject a = r.getAsJsonObject();
                JsonObject option = options.get(str(a, "optionId"));
                if (option == null || !questionOf.get(str(a, "optionId")).equals(str(a, "quId"))) {
                    continue;
                }
                boolean text = "3".equals(str(option, "type")) || "4".equals(str(option, "type"));
                if (text && str(a, "optionContent").trim().isEmpty()) {
                    continue;
                }
                kept.add(a);
                answered.add(str(a, "quId"));
            }
        }
        if (answered.size() < s.getAsJsonArray("questions").size()) {
            return req.reply(CODE_SURVEY_INCOMPLETE, MSG_SURVEY_INCOMPLETE, null, false);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("userId", session.userId);
        answer.add("results", kept);
        if (!s.has("answers")) {
            s.add("answers", new JsonArray());
        }
        s.getAsJsonArray("answers").add(answer);
        s.addProperty("lastUpdateTime", System.currentTimeMillis());
        return req.reply(StandInServer.CODE_OK, "", null, false);
    }

    private static JsonObject companySurvey(StandInData data, String id, StandInServer.Session session) {
        for (JsonElement e : data.section(SURVEYS)) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "id").equals(id) && str(s, "companyId").equals(session.companyId)) {
                return s;
            }
        }
        return null;
    }

    private static JsonObject answerOf(JsonObject s, String userId) {
        if (s.has("answers")) {
            for (JsonElement a : s.getAsJsonArray("answers")) {
                if (userId.equals(str(a.getAsJsonObject(), "userId"))) {
                    return a.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The survey as the user sees it: own status, participants, questions with own answers. */
    private static JsonObject forUser(JsonObject s, String userId) {
        JsonObject mine = answerOf(s, userId);
        Map<String, String> chosen = new HashMap<String, String>();
        if (mine != null) {
            for (JsonElement r : mine.getAsJsonArray("results")) {
                chosen.put(str(r.getAsJsonObject(), "optionId"), str(r.getAsJsonObject(), "optionContent"));
            }
        }
        JsonArray questions = new JsonParser().parse(s.getAsJsonArray("questions").toString()).getAsJsonArray();
        for (JsonElement q : questions) {
            for (JsonElement o : q.getAsJsonObject().getAsJsonArray("options")) {
                JsonObject option = o.getAsJsonObject();
                String id = str(option, "id");
                option.addProperty("selected", chosen.containsKey(id) ? 1 : 0);
                if (chosen.containsKey(id) && !chosen.get(id).isEmpty()) {
                    option.addProperty("content", chosen.get(id));
                }
            }
        }
        JsonObject o = new JsonObject();
        for (String k : new String[] { "id", "title", "description", "createTime", "endTime", "lastUpdateTime" }) {
            o.add(k, s.get(k));
        }
        o.addProperty("participantCount", s.has("answers") ? s.getAsJsonArray("answers").size() : 0);
        o.addProperty("status", mine == null ? 0 : 1);
        o.addProperty("metaInfo", questions.toString());
        return o;
    }

    /** "yyyyMMddHHmmss" (or "yyyy-MM-dd HH:mm") as ms; -1 when it is neither. */
    private static long time(String text) {
        for (String f : new String[] { TIME, "yyyy-MM-dd HH:mm" }) {
            try {
                SimpleDateFormat p = new SimpleDateFormat(f);
                p.setLenient(false);
                return p.parse(text).getTime();
            } catch (ParseException e) {
                // the other form
            }
        }
        return -1;
    }

    private static long ms(String text) {
        return text.matches("\\d+") ? Long.parseLong(text) : 0;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
