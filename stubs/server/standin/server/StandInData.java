// Stand-in for the app's server (not the real one): its companies, departments and users, read
// from one JSON data file, plus the tourist accounts it hands out while running.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Seed data. Layout of the file:
 * <pre>
 * {"companies": [{"id", "name", "nickname", "status", "contactsUpdateTime", "shareCompany", "tourist",
 *                 "departments": [{"id", "name", "parentId"}]}],
 *  "users": [{"id", "mobile", "password" (plain), "realName", "sex",
 *             "companies": [{"companyId", "departmentId", "manager"}]}]}
 * </pre>
 * The company id is also the id of its root department (parentId of the top departments).
 */
final class StandInData {

    static final class Company {
        String id;
        String name;
        String nickname;
        String status;
        String contactsUpdateTime;
        String shareCompany;
        boolean tourist;
        final List<String[]> departments = new ArrayList<String[]>(); // {id, name, parentId}
    }

    static final class Membership {
        String companyId;
        String departmentId;
        boolean manager;
    }

    static final class User {
        String id;
        String mobile;
        String password;
        /** md5 of the password when only that is known (registration, new password), else null. */
        String passwordMd5;
        String realName;
        int sex;
        final List<Membership> companies = new ArrayList<Membership>();
    }

    final Map<String, Company> companies = new LinkedHashMap<String, Company>();
    final Map<String, User> usersByMobile = new LinkedHashMap<String, User>();
    final Map<String, User> usersById = new HashMap<String, User>();
    /** Tourist account (mobile) already handed to a device (imei). */
    private final Map<String, String> touristByImei = new HashMap<String, String>();
    private int touristCount;
    private final SecureRandom random = new SecureRandom();

    /** The whole data file: each area's requests keep their own data under a top-level key. */
    private JsonObject root;

    /** The data file's top-level array under name (an empty one, added, when absent). */
    synchronized JsonArray section(String name) {
        if (!root.has(name)) {
            root.add(name, new JsonArray());
        }
        return root.getAsJsonArray(name);
    }

    static StandInData load(String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        JsonObject root = new JsonParser().parse(text).getAsJsonObject();
        StandInData data = new StandInData();
        data.root = root;
        for (JsonElement ce : array(root, "companies")) {
            JsonObject o = ce.getAsJsonObject();
            Company c = new Company();
            c.id = str(o, "id", "");
            c.name = str(o, "name", "");
            c.nickname = str(o, "nickname", c.name);
            c.status = str(o, "status", "1");
            c.contactsUpdateTime = str(o, "contactsUpdateTime", "0");
            c.shareCompany = str(o, "shareCompany", "0");
            c.tourist = o.has("tourist") && o.get("tourist").getAsBoolean();
            for (JsonElement de : array(o, "departments")) {
                JsonObject d = de.getAsJsonObject();
                c.departments.add(new String[] { str(d, "id", ""), str(d, "name", ""), str(d, "parentId", c.id) });
            }
            data.companies.put(c.id, c);
        }
        for (JsonElement ue : array(root, "users")) {
            JsonObject o = ue.getAsJsonObject();
            User u = new User();
            u.id = str(o, "id", "");
            u.mobile = str(o, "mobile", "");
            u.password = str(o, "password", "");
            u.realName = str(o, "realName", "");
            u.sex = o.has("sex") ? o.get("sex").getAsInt() : 0;
            for (JsonElement me : array(o, "companies")) {
                JsonObject m = me.getAsJsonObject();
                Membership ms = new Membership();
                ms.companyId = str(m, "companyId", "");
                ms.departmentId = str(m, "departmentId", ms.companyId);
                ms.manager = m.has("manager") && m.get("manager").getAsBoolean();
                u.companies.add(ms);
            }
            data.usersByMobile.put(u.mobile, u);
            data.usersById.put(u.id, u);
        }
        return data;
    }

    /** The user whose mobile is given and whose md5(password) is pwdMd5, else null. */
    synchronized User check(String mobile, String pwdMd5) {
        User u = usersByMobile.get(mobile);
        if (u == null || !(u.passwordMd5 != null ? u.passwordMd5 : Wire.md5(u.password)).equalsIgnoreCase(pwdMd5)) {
            return null;
        }
        return u;
    }

    /** A new password (its md5) for the user. */
    synchronized void setPasswordMd5(User u, String md5) {
        u.passwordMd5 = md5;
    }

    synchronized User user(String userId) {
        return usersById.get(userId);
    }

    /** Members of a company. */
    synchronized int userCount(String companyId) {
        int n = 0;
        for (User u : usersById.values()) {
            for (Membership m : u.companies) {
                if (m.companyId.equals(companyId)) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    /**
     * A tourist account in the tourist company (the same one again for the same device), with a
     * generated password; null when the data has no tourist company.
     */
    synchronized User tourist(String imei) {
        Company tc = null;
        for (Company c : companies.values()) {
            if (c.tourist) {
                tc = c;
                break;
            }
        }
        if (tc == null) {
            return null;
        }
        if (!imei.isEmpty() && touristByImei.containsKey(imei)) {
            return usersByMobile.get(touristByImei.get(imei));
        }
        String mobile;
        do {
            touristCount++;
            mobile = String.format("199%08d", touristCount);
        } while (usersByMobile.containsKey(mobile));
        User u = new User();
        u.id = "T" + mobile;
        u.mobile = mobile;
        u.password = String.format("%06d", random.nextInt(1000000));
        u.realName = "游客" + touristCount;
        Membership m = new Membership();
        m.companyId = tc.id;
        m.departmentId = tc.departments.isEmpty() ? tc.id : tc.departments.get(0)[0];
        u.companies.add(m);
        usersByMobile.put(u.mobile, u);
        usersById.put(u.id, u);
        if (!imei.isEmpty()) {
            touristByImei.put(imei, mobile);
        }
        return u;
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonArray(name) : new JsonArray();
    }

    private static String str(JsonObject o, String name, String def) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : def;
    }
}
