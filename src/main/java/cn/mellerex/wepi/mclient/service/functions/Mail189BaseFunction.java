/*
 * Loads stored account credentials and keeps a Mail189 access token current, then posts requests
 * through one shared Mail189NetwordHelper. execute reads the phone, username and password from
 * shared preferences and asks for a token when the helper has none or it has expired.
 * doMail189Post retries once with a fresh token on result code 3, so subclasses must call execute
 * first to fill the credential fields that the retry uses.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.Mail189NetwordHelper;

import java.util.Map;

public class Mail189BaseFunction implements Function {
    /**
     * One helper per instance; the token check and every post go through it.
     */
    private Mail189NetwordHelper helper = new Mail189NetwordHelper();
    private BaseSharedPreferences sp;
    private String phone;
    private String username;
    private String pwd;

    private Mail189NetwordHelper.AccessToken accessToken;

    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        Mail189NetwordHelper.AccessToken accessToken = helper.getInstantiationAccessToken();

        sp = BaseSharedPreferences.getInstance(WepiApp.getApplication().getApplicationContext());
        // The logged-in phone keys the per-account entries, e.g. phone 123 reads
        // TIANYI_USERNAME_123 and TIANYI_PASS_123.
        phone = sp.getString("USER_NAME_KEY", null);
        username = sp.getString("TIANYI_USERNAME_" + phone, null);
        pwd = sp.getString("TIANYI_PASS_" + phone, null);
        if (accessToken == null) {
            helper.getToken(username, pwd);
        } else {
            String gendateStr = accessToken.getDate();
            long gendateLong = Long.parseLong(gendateStr);
            long expiresIn = Long.parseLong(accessToken.getExpiresIn());
            // The date is read as epoch milliseconds and expiresIn as seconds, so date 1,000,000
            // with expiresIn 3600 expires at 4,600,000 ms.
            if ((1000L * expiresIn + gendateLong) < System.currentTimeMillis()) {
                helper.getToken(username, pwd);
            }
        }
        return null;
    }

    public Response doMail189Post(String url, String intfaceName, Map<String, String> bodyParams, Class<? extends BaseModel> respCLass) {
        Response response = helper.doPost(url, intfaceName, bodyParams, respCLass);
        // result code 3: token rejected, fetch a new one and retry once
        if (response.getResultCode() == 3) {
            accessToken = helper.getToken(username, pwd);
            response = helper.doPost(url, intfaceName, bodyParams, respCLass);
        }
        return response;
    }
}
