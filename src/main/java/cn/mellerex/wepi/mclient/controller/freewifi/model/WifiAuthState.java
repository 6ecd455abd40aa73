/*
 * Holds the outcome of a Wi-Fi authorization check, either copied from a server result or set
 * directly with an auth flag and an optional message; every constructor starts the state as valid
 * and free.
 */
package cn.mellerex.wepi.mclient.controller.freewifi.model;

import cn.mellerex.wepi.mclient.model.vo.WifiAuthResult;

/**
 * @descript wifi鉴权结果
 */
public class WifiAuthState {
    public boolean isValid;//该账号是否有效
    public boolean isFreeCustomer;//是否免费用户
    public boolean isTrial;//是否免费试用
    public boolean isAuth;//是否鉴权成功
    public String message;//错误信息
    public long validTime;//有效期
    public int wifiType;
    public int WIFI_GOV = 0;
    public int WIFI_SMART = 1;
    public int WIFI_PUB = 2;

    public int WIFI_CITY = 3;
    public int WIFI_WCL = 4;

    public WifiAuthState() {
        isValid = true;
        isFreeCustomer = true;
    }

    /**
     * With a null result the state stays valid and free, but isAuth is false and wifiType is 0;
     * otherwise isAuth is true only when the account is valid and no payment is needed.
     */
    public WifiAuthState(WifiAuthResult result) {
        isValid = true;
        isFreeCustomer = true;
        if (result != null) {
            isValid = result.isValid();
            isFreeCustomer = !result.isNeededPay();
            validTime = result.validTime;
        }
        isTrial = (result != null && result.isTrial());
        isAuth = !(result == null || result.isNeededPay() || !result.isValid());
        wifiType = result != null ? result.wifiType : 0;
    }

    public WifiAuthState(boolean isAuth) {
        isValid = true;
        isFreeCustomer = true;
        this.isAuth = isAuth;
    }

    public WifiAuthState(boolean isAuth, String message) {
        isValid = true;
        isFreeCustomer = true;
        this.isAuth = isAuth;
        this.message = message;
    }


    /**
     * True only when wifiType equals 4, the WIFI_WCL value.
     */
    public boolean isWCL() {
        return WIFI_WCL == wifiType;
    }
}
