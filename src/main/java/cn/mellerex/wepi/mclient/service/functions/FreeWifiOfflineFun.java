/*
 * Logs the user out of free Wi-Fi: it first resets the stored login and shown times for the
 * current user, then posts the logout request with code "22" and returns the response as is.
 */
package cn.mellerex.wepi.mclient.service.functions;

import android.util.Log;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

/**
 * freeWifiOffline
 */
public class FreeWifiOfflineFun implements Function {

    private static final String TAG = "FreeWifiService";

    @Override
    public void init(Map<String, String> params) {
    }

    /**
     * 进行各Api的请求处理
     *
     * @param request 请求参数
     * @return response
     */
    @Override
    public Response execute(Request request) {

        resetLogoutState();
        NetworkServiceHelper helper = new NetworkServiceHelper(
                "2001",
                "S2001",
                "22"
        );
        // With a null result type, the response comes back without a parsed result object; the
        // stored times are already reset even if this call fails.
        Response response = helper.doLoginPost(request, null);
        Log.d(TAG, "免费wifi已注销登录");
        return response;
    }

    /**
     * 重置免费wifi的登录时间和展示时间
     */
    private void resetLogoutState() {

        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance().getApplicationContext());
        if (sp != null) {
            String userId = sp.getString(SPConfig.LOG_USER_ID, "");
            // -1 is also the default FreeWifiOnlineFun reads, and it acts on a stored login time
            // only when that time is above 0.
            sp.setLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", -1L);
            sp.setLongByUserId(userId, "FREE_WIFI_SHOWN_TIME", -1L);
        }
    }
}
