// Stand-in for the app's server (not the real one): the home tab's requests (banners, the unread
// announcement count, the saved workbench layout), computed from the data file's sections.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Handled (all need a live session, else {@link StandInServer#CODE_SESSION_EXPIRED}):
 * <ul>
 * <li>510001 banners (S2011/2011/11): the "banners" entries of the session's company (or of every
 * company when an entry names none) for the config catalog/name asked for ("cfg"/"banner"), as a
 * BannerRequestVo list {url, location, type, name, version}; an image path is made absolute on this
 * server.</li>
 * <li>save home layout (S2011/2011/23): stores the sent homePage [{appNo, sortIndex, isShow}] for the
 * session's user and company in "homeLayouts".</li>
 * <li>load home layout (S2011/2011/24): the stored homePage as HomePageInfo (empty when none).</li>
 * </ul>
 * Data: "banners": [{companyId?, type ("homePage", "market"), name, image (path or URL), location,
 * version}], "homeLayouts": [{userId, companyId, homePage: [...]}]. (The 公告 tile's unread count,
 * 280001, is answered by NewsRequests with the announcements.)
 */
public final class HomeRequests implements Requests {

    @Override
    public String answer(StandInServer server, Wire req, StandInServer.Session session) {
        String key = req.to() + "/" + req.type() + "/" + req.action();
        if (!key.equals("S2011/2011/11") && !key.equals("S2011/2011/23")
                && !key.equals("S2011/2011/24")) {
            return null;
        }
        if (session == null) {
            return req.reply(StandInServer.CODE_SESSION_EXPIRED, StandInServer.MSG_SESSION_EXPIRED, null, false);
        }
        StandInData data = server.data();
        synchronized (data) {
            switch (req.action()) {
            case "11":
                return banners(server, req, session);
            case "23":
                return saveLayout(req, session, data.section("homeLayouts"));
            default:
                JsonObject info = new JsonObject();
                JsonObject stored = layout(session, data.section("homeLayouts"));
                info.add("homePage", stored == null ? new JsonArray() : stored.get("homePage"));
                return req.reply(StandInServer.CODE_OK, "", info, false);
            }
        }
    }

    private static String banners(StandInServer server, Wire req, StandInServer.Session session) {
        JsonArray list = new JsonArray();
        if ("cfg".equals(req.field("catalog")) && "banner".equals(req.field("name"))) {
            for (JsonElement e : server.data().section("banners")) {
                JsonObject b = e.getAsJsonObject();
                if (b.has("companyId") && !str(b, "companyId").equals(session.companyId)) {
                    continue;
                }
                String image = str(b, "image");
                JsonObject o = new JsonObject();
                o.addProperty("url", image.startsWith("/") ? server.url() + image : image);
                o.addProperty("location", str(b, "location"));
                o.addProperty("type", str(b, "type"));
                o.addProperty("name", str(b, "name"));
                o.addProperty("version", str(b, "version"));
                list.add(o);
            }
        }
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    private static String saveLayout(Wire req, StandInServer.Session session, JsonArray layouts) {
        JsonObject stored = layout(session, layouts);
        if (stored == null) {
            stored = new JsonObject();
            stored.addProperty("userId", session.userId);
            stored.addProperty("companyId", session.companyId);
            layouts.add(stored);
        }
        JsonArray page = new JsonArray();
        JsonElement sent = req.content.get("homePage");
        for (JsonElement e : sent != null && sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray()) {
            JsonObject in = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("appNo", str(in, "appNo"));
            o.addProperty("sortIndex", str(in, "sortIndex"));
            o.addProperty("isShow", str(in, "isShow"));
            page.add(o);
        }
        stored.add("homePage", page);
        return req.reply(StandInServer.CODE_OK, "", null, false);
    }

    /** The stored layout of the session's user in the session's company, or null. */
    private static JsonObject layout(StandInServer.Session session, JsonArray layouts) {
        for (JsonElement e : layouts) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "userId").equals(session.userId) && str(o, "companyId").equals(session.companyId)) {
                return o;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
