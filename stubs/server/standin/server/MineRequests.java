// Stand-in for the app's server (not the real one): the requests of the 我的 area (my profile and
// its edits, password change, account protection, feedback, my gifts).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * Handled: 350001 user info (S2011/2011/1; also the contacts' 260030 visible orgs), the profile edits 360001/550001/570001/580001 and
 * 350003 (S2011/2011/2), 370001 change password (S2001/2001/11), 310001 feedback (S2011/2011/5),
 * 630022 my gifts (S2011/2011/22).
 * <p>
 * Data: "profiles" [{userId, email, qq, weixin, logo, position, protectAccount,
 * validatedMechine: [{model, os}]}] (a user without an entry has none of these yet);
 * "feedback" [{userId, companyId, suggestion, time}] (what users sent); "presents" [{userId,
 * companyId, activityName, title, subTitle, remark, code, createTime, pic}]. Name, sex and
 * password are the shared users' own.
 * <p>
 * The app's update (plain HTTP): the APK at the path that the "appVersion" entry's "url" names,
 * {@link #APK_SIZE} bytes.
 */
public final class MineRequests implements Requests {

    /** The old password given does not match (370001). */
    static final int CODE_BAD_OLD_PASSWORD = 370101;
    static final String MSG_BAD_OLD_PASSWORD = "原密码错误";
    /** A profile of another user, or of no known user, was to be changed or read. */
    static final int CODE_NO_SUCH_USER = 350101;
    static final String MSG_NO_SUCH_USER = "用户不存在";

    /** The profile fields a user edits himself (S2011/2011/2), kept in "profiles". */
    private static final String[] PROFILE_FIELDS = { "email", "qq", "weixin", "logo", "protectAccount" };

    /** The size of the app's update (the APK at "appVersion"'s url). */
    static final int APK_SIZE = 4096;
    private boolean serving;

    @Override
    public String answer(StandInServer server, Wire req, StandInServer.Session session) {
        serve(server);
        switch (req.to() + "/" + req.type() + "/" + req.action()) {
        case "S2001/2001/11":
            return changePassword(server.data(), req);
        case "S2011/2011/1":
            return session == null ? expired(req) : userInfo(server.data(), req, session);
        case "S2011/2011/2":
            return session == null ? expired(req) : update(server.data(), req, session);
        case "S2011/2011/5":
            return session == null ? expired(req) : feedback(server.data(), req, session);
        case "S2011/2011/22":
            return session == null ? expired(req) : presents(server.data(), req, session);
        default:
            return null;
        }
    }

    private static String expired(Wire req) {
        return req.reply(StandInServer.CODE_SESSION_EXPIRED, StandInServer.MSG_SESSION_EXPIRED, null, false);
    }

    /** 370001: {mobile, oldPwd, newPwd} as MD5 hex; the old one must match (no session: L-raw). */
    private String changePassword(StandInData data, Wire req) {
        String newPwd = req.field("newPwd");
        StandInData.User u = data.check(req.field("mobile"), req.field("oldPwd"));
        if (u == null) {
            return req.reply(CODE_BAD_OLD_PASSWORD, MSG_BAD_OLD_PASSWORD, null, true);
        }
        data.setPasswordMd5(u, newPwd.toLowerCase());
        return req.reply(StandInServer.CODE_OK, "", null, true);
    }

    /** 350001: the profile of personId (else userId) in the session's company (UserInformResult). */
    private String userInfo(StandInData data, Wire req, StandInServer.Session session) {
        String personId = req.field("personId").isEmpty() ? req.field("userId") : req.field("personId");
        if (personId.isEmpty()) {
            personId = session.userId; // 260030 (the contacts' visible orgs) asks for the caller's own
        }
        JsonObject r = new JsonObject();
        synchronized (data) {
            StandInData.User u = data.user(personId);
            if (u == null) {
                return req.reply(CODE_NO_SUCH_USER, MSG_NO_SUCH_USER, null, false);
            }
            JsonObject p = profile(data, u.id, false);
            r.addProperty("userId", u.id);
            r.addProperty("realName", u.realName);
            r.addProperty("sex", u.sex);
            for (String f : PROFILE_FIELDS) {
                r.addProperty(f, p != null && p.has(f) ? p.get(f).getAsString() : (f.equals("protectAccount") ? "0" : ""));
            }
            r.add("validatedMechine", p != null && p.has("validatedMechine") ? p.get("validatedMechine") : new JsonArray());
            String companyId = req.field("companyId").isEmpty() ? session.companyId : req.field("companyId");
            JsonArray positions = new JsonArray();
            JsonArray orgIds = new JsonArray();
            for (StandInData.Membership m : u.companies) {
                StandInData.Company c = data.companies.get(m.companyId);
                if (c == null || !c.id.equals(companyId)) {
                    continue;
                }
                r.addProperty("companyId", c.id);
                r.addProperty("companyName", c.name);
                r.addProperty("companyStatus", c.status);
                r.addProperty("companyLogoUrl", "");
                r.addProperty("isCompanyManager", m.manager ? "Y" : "N");
                JsonObject pos = new JsonObject();
                pos.addProperty("orgName", departmentName(c, m.departmentId));
                pos.addProperty("position", p != null && p.has("position") ? p.get("position").getAsString() : "");
                positions.add(pos);
                orgIds.add(new JsonPrimitive(c.id));
                for (String[] d : c.departments) {
                    orgIds.add(new JsonPrimitive(d[0]));
                }
            }
            r.add("position", positions);
            JsonObject view = new JsonObject(); // always given: empty orgIds without a company
            view.add("orgIds", orgIds);
            r.add("viewOrgAndUserIds", view);
        }
        return req.reply(StandInServer.CODE_OK, "", r, false);
    }

    /**
     * S2011/2011/2: the session user's own profile fields that the request carries (realName,
     * sex, email, qq, weixin, logo, protectAccount). A request with none of them (a company logo)
     * is not this area's.
     */
    private String update(StandInData data, Wire req, StandInServer.Session session) {
        boolean mine = req.content.has("realName") || req.content.has("sex");
        for (String f : PROFILE_FIELDS) {
            mine |= req.content.has(f);
        }
        if (!mine) {
            return null;
        }
        if (!session.userId.equals(req.field("userId"))) {
            return req.reply(CODE_NO_SUCH_USER, MSG_NO_SUCH_USER, null, false);
        }
        synchronized (data) {
            StandInData.User u = data.user(session.userId);
            if (u == null) {
                return req.reply(CODE_NO_SUCH_USER, MSG_NO_SUCH_USER, null, false);
            }
            if (req.content.has("realName")) {
                u.realName = req.field("realName");
            }
            if (req.content.has("sex")) {
                u.sex = "1".equals(req.field("sex")) ? 1 : 0;
            }
            JsonObject p = profile(data, u.id, true);
            for (String f : PROFILE_FIELDS) {
                if (req.content.has(f)) {
                    p.addProperty(f, req.field(f));
                }
            }
        }
        return req.reply(StandInServer.CODE_OK, "", null, false);
    }

    /** 310001: {userId, suggestion, companyId} kept in "feedback". */
    private String feedback(StandInData data, Wire req, StandInServer.Session session) {
        JsonObject f = new JsonObject();
        f.addProperty("userId", session.userId);
        f.addProperty("companyId", req.field("companyId"));
        f.addProperty("suggestion", req.field("suggestion"));
        f.addProperty("time", String.valueOf(System.currentTimeMillis()));
        synchronized (data) {
            data.section("feedback").add(f);
        }
        return req.reply(StandInServer.CODE_OK, "", null, false);
    }

    /** 630022: the session user's gifts in the company asked for, page "page-size" (1-based). */
    private String presents(StandInData data, Wire req, StandInServer.Session session) {
        int page = 1;
        int size = 100;
        String[] paging = req.body.has("size") ? req.body.get("size").getAsString().split("-") : new String[0];
        try {
            if (paging.length == 2) {
                page = Math.max(1, Integer.parseInt(paging[0].trim()));
                size = Math.max(1, Integer.parseInt(paging[1].trim()));
            }
        } catch (NumberFormatException e) {
            // the default page
        }
        String companyId = req.field("companyId").isEmpty() ? session.companyId : req.field("companyId");
        JsonArray list = new JsonArray();
        synchronized (data) {
            int index = 0;
            for (JsonElement e : data.section("presents")) {
                JsonObject o = e.getAsJsonObject();
                if (!session.userId.equals(str(o, "userId")) || !companyId.equals(str(o, "companyId"))) {
                    continue;
                }
                if (index++ / size != page - 1) {
                    continue;
                }
                JsonObject item = new JsonObject();
                for (String f : new String[] { "activityName", "pic", "title", "subTitle", "remark", "code", "createTime" }) {
                    item.addProperty(f, str(o, f));
                }
                list.add(item);
            }
        }
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    /** The user's entry in "profiles" (added when create and absent, else null). */
    private static JsonObject profile(StandInData data, String userId, boolean create) {
        JsonArray profiles = data.section("profiles");
        for (JsonElement e : profiles) {
            if (userId.equals(str(e.getAsJsonObject(), "userId"))) {
                return e.getAsJsonObject();
            }
        }
        if (!create) {
            return null;
        }
        JsonObject p = new JsonObject();
        p.addProperty("userId", userId);
        profiles.add(p);
        return p;
    }

    private static String departmentName(StandInData.Company c, String departmentId) {
        for (String[] d : c.departments) {
            if (d[0].equals(departmentId)) {
                return d[1];
            }
        }
        return c.name;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private synchronized void serve(StandInServer server) {
        if (!serving) {
            serving = true;
            JsonArray v = server.data().section("appVersion");
            if (v.size() > 0) {
                String path = str(v.get(0).getAsJsonObject(), "url");
                server.serve(path, ex -> update(path, ex));
            }
        }
    }

    /** The update APK (its path exactly; the version file beside it is the server's own), else 404. */
    private static void update(String path, HttpExchange ex) {
        try {
            if (ex.getRequestURI().getPath().equals(path)) {
                WepisRequests.apk(ex, APK_SIZE);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (IOException e) {
            // the phone went away
        } finally {
            ex.close();
        }
    }
}
