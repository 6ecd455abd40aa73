// Stand-in for the app's server (not the real one): the contacts area — the enterprise directory,
// company search and join applications, the shared directories (企业圈子) and invitation SMS.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 260012/260029 directory (S2003/2003/25), 260027 update
 * (S2003/2003/26), 260017/260018 users of orgs (S2003/2003/11), 260024 people search (S2003/2003/22),
 * 610001 shared
 * companies (S2003/2003/50), 610002 their orgs (S2003/2003/10), 610003 their users (S2003/2003/51),
 * 610004 search in them (S2003/2003/52), 530004 invitation SMS (S2012/2012/8), 330010 names and photos
 * of users by mobile (S2003/2003/5).
 * <p>
 * Data sections: "contactProfiles" [{userId, email, position, hideContactInfo}], "contactShares"
 * [{companyId (whose directory), sharedTo (the company whose members see it)}], and, written while
 * running, "contactApplications" [{userId, companyId}] and "contactInvites" [{userId, companyId, month, to, msg}].
 */
public final class ContactRequests implements Requests {

    /** Directory or shared directory of a company the user may not see. */
    static final int CODE_NO_RIGHT = 260203;
    static final String MSG_NO_RIGHT = "您无权查看该单位通讯录";
    /** Invitation to something that is not a mobile number. */
    static final int CODE_BAD_MOBILE = 260204;
    static final String MSG_BAD_MOBILE = "请输入正确的手机号码";
    /** Invitations per company and month (the client's 201201 "quota exceeded"). */
    static final int INVITE_QUOTA = 10;

    private static final List<String> S2003_ACTIONS = Arrays.asList("25", "26", "11", "22", "50", "10", "51", "52", "5");

    @Override
    public String answer(StandInServer server, Wire req, StandInServer.Session session) {
        String key = req.to() + "/" + req.type() + "/" + req.action();
        if (!key.startsWith("S2003/2003/") && !key.equals("S2012/2012/8")) {
            return null;
        }
        String a = req.action();
        if (key.startsWith("S2003/") && !S2003_ACTIONS.contains(a)) {
            return null;
        }
        if (session == null) {
            return req.reply(StandInServer.CODE_SESSION_EXPIRED, StandInServer.MSG_SESSION_EXPIRED, null, false);
        }
        StandInData data = server.data();
        synchronized (data) {
            switch (key) {
            case "S2012/2012/8":
                return invite(data, req, session);
            default:
                break;
            }
            switch (a) {
            case "25":
            case "26":
                return directory(data, req, session);
            case "11":
                return orgUsers(data, req, session, false);
            case "22":
                return searchUsers(data, req, session);
            case "50":
                return sharedCompanies(data, req, session);
            case "10":
                return sharedOrgs(data, req, session);
            case "51":
                return orgUsers(data, req, session, true);
            case "52":
                return sharedSearch(data, req, session);
            case "5":
                return photos(data, req);
            default:
                return null; // another area's S2003 request
            }
        }
    }

    /** 260012/260029/260027: the whole directory of the session company (ContactsResponseModel). */
    private String directory(StandInData data, Wire req, StandInServer.Session s) {
        String orgId = req.field("orgId");
        StandInData.Company c = data.companies.get(s.companyId);
        if (c == null || !c.id.equalsIgnoreCase(orgId)) {
            return req.reply(CODE_NO_RIGHT, MSG_NO_RIGHT, null, false);
        }
        JsonArray orgs = new JsonArray();
        orgs.add(org(data, c, c.id, c.name, "0"));
        for (String[] d : c.departments) {
            orgs.add(org(data, c, d[0], d[1], d[2]));
        }
        JsonObject r = new JsonObject();
        r.add("orgs", orgs);
        r.addProperty("local", "1");
        return req.reply(StandInServer.CODE_OK, "", r, false);
    }

    /** EntDepModel with its users (secUserVo). */
    private JsonObject org(StandInData data, StandInData.Company c, String id, String name, String parentId) {
        int children = 0;
        for (String[] d : c.departments) {
            if (d[2].equals(id)) {
                children++;
            }
        }
        JsonArray users = new JsonArray();
        for (StandInData.User u : members(data, id)) {
            JsonObject o = user(data, u, c, id);
            o.addProperty("OrgId", id);
            o.addProperty("phone1", u.mobile);
            o.addProperty("sex", String.valueOf(u.sex));
            o.addProperty("enabled", true);
            JsonArray pos = new JsonArray();
            JsonObject p = new JsonObject();
            p.addProperty("orgId", id);
            p.addProperty("position", o.get("position").getAsJsonArray().get(0).getAsJsonObject().get("position").getAsString());
            pos.add(p);
            o.add("position", pos);
            users.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("orgId", id);
        o.addProperty("orgName", name);
        o.addProperty("orgCode", id);
        o.addProperty("userCount", String.valueOf(users.size()));
        o.addProperty("childOrgCount", String.valueOf(children));
        o.addProperty("lastUpdateTime", c.contactsUpdateTime);
        o.addProperty("parentId", parentId);
        o.addProperty("status", c.status);
        o.addProperty("enabled", true);
        o.add("secUserVo", users);
        return o;
    }

    /** Users whose membership names this department (or company root) id. */
    private static List<StandInData.User> members(StandInData data, String orgId) {
        List<StandInData.User> list = new ArrayList<StandInData.User>();
        for (StandInData.User u : data.usersByMobile.values()) {
            for (StandInData.Membership m : u.companies) {
                if (m.departmentId.equals(orgId)) {
                    list.add(u);
                    break;
                }
            }
        }
        return list;
    }

    /** The company that holds an org id (its root or a department), else null. */
    private static StandInData.Company companyOf(StandInData data, String orgId) {
        for (StandInData.Company c : data.companies.values()) {
            if (c.id.equals(orgId)) {
                return c;
            }
            for (String[] d : c.departments) {
                if (d[0].equals(orgId)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** ShareUserModel of a user in company c; contact fields blanked where the profile hides them. */
    private JsonObject user(StandInData data, StandInData.User u, StandInData.Company c, String orgId) {
        JsonObject profile = profile(data, u.id);
        boolean hide = profile.has("hideContactInfo") && profile.get("hideContactInfo").getAsBoolean();
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("realname", u.realName);
        o.addProperty("nickname", u.realName);
        o.addProperty("account", u.mobile);
        o.addProperty("email", profile.has("email") ? profile.get("email").getAsString() : "");
        o.addProperty("sex", String.valueOf(u.sex));
        o.addProperty("orgId", orgId);
        o.addProperty("companyName", c.name);
        o.addProperty("isHideContactInfo", hide ? "1" : "0");
        o.addProperty("isCompanyManager", "N");
        for (StandInData.Membership m : u.companies) {
            if (m.companyId.equals(c.id) && m.manager) {
                o.addProperty("isCompanyManager", "Y");
            }
        }
        JsonArray pos = new JsonArray();
        JsonObject p = new JsonObject();
        p.addProperty("position", profile.has("position") ? profile.get("position").getAsString() : "");
        pos.add(p);
        o.add("position", pos);
        // the org's path from the company down, names joined by "-" (one per position)
        String path = "";
        for (String id = orgId; id != null;) {
            String name = null;
            String parent = null;
            if (id.equals(c.id)) {
                name = c.name;
            }
            for (String[] d : c.departments) {
                if (d[0].equals(id)) {
                    name = d[1];
                    parent = d[2];
                }
            }
            path = name == null ? path : path.isEmpty() ? name : name + "-" + path;
            id = parent;
        }
        JsonArray paths = new JsonArray();
        paths.add(new JsonPrimitive(path));
        o.add("orgPath", paths);
        return o;
    }

    private static JsonObject profile(StandInData data, String userId) {
        for (JsonElement e : data.section("contactProfiles")) {
            if (userId.equals(e.getAsJsonObject().get("userId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    /**
     * 260017/260018 (own company) and 610003 (a shared company): users of the orgs in orgIds, paged
     * by body size "page-pageSize" (page 1 first); hasEmail "1" keeps users with an email only.
     */
    private String orgUsers(StandInData data, Wire req, StandInServer.Session s, boolean shared) {
        JsonArray list = new JsonArray();
        JsonElement ids = req.content.get("orgIds");
        for (JsonElement id : ids == null || !ids.isJsonArray() ? new JsonArray() : ids.getAsJsonArray()) {
            StandInData.Company c = companyOf(data, id.getAsString());
            if (c == null || !(shared ? sharedTo(data, c.id, s.companyId) : c.id.equals(s.companyId))) {
                return req.reply(CODE_NO_RIGHT, MSG_NO_RIGHT, null, false);
            }
            for (StandInData.User u : members(data, id.getAsString())) {
                JsonObject o = user(data, u, c, id.getAsString());
                if (!"1".equals(req.field("hasEmail")) || !o.get("email").getAsString().isEmpty()) {
                    list.add(o);
                }
            }
        }
        return req.reply(StandInServer.CODE_OK, "", page(list, req), false);
    }

    /** One page of a list by the body size "page-pageSize" (page 1 first; no size = all). */
    private static JsonArray page(JsonArray all, Wire req) {
        String size = req.body.has("size") ? req.body.get("size").getAsString() : "";
        String[] p = size.split("-");
        int page;
        int pageSize;
        try {
            page = Math.max(1, Integer.parseInt(p[0].trim()));
            pageSize = Integer.parseInt(p[1].trim());
        } catch (RuntimeException e) {
            return all;
        }
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * pageSize; i < all.size() && i < page * pageSize; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /** 330010: the users with one of the mobiles, as {mobile, userId, userName, logo} (PhotoResponse). */
    private String photos(StandInData data, Wire req) {
        JsonElement mobiles = req.content.get("mobiles");
        JsonArray list = new JsonArray();
        for (JsonElement e : mobiles == null || !mobiles.isJsonArray() ? new JsonArray() : mobiles.getAsJsonArray()) {
            StandInData.User u = data.usersByMobile.get(e.getAsString());
            if (u != null) {
                JsonObject o = new JsonObject();
                o.addProperty("mobile", u.mobile);
                o.addProperty("userId", u.id);
                o.addProperty("userName", u.realName);
                o.addProperty("logo", "");
                list.add(o);
            }
        }
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    /** 260024: colleagues of the session company whose name or mobile holds userName. */
    private String searchUsers(StandInData data, Wire req, StandInServer.Session s) {
        StandInData.Company c = data.companies.get(s.companyId);
        String key = req.field("userName");
        JsonArray list = new JsonArray();
        for (StandInData.User u : data.usersByMobile.values()) {
            for (StandInData.Membership m : u.companies) {
                if (c != null && m.companyId.equals(c.id) && !key.isEmpty()
                        && (u.realName.contains(key) || u.mobile.contains(key))) {
                    list.add(user(data, u, c, m.departmentId));
                }
            }
        }
        return req.reply(StandInServer.CODE_OK, "", page(list, req), false);
    }

    /** Whether company's directory is shared with the members of viewer. */
    private static boolean sharedTo(StandInData data, String company, String viewer) {
        for (JsonElement e : data.section("contactShares")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("companyId").getAsString().equals(company) && o.get("sharedTo").getAsString().equals(viewer)) {
                return true;
            }
        }
        return false;
    }

    /** 610001: the companies shared with the session company (ShareContactsModel). */
    private String sharedCompanies(StandInData data, Wire req, StandInServer.Session s) {
        JsonArray list = new JsonArray();
        for (StandInData.Company c : data.companies.values()) {
            if (sharedTo(data, c.id, s.companyId)) {
                JsonObject o = new JsonObject();
                o.addProperty("companyId", c.id);
                o.addProperty("companyName", c.name);
                o.addProperty("companyIndex", String.valueOf(list.size() + 1));
                o.addProperty("userId", s.userId);
                list.add(o);
            }
        }
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    /** 610002: the child orgs of shareContactsParentId in a shared company (ShareContactsOrgModel). */
    private String sharedOrgs(StandInData data, Wire req, StandInServer.Session s) {
        StandInData.Company c = data.companies.get(req.field("shareContactsCompanyId"));
        if (c == null || !sharedTo(data, c.id, s.companyId)) {
            return req.reply(CODE_NO_RIGHT, MSG_NO_RIGHT, null, false);
        }
        String parent = req.field("shareContactsParentId");
        List<String[]> orgs = new ArrayList<String[]>();
        if (parent.isEmpty() || parent.equals("0")) {
            orgs.add(new String[] { c.id, c.name, "0" });
        }
        for (String[] d : c.departments) {
            if (d[2].equals(parent)) {
                orgs.add(d);
            }
        }
        JsonArray list = new JsonArray();
        for (String[] d : orgs) {
            int children = 0;
            for (String[] x : c.departments) {
                if (x[2].equals(d[0])) {
                    children++;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("companyId", c.id);
            o.addProperty("orgId", d[0]);
            o.addProperty("orgName", d[1]);
            o.addProperty("parentId", d[2]);
            o.addProperty("lastUpdataTime", c.contactsUpdateTime);
            o.addProperty("enabled", "true");
            o.addProperty("status", c.status);
            o.addProperty("userCount", String.valueOf(members(data, d[0]).size()));
            o.addProperty("childOrgCount", String.valueOf(children));
            o.addProperty("userId", s.userId);
            list.add(o);
        }
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    /** 610004: people whose name or mobile holds userName, in the companies shared with mine. */
    private String sharedSearch(StandInData data, Wire req, StandInServer.Session s) {
        String key = req.field("userName");
        JsonArray list = new JsonArray();
        for (StandInData.User u : data.usersByMobile.values()) {
            for (StandInData.Membership m : u.companies) {
                StandInData.Company c = data.companies.get(m.companyId);
                if (c != null && !key.isEmpty() && sharedTo(data, c.id, s.companyId)
                        && (u.realName.contains(key) || u.mobile.contains(key))) {
                    list.add(user(data, u, c, m.departmentId));
                }
            }
        }
        return req.reply(StandInServer.CODE_OK, "", page(list, req), false);
    }

    /**
     * 530004: stores an invitation SMS to each number (SendSMSReqModel); 201201 once the session
     * company's invitations this month would pass the quota. The message is Base64 once more: the
     * client decodes it twice.
     */
    private String invite(StandInData data, Wire req, StandInServer.Session s) {
        JsonElement to = req.content.get("to");
        JsonArray numbers = to == null || !to.isJsonArray() ? new JsonArray() : to.getAsJsonArray();
        if (numbers.size() == 0) {
            return req.reply(CODE_BAD_MOBILE, MSG_BAD_MOBILE, null, false);
        }
        for (JsonElement n : numbers) {
            if (!n.getAsString().matches("1\\d{10}")) {
                return req.reply(CODE_BAD_MOBILE, MSG_BAD_MOBILE, null, false);
            }
        }
        String month = new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date());
        JsonArray invites = data.section("contactInvites");
        int sent = 0;
        for (JsonElement e : invites) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("companyId").getAsString().equals(s.companyId) && o.get("month").getAsString().equals(month)) {
                sent++;
            }
        }
        if (sent + numbers.size() > INVITE_QUOTA) {
            return req.reply(SmsMailRequests.CODE_QUOTA, Wire.b64("本月您的单位免费短信已超额（每月" + INVITE_QUOTA + "条）"), null, false);
        }
        for (JsonElement n : numbers) {
            JsonObject o = new JsonObject();
            o.addProperty("userId", s.userId);
            o.addProperty("companyId", s.companyId);
            o.addProperty("month", month);
            o.addProperty("to", n.getAsString());
            o.addProperty("msg", req.field("msg"));
            invites.add(o);
        }
        return req.reply(StandInServer.CODE_OK, Wire.b64("邀请短信已发送"), null, false);
    }
}
