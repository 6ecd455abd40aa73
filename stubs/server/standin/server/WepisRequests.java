// Stand-in for the app's server (not the real one): the requests of the 小派+ page and its
// activities, the free-WiFi module (540xxx) and the attendance check-in.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Handled (all need a live session, else {@link StandInServer#CODE_SESSION_EXPIRED}):
 * <ul>
 * <li>630020 小派+ page (S2011/2011/20): the "wepis" entries of the session's company (or of every
 * company when an entry names none) as WepisResponseModel: per section (activityRewards,
 * activityTickets, wepiBuy, wepiFans) a list of rows, each row the entries of one "row" number.</li>
 * <li>630021 activities (S2011/2011/21): the "wepisActivities" of the kind asked for (type "0"
 * rewards, "1" tickets), split into underway (end time still to come) and history.</li>
 * </ul>
 * Data: "wepis": [{companyId?, section, row, title, subTitle, pic, url}], "wepisActivities":
 * [{companyId?, type, title, subTitle, activityName, pic, url, startTime, endTime}] (times in ms).
 */
public final class WepisRequests implements Requests {

    private static final String[] SECTIONS = { "activityRewards", "activityTickets", "wepiBuy", "wepiFans" };

    @Override
    public String answer(StandInServer server, Wire req, StandInServer.Session session) {
        String key = req.to() + "/" + req.type() + "/" + req.action();
        if (!key.equals("S2011/2011/20") && !key.equals("S2011/2011/21")) {
            return null;
        }
        if (session == null) {
            return req.reply(StandInServer.CODE_SESSION_EXPIRED, StandInServer.MSG_SESSION_EXPIRED, null, false);
        }
        StandInData data = server.data();
        synchronized (data) {
            switch (key) {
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

    // ---- helpers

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
