// Stand-in for the app's server (not the real one): registration, password reset, SMS codes and
// the check of a new device at login.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Login-URL requests of S2001/2001: 1 send an SMS code (220001), 2 check it (220002; with "os" it
 * also proves the device "code"), 3 register (210001), 4 new password (230002), 7 is the phone
 * registered (210002), 19 colleagues to pick (200019), 20 the picked colleagues (200020).
 * <p>
 * Data section "loginDevices": [{"mobile", "imei", "model"}], the devices each user has logged in
 * from. A user's first login records its device; a later one from another device is refused with
 * 200118 (200122 when the user has no company) until the device is proven by an SMS code or by
 * three colleagues. Registration and a new password need the phone's SMS code checked first.
 */
public final class AccountRequests implements Requests {

    static final int CODE_REGISTERED = 200106;
    static final String MSG_REGISTERED = "该手机号已注册";
    static final int CODE_NOT_REGISTERED = 200107;
    static final String MSG_NOT_REGISTERED = "该手机号尚未注册";
    static final int CODE_WRONG_SMS_CODE = 200108;
    static final String MSG_WRONG_SMS_CODE = "验证码错误，请重新输入";
    static final int CODE_NOT_VERIFIED = 200109;
    static final String MSG_NOT_VERIFIED = "请先获取并填写短信验证码";
    static final int CODE_NEW_DEVICE = 200118;
    static final int CODE_NEW_DEVICE_NO_COMPANY = 200122;
    static final String MSG_NEW_DEVICE = "首次在此设备登录，请先验证身份";
    static final int CODE_WRONG_COLLEAGUES = 200120;
    static final String MSG_WRONG_COLLEAGUES = "所选同事有误";

    /** Colleagues to pick to prove a device (the client's limit). */
    private static final int COLLEAGUES = 3;
    private static final String DEVICES = "loginDevices";

    /** The code last texted to each phone, until it is checked. */
    private final Map<String, String> codes = new HashMap<String, String>();
    /** Phones whose code was checked, until a registration or new password uses it. */
    private final Set<String> verified = new HashSet<String>();
    private final SecureRandom random = new SecureRandom();

    @Override
    public String answer(StandInServer server, Wire req, StandInServer.Session session) {
        if (!"S2001".equals(req.to()) || !"2001".equals(req.type())) {
            return null;
        }
        StandInData data = server.data();
        String mobile = req.field("mobile");
        switch (req.action()) {
        case "1":
            return sendCode(req, mobile);
        case "2":
            return checkCode(data, req, mobile);
        case "3":
            return register(data, req, mobile);
        case "4":
            return newPassword(data, req, mobile);
        case "7":
            return registered(data, mobile) != null ? req.reply(CODE_REGISTERED, MSG_REGISTERED, null, false)
                    : req.reply(CODE_NOT_REGISTERED, MSG_NOT_REGISTERED, null, false);
        case "19":
            return colleagues(data, req, mobile);
        case "20":
            return pickedColleagues(data, req, mobile);
        default:
            return null;
        }
    }

    /**
     * Called by the login (200001) once the password is right: null when the user may log in from
     * the request's device ("imei"), else the refusal. A user's first device is recorded.
     */
    static String deviceRefusal(StandInServer server, Wire req, StandInData.User u) {
        StandInData data = server.data();
        synchronized (data) {
            boolean known = false;
            for (JsonElement e : data.section(DEVICES)) {
                JsonObject d = e.getAsJsonObject();
                if (d.get("mobile").getAsString().equals(u.mobile)) {
                    if (d.get("imei").getAsString().equals(req.field("imei"))) {
                        return null;
                    }
                    known = true;
                }
            }
            if (!known) {
                addDevice(data, u.mobile, req.field("imei"), req.field("model"));
                return null;
            }
            int code = u.companies.isEmpty() ? CODE_NEW_DEVICE_NO_COMPANY : CODE_NEW_DEVICE;
            return req.reply(code, MSG_NEW_DEVICE, null, true);
        }
    }

    /** 220001: a new six-digit code, texted to the phone. */
    private String sendCode(Wire req, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (this) {
            codes.put(mobile, code);
        }
        Sms.send(mobile, "【微派】您的验证码是" + code + "，请勿告诉他人。");
        return req.reply(StandInServer.CODE_OK, "", null, true);
    }

    /** 220002: authCode = md5 of the code last texted to the phone; a code is good once. */
    private String checkCode(StandInData data, Wire req, String mobile) {
        synchronized (this) {
            String code = codes.get(mobile);
            if (code == null || !Wire.md5(code).equalsIgnoreCase(req.field("authCode"))) {
                return req.reply(CODE_WRONG_SMS_CODE, MSG_WRONG_SMS_CODE, null, true);
            }
            codes.remove(mobile);
            verified.add(mobile);
        }
        if (req.content.has("os")) { // the device check's form: the code proves this device
            if (registered(data, mobile) == null) {
                return req.reply(CODE_NOT_REGISTERED, MSG_NOT_REGISTERED, null, true);
            }
            addDevice(data, mobile, req.field("code"), req.field("model"));
        }
        return req.reply(StandInServer.CODE_OK, "", null, true);
    }

    /** 210001: mobile, pwd (md5), nickName; the phone must be new and its code checked. */
    private String register(StandInData data, Wire req, String mobile) {
        synchronized (data) {
            if (registered(data, mobile) != null) {
                return req.reply(CODE_REGISTERED, MSG_REGISTERED, null, true);
            }
            if (!useVerified(mobile)) {
                return req.reply(CODE_NOT_VERIFIED, MSG_NOT_VERIFIED, null, true);
            }
            StandInData.User u = new StandInData.User();
            u.id = mobile + "01";
            u.mobile = mobile;
            u.password = "";
            u.passwordMd5 = req.field("pwd");
            u.realName = req.field("nickName").isEmpty() ? mobile : req.field("nickName");
            data.usersByMobile.put(u.mobile, u);
            data.usersById.put(u.id, u);
        }
        return req.reply(StandInServer.CODE_OK, "", null, true);
    }

    /** 230002: mobile, pwd (md5 of the new password); the phone's code must be checked. */
    private String newPassword(StandInData data, Wire req, String mobile) {
        synchronized (data) {
            StandInData.User u = registered(data, mobile);
            if (u == null) {
                return req.reply(CODE_NOT_REGISTERED, MSG_NOT_REGISTERED, null, true);
            }
            if (!useVerified(mobile)) {
                return req.reply(CODE_NOT_VERIFIED, MSG_NOT_VERIFIED, null, true);
            }
            u.passwordMd5 = req.field("pwd");
        }
        return req.reply(StandInServer.CODE_OK, "", null, true);
    }

    /** 200019: the members of the user's companies, as {userId, realname, logo}. */
    private String colleagues(StandInData data, Wire req, String mobile) {
        JsonArray list = new JsonArray();
        synchronized (data) {
            StandInData.User u = registered(data, mobile);
            if (u == null) {
                return req.reply(CODE_NOT_REGISTERED, MSG_NOT_REGISTERED, null, false);
            }
            for (StandInData.User c : colleaguesOf(data, u)) {
                JsonObject o = new JsonObject();
                o.addProperty("userId", c.id);
                o.addProperty("realname", c.realName);
                o.addProperty("logo", "");
                list.add(o);
            }
        }
        return req.reply(StandInServer.CODE_OK, "", list, false);
    }

    /** 200020: colleagueUserList (three colleagues' ids), code (the device), model. */
    private String pickedColleagues(StandInData data, Wire req, String mobile) {
        synchronized (data) {
            StandInData.User u = registered(data, mobile);
            if (u == null) {
                return req.reply(CODE_NOT_REGISTERED, MSG_NOT_REGISTERED, null, false);
            }
            Set<String> picked = new HashSet<String>();
            if (req.content.has("colleagueUserList")) {
                for (JsonElement e : req.content.getAsJsonArray("colleagueUserList")) {
                    picked.add(e.getAsString());
                }
            }
            Set<String> known = new HashSet<String>();
            for (StandInData.User c : colleaguesOf(data, u)) {
                known.add(c.id);
            }
            if (picked.size() < COLLEAGUES || !known.containsAll(picked)) {
                return req.reply(CODE_WRONG_COLLEAGUES, MSG_WRONG_COLLEAGUES, null, false);
            }
            addDevice(data, mobile, req.field("code"), req.field("model"));
        }
        return req.reply(StandInServer.CODE_OK, "", null, false);
    }

    private static StandInData.User registered(StandInData data, String mobile) {
        synchronized (data) {
            return data.usersByMobile.get(mobile);
        }
    }

    private static Set<StandInData.User> colleaguesOf(StandInData data, StandInData.User u) {
        Set<StandInData.User> found = new LinkedHashSet<StandInData.User>();
        for (StandInData.User other : data.usersByMobile.values()) {
            for (StandInData.Membership m : other.companies) {
                for (StandInData.Membership mine : u.companies) {
                    if (other != u && m.companyId.equals(mine.companyId)) {
                        found.add(other);
                    }
                }
            }
        }
        return found;
    }

    private static void addDevice(StandInData data, String mobile, String imei, String model) {
        JsonObject d = new JsonObject();
        d.addProperty("mobile", mobile);
        d.addProperty("imei", imei);
        d.addProperty("model", model);
        synchronized (data) {
            data.section(DEVICES).add(d);
        }
    }

    private synchronized boolean useVerified(String mobile) {
        return verified.remove(mobile);
    }
}
