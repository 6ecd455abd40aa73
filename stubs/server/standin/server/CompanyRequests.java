// Stand-in for the app's server (not the real one): the company requests — search, apply to join,
// create, companies of my contacts, exit, dissolve — and the join requests/invitations (notices).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Data: section "joinRequests" [{requestId, userId, companyId, applyType (0 the company invites
 * the user, 1 the user applies), status PENDING/ACCEPTED/REJECTED, lastUpdateTime}] and section
 * "memberLimits" [{companyId, limit}] (a company not listed has no limit).
 */
public final class CompanyRequests implements Requests {

    /** The company has as many members as it may have (200324). */
    static final int CODE_MEMBER_LIMIT = 200324;
    /** The request was already accepted, or the user already applied or is a member. */
    static final int CODE_HANDLED = 200325;
    /** The request was already refused. */
    static final int CODE_REFUSED = 200326;
    /** Missing or invalid input (no company name, unknown company or request). */
    static final int CODE_BAD_INPUT = 640001;
    /** A company of this name exists already. */
    static final int CODE_NAME_TAKEN = 640002;
    /** Only the company's manager may do this. */
    static final int CODE_NOT_MANAGER = 640003;

    private static final List<String> ACTIONS = Arrays.asList("13", "14", "23", "24", "40", "46", "57", "58", "59");

    private int created;
    private long lastTime;

    @Override
    public String answer(StandInServer server, Wire req, StandInServer.Session session) {
        if (!"S2003".equals(req.to())) {
            return null;
        }
        String action = req.action();
        if (!ACTIONS.contains(action)) {
            return null;
        }
        if (session == null) {
            return req.reply(StandInServer.CODE_SESSION_EXPIRED, StandInServer.MSG_SESSION_EXPIRED, null, false);
        }
        StandInData data = server.data();
        synchronized (data) {
            switch (action) {
            case "13":
                return search(data, req);
            case "14":
                return apply(data, req, session);
            case "23":
                return notices(data, req, session);
            case "24":
                return process(data, req, session);
            case "40":
                return exit(data, req, session);
            case "46":
                return myApplications(data, req, session);
            case "57":
                return friendsCompanies(data, req);
            case "58":
                return create(data, req, session);
            default:
                return dissolve(data, req, session);
            }
        }
    }

    /** 260021: companies whose name contains the text (SearchEntResult list). */
    private String search(StandInData data, Wire req) {
        String text = req.field("value").trim();
        JsonArray list = new JsonArray();
        for (StandInData.Company c : data.companies.values()) {
            if (!text.isEmpty() && !c.tourist && c.name.contains(text)) {
                JsonObject o = new JsonObject();
                o.addProperty("orgId", c.id);
                o.addProperty("orgName", c.name);
                o.addProperty("status", Integer.parseInt(c.status));
                list.add(o);
            }
        }
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    /** 260022: apply to join; needVerify "0" (a manager's QR card) joins at once. */
    private String apply(StandInData data, Wire req, StandInServer.Session session) {
        StandInData.User u = data.user(session.userId);
        JsonElement ids = req.content.get("companyIds");
        if (u == null || ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            return req.reply(CODE_BAD_INPUT, "参数错误", null, false);
        }
        boolean direct = "0".equals(req.field("needVerify"));
        for (JsonElement e : ids.getAsJsonArray()) {
            String companyId = e.getAsString();
            StandInData.Company c = data.companies.get(companyId);
            if (c == null) {
                return req.reply(CODE_BAD_INPUT, "单位不存在", null, false);
            }
            if (membership(u, companyId) != null) {
                return req.reply(CODE_HANDLED, "你已是" + c.name + "的成员", null, false);
            }
            if (pending(data, u.id, companyId) != null) {
                return req.reply(CODE_HANDLED, "你已申请加入" + c.name + "，请等待管理员审核", null, false);
            }
            if (full(data, companyId)) {
                return req.reply(CODE_MEMBER_LIMIT, "单位人数已达上限，无法加入", null, false);
            }
        }
        for (JsonElement e : ids.getAsJsonArray()) {
            if (direct) {
                join(data, u, e.getAsString());
            } else {
                JsonObject r = new JsonObject();
                r.addProperty("requestId", "r" + (data.section("joinRequests").size() + 1) + "-" + now());
                r.addProperty("userId", u.id);
                r.addProperty("companyId", e.getAsString());
                r.addProperty("applyType", 1);
                r.addProperty("status", "PENDING");
                r.addProperty("lastUpdateTime", String.valueOf(now()));
                data.section("joinRequests").add(r);
            }
        }
        return req.reply(StandInServer.CODE_OK, direct ? "已加入单位" : "申请已提交，请等待管理员审核", req.content, false);
    }

    /** 290002: join requests of the user and of the companies the user manages, newer than lastUpdateTime. */
    private String notices(StandInData data, Wire req, StandInServer.Session session) {
        StandInData.User me = data.user(session.userId);
        long since = number(req.field("lastUpdateTime"));
        JsonArray list = new JsonArray();
        for (JsonElement e : data.section("joinRequests")) {
            JsonObject r = e.getAsJsonObject();
            StandInData.Membership m = me == null ? null : membership(me, str(r, "companyId"));
            boolean mine = session.userId.equals(str(r, "userId"));
            if ((mine || m != null && m.manager) && number(str(r, "lastUpdateTime")) > since) {
                list.add(notice(data, r));
            }
        }
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    /** 290001: accept or refuse a request (the company's manager) or an invitation (the invited user). */
    private String process(StandInData data, Wire req, StandInServer.Session session) {
        JsonObject r = request(data, req.field("requestId"));
        String status = req.field("status");
        if (r == null || !("ACCEPTED".equals(status) || "REJECTED".equals(status))) {
            return req.reply(CODE_BAD_INPUT, "参数错误", null, false);
        }
        StandInData.User me = data.user(session.userId);
        StandInData.Membership m = me == null ? null : membership(me, str(r, "companyId"));
        boolean allowed = r.get("applyType").getAsInt() == 1 ? m != null && m.manager : session.userId.equals(str(r, "userId"));
        if (!allowed) {
            return req.reply(CODE_NOT_MANAGER, "无权处理该申请", null, false);
        }
        if ("ACCEPTED".equals(str(r, "status"))) {
            return req.reply(CODE_HANDLED, "该申请已被处理", null, false);
        }
        if ("REJECTED".equals(str(r, "status"))) {
            return req.reply(CODE_REFUSED, "该申请已被拒绝", null, false);
        }
        StandInData.User u = data.user(str(r, "userId"));
        if ("ACCEPTED".equals(status)) {
            if (full(data, str(r, "companyId"))) {
                return req.reply(CODE_MEMBER_LIMIT, "单位人数已达上限，无法加入", null, false);
            }
            if (u != null && membership(u, str(r, "companyId")) == null) {
                join(data, u, str(r, "companyId"));
            }
        }
        r.addProperty("status", status);
        r.addProperty("lastUpdateTime", String.valueOf(now()));
        return req.reply(StandInServer.CODE_OK, "", notice(data, r), false);
    }

    /**
     * 640040: the listed users leave the company (others than the caller only by its manager); a
     * reason code per refused user, else [].
     */
    private String exit(StandInData data, Wire req, StandInServer.Session session) {
        String companyId = req.field("companyId");
        boolean force = "true".equals(req.field("forceRemoveManager"));
        JsonElement ids = req.content.get("userIds");
        StandInData.User me = data.user(session.userId);
        StandInData.Membership mine = me == null ? null : membership(me, companyId);
        JsonArray refused = new JsonArray();
        List<StandInData.User> leaving = new ArrayList<StandInData.User>();
        for (JsonElement e : ids == null || !ids.isJsonArray() ? new JsonArray() : ids.getAsJsonArray()) {
            if (!session.userId.equals(e.getAsString()) && (mine == null || !mine.manager)) {
                return req.reply(CODE_NOT_MANAGER, "只有单位管理员可以移出成员", null, false);
            }
            StandInData.User u = data.user(e.getAsString());
            StandInData.Membership m = u == null ? null : membership(u, companyId);
            String code = m == null ? "1" : m.manager && !force ? "2" : null;
            if (code != null) {
                JsonObject o = new JsonObject();
                o.addProperty("code", code);
                refused.add(o);
            } else {
                leaving.add(u);
            }
        }
        if (refused.size() == 0) {
            for (StandInData.User u : leaving) {
                u.companies.remove(membership(u, companyId));
            }
        }
        return req.reply(StandInServer.CODE_OK, "", refused, false);
    }

    /** 350002: the user's own pending applications (EntNotice list). */
    private String myApplications(StandInData data, Wire req, StandInServer.Session session) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.section("joinRequests")) {
            JsonObject r = e.getAsJsonObject();
            if (session.userId.equals(str(r, "userId")) && r.get("applyType").getAsInt() == 1 && "PENDING".equals(str(r, "status"))) {
                list.add(notice(data, r));
            }
        }
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    /** 640057: companies of the given phone numbers' users that the caller is not in. */
    private String friendsCompanies(StandInData data, Wire req) {
        StandInData.User me = data.check(req.field("userMobile"), req.field("pwd"));
        if (me == null) {
            return req.reply(StandInServer.CODE_BAD_LOGIN, StandInServer.MSG_BAD_LOGIN, null, false);
        }
        JsonArray list = new JsonArray();
        JsonElement mobiles = req.content.get("mobile");
        for (StandInData.Company c : data.companies.values()) {
            if (c.tourist || membership(me, c.id) != null) {
                continue;
            }
            JsonArray users = new JsonArray();
            for (JsonElement e : mobiles == null || !mobiles.isJsonArray() ? new JsonArray() : mobiles.getAsJsonArray()) {
                StandInData.User u = data.usersByMobile.get(e.getAsString());
                if (u != null && membership(u, c.id) != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("userMobile", u.mobile);
                    o.addProperty("userId", u.id);
                    o.addProperty("userName", u.realName);
                    users.add(o);
                }
            }
            if (users.size() > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("companyId", c.id);
                o.addProperty("companyLogoUrl", "");
                o.addProperty("companyName", c.name);
                o.add("users", users);
                list.add(o);
            }
        }
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    /** 640058: a new company, its creator its manager (vo.CompanyModel). */
    private String create(StandInData data, Wire req, StandInServer.Session session) {
        String name = req.field("companyName").trim();
        StandInData.User u = data.user(session.userId);
        if (name.isEmpty() || u == null) {
            return req.reply(CODE_BAD_INPUT, "请输入单位名称", null, false);
        }
        for (StandInData.Company c : data.companies.values()) {
            if (c.name.equals(name)) {
                return req.reply(CODE_NAME_TAKEN, "单位名称已存在", null, false);
            }
        }
        StandInData.Company c = new StandInData.Company();
        do {
            created++;
            c.id = "c8" + String.format("%03d", created);
        } while (data.companies.containsKey(c.id));
        c.name = name;
        c.nickname = name;
        c.status = "1";
        c.contactsUpdateTime = String.valueOf(now());
        c.shareCompany = "0";
        data.companies.put(c.id, c);
        StandInData.Membership m = join(data, u, c.id);
        m.manager = true;
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("companyId", c.id);
        o.addProperty("companyName", c.name);
        o.addProperty("isCompanyManager", "Y");
        o.addProperty("companyStatus", c.status);
        return req.reply(StandInServer.CODE_OK, "", o, false);
    }

    /** S2003/59: the manager dissolves the company: members and its requests go (NewUrlModel). */
    private String dissolve(StandInData data, Wire req, StandInServer.Session session) {
        String companyId = req.field("companyId");
        StandInData.User me = data.user(session.userId);
        StandInData.Membership m = me == null ? null : membership(me, companyId);
        if (m == null || !m.manager) {
            return req.reply(CODE_NOT_MANAGER, "只有单位管理员可以解散单位", null, false);
        }
        data.companies.remove(companyId);
        for (StandInData.User u : data.usersById.values()) {
            u.companies.remove(membership(u, companyId));
        }
        for (Iterator<JsonElement> it = data.section("joinRequests").iterator(); it.hasNext();) {
            if (companyId.equals(str(it.next().getAsJsonObject(), "companyId"))) {
                it.remove();
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("url", "");
        return req.reply(StandInServer.CODE_OK, "", o, false);
    }

    private StandInData.Membership join(StandInData data, StandInData.User u, String companyId) {
        StandInData.Membership m = new StandInData.Membership();
        m.companyId = companyId;
        m.departmentId = companyId;
        u.companies.add(m);
        data.companies.get(companyId).contactsUpdateTime = String.valueOf(now());
        return m;
    }

    private JsonObject notice(StandInData data, JsonObject r) {
        StandInData.User u = data.user(str(r, "userId"));
        StandInData.Company c = data.companies.get(str(r, "companyId"));
        JsonObject o = new JsonObject();
        for (java.util.Map.Entry<String, JsonElement> e : r.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        o.addProperty("userName", u == null ? "" : u.realName);
        o.addProperty("mobile", u == null ? "" : u.mobile);
        o.addProperty("companyName", c == null ? "" : c.name);
        o.addProperty("companyLogoUrl", "");
        return o;
    }

    private static StandInData.Membership membership(StandInData.User u, String companyId) {
        for (StandInData.Membership m : u.companies) {
            if (m.companyId.equals(companyId)) {
                return m;
            }
        }
        return null;
    }

    private static JsonObject pending(StandInData data, String userId, String companyId) {
        for (JsonElement e : data.section("joinRequests")) {
            JsonObject r = e.getAsJsonObject();
            if (userId.equals(str(r, "userId")) && companyId.equals(str(r, "companyId")) && "PENDING".equals(str(r, "status"))
                    && r.get("applyType").getAsInt() == 1) {
                return r;
            }
        }
        return null;
    }

    private static JsonObject request(StandInData data, String requestId) {
        for (JsonElement e : data.section("joinRequests")) {
            if (str(e.getAsJsonObject(), "requestId").equals(requestId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean full(StandInData data, String companyId) {
        for (JsonElement e : data.section("memberLimits")) {
            JsonObject o = e.getAsJsonObject();
            if (companyId.equals(str(o, "companyId"))) {
                return data.userCount(companyId) >= o.get("limit").getAsInt();
            }
        }
        return false;
    }

    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
