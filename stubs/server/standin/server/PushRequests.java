// Stand-in for the app's server (not the real one): the push packets that the long poll carries
// when the data changes.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Packets "[{head}]\t[{body}]\t" queued with {@link StandInServer#push} for the long poll:
 * <ul>
 * <li>a new announcement: 1004 / action 14, [{"id", "title", "op":"0", "time"}], to the other
 * members of its company;</li>
 * <li>a new task: 1004 / action 31, [{"id", "title", "endTime", "createTime", "op":"0"}], to its
 * executors but the creator;</li>
 * <li>a login from another device: 2001, resultcode 200112, to the user's sessions on other
 * devices (each once).</li>
 * </ul>
 * 召集 sends its own (TogetherRequests). The area answers no request of its own.
 */
public final class PushRequests implements Requests {

    static final int CODE_LOGGED_IN_ELSEWHERE = 200112;
    static final String MSG_LOGGED_IN_ELSEWHERE = "您的账号已在其他设备登录，请重新登录";

    /** Per server: the live sessions' {userId, imei}, by session id. */
    private static final Map<StandInServer, Map<String, String[]>> DEVICES = new WeakHashMap<StandInServer, Map<String, String[]>>();

    @Override
    public String answer(StandInServer server, Wire req, StandInServer.Session session) {
        return null;
    }

    /** After a login (200001): the user's sessions on other devices are forced offline. */
    static void loggedIn(StandInServer server, String sessionId, String userId, String imei) {
        synchronized (DEVICES) {
            Map<String, String[]> devices = DEVICES.get(server);
            if (devices == null) {
                devices = new LinkedHashMap<String, String[]>();
                DEVICES.put(server, devices);
            }
            for (Iterator<Map.Entry<String, String[]>> it = devices.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, String[]> e = it.next();
                if (e.getValue()[0].equals(userId) && !e.getValue()[1].equals(imei)) {
                    if (server.userOf(e.getKey()) != null) {
                        JsonObject body = new JsonObject();
                        body.addProperty("encode", "1");
                        body.addProperty("action", "1");
                        body.addProperty("resultcode", String.valueOf(CODE_LOGGED_IN_ELSEWHERE));
                        body.addProperty("msg", Wire.b64(MSG_LOGGED_IN_ELSEWHERE));
                        body.addProperty("content", "");
                        server.push(e.getKey(), packet("S2001", userId, "2001", body));
                    }
                    it.remove();
                }
            }
            devices.put(sessionId, new String[] { userId, imei });
        }
    }

    /**
     * The hook of a request that may add records to a section of the data: pushes the records
     * from index before on (none when the request was refused) and passes the reply on.
     */
    static String added(StandInServer server, StandInServer.Session s, String section, int before, String reply) {
        StandInData data = server.data();
        JsonArray records = data.section(section);
        for (int i = before; i < records.size(); i++) {
            JsonObject r = records.get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("id", str(r, "id"));
            item.addProperty("title", str(r, "title"));
            item.addProperty("op", "0");
            if ("announcements".equals(section)) {
                item.addProperty("time", str(r, "createTime"));
                synchronized (data) {
                    for (StandInData.User u : data.usersById.values()) {
                        if (!u.id.equals(s.userId) && member(u, str(r, "companyId"))) {
                            push(server, u.id, "S2011", "14", item);
                        }
                    }
                }
            } else if ("newTasks".equals(section)) {
                item.addProperty("endTime", str(r, "endTime"));
                item.addProperty("createTime", str(r, "createTime"));
                for (JsonElement to : r.getAsJsonArray("toUserIds")) {
                    if (!to.getAsString().equals(s.userId)) {
                        push(server, to.getAsString(), "S2008", "31", item);
                    }
                }
            }
        }
        return reply;
    }

    /** 1004 / action: content [item], Base64. */
    private static void push(StandInServer server, String userId, String from, String action, JsonObject item) {
        JsonArray content = new JsonArray();
        content.add(item);
        JsonObject body = new JsonObject();
        body.addProperty("encode", "1");
        body.addProperty("action", action);
        body.addProperty("content", Wire.b64(content.toString()));
        server.push(userId, packet(from, userId, "1004", body));
    }

    private static String packet(String from, String userId, String type, JsonObject body) {
        JsonObject head = new JsonObject();
        head.addProperty("from", from);
        head.addProperty("to", "U" + userId + "@" + StandInServer.ACCESS_SERVER_NAME);
        head.addProperty("type", type);
        head.addProperty("seq", UUID.randomUUID().toString().replace("-", ""));
        head.addProperty("time", String.valueOf(System.currentTimeMillis()));
        return "[" + Wire.ascii(head.toString()) + "]\t[" + Wire.ascii(body.toString()) + "]\t";
    }

    private static boolean member(StandInData.User u, String companyId) {
        for (StandInData.Membership m : u.companies) {
            if (m.companyId.equals(companyId)) {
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
