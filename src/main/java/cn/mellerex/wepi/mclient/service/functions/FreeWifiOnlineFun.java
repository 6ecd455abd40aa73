/*
 * Logs in to free Wi-Fi, or answers locally when a stored login qualifies. Function number 30
 * selects action "30", and any other number selects "21". Unless the request forces login, a
 * stored login more than one hour old yields a local response with result code 0; otherwise the
 * login request is posted, and results 200124 and 200125 are logged.
 */
package cn.mellerex.wepi.mclient.service.functions;

import android.util.Log;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.WifiAuthResult;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

/**
 * freeWifiOnline
 */
public class FreeWifiOnlineFun implements Function {

    /**
     * LOGIN_FORCE is looked for in the request's extends; LOGIN_ALREALY is set to "true" on the
     * local response.
     */
    public static final String LOGIN_FORCE = "FORCE_LOGIN";
    public static final String LOGIN_ALREALY = "ALREALY_LOGIN";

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


        String nowAction = "";
        if (request.getFunctionNumber() == 30) {
            nowAction = "30";
        } else {
            nowAction = "21";
        }

        NetworkServiceHelper helper = new NetworkServiceHelper(
                "2001",
                "S2001",
                nowAction
        );

        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance().getApplicationContext());
        String userId = sp.getString(SPConfig.LOG_USER_ID, "");
        long lastLoginTime = sp.getLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", -1L);

        boolean isVailLogin = false;
        // A missing time reads as -1 and never qualifies. Example: a stored 1,000 ms with now at
        // 3,601,001 ms gives 3,600,001 ms, above 3,600,000 (one hour), so isVailLogin is true.
        if (lastLoginTime > 0 && (System.currentTimeMillis() - lastLoginTime) > 3600000L) {
            isVailLogin = true;
        }


        Response response = null;
        // A null extend, or one containing LOGIN_FORCE, always goes to the network.
        if (request.getExtend() != null && !request.getExtend().contains(LOGIN_FORCE) && isVailLogin) {
            response = new Response();
            response.setResultCode(0);
            response.setExtend(LOGIN_ALREALY, Boolean.TRUE.toString());
        } else {
            response = helper.doLoginPost(request, WifiAuthResult.class, true);
            if (response != null && response.getResultCode() == 200124) {
                // Code 200124 carries a WifiAuthResult whose register and login URLs are logged.
                WifiAuthResult wifiAuthResult = (WifiAuthResult) response.getResult();
                Log.d(TAG, String.format("免费wifi获取智能wifi登录地址：%s, %s", wifiAuthResult.registerUrl, wifiAuthResult.loginUrl));
            }

            if (response != null && response.getResultCode() == 200125) {
                WifiAuthResult wifiAuthResult = (WifiAuthResult) response.getResult();
                Log.d(TAG, "公共wifi已获取登陆密码");
            }

            Log.d(TAG, "免费wifi已请求登录");
        }

        return response;
    }

    /**
     * 模拟请求的数据
     * 主要包括【ip】,【ssid】,【mobile】
     */
    private void mockRequestOverride(Request request) {
        request.setExtend("ip", "172.16.6.224");
        request.setExtend("ssid", "wepi2");
        request.setExtend("mobile", "13900001111");
    }
}
