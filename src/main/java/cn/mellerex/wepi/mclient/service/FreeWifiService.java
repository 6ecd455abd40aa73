/*
 * Dispatches free Wi-Fi operations and builds the requests that drive them. init registers a
 * function class for each rule number. Most static builders read the connected Wi-Fi, fill a
 * Request with ssid, mobile, ip and mac extends through createBaseRequest, and then set a service
 * code whose trailing digits equal a registered rule number. The smart login builder adds auth
 * URLs and a password on top of an online request, while the institute search builder reads no
 * connection data and carries only the two URLs.
 */
package cn.mellerex.wepi.mclient.service;

import android.net.wifi.WifiInfo;

import cn.mellerex.wepi.mclient.framework.service.FunctionDispatcher;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.model.vo.WifiAuthResult;
import cn.mellerex.wepi.mclient.service.functions.FreeWifiAuthFun;
import cn.mellerex.wepi.mclient.service.functions.FreeWifiDetectAccess;
import cn.mellerex.wepi.mclient.service.functions.FreeWifiLoggerFun;
import cn.mellerex.wepi.mclient.service.functions.FreeWifiOfflineFun;
import cn.mellerex.wepi.mclient.service.functions.FreeWifiOnlineFun;
import cn.mellerex.wepi.mclient.service.functions.FreeWifiSmartLoginFun;
import cn.mellerex.wepi.mclient.service.functions.SearchInsitituteWifiLoginFun;
import cn.mellerex.wepi.mclient.service.functions.WifiSsidFetch;
import cn.mellerex.wepi.mclient.utils.NetworkUtilities;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.Map;

/**
 * FreeWifiService<br>
 * 
 * 所有请求均为宿主网络
 * 
 */
public class FreeWifiService extends FunctionDispatcher implements SpecialService
{
    public static final int RESULT_CODE_LOGIN_SUCCESS = 0;// 登录成功
    public static final int RESULT_CODE_LOGIN_DENIED = 200119;// 无法登录
    public static final int RESULT_CODE_LOGIN_SMART = 200124;// 需要进行认证
    public static final int RESULT_CODE_LOGIN_COMMON = 200125; // 提供具体信息，用于二次登录
    public static final int RESULT_CODE_SEARCH_INSTITUTE = 200127;// 搜索获取到机构wifi的认证信息

    /**
     * Two numbers can share a class: 1 and 30 both go to the online function, and 29 and 99 both
     * go to the institute search login.
     */
    @Override
    public void init(Map<String, String> properties)
    {
        setRule(1, FreeWifiOnlineFun.class);
        setRule(30, FreeWifiOnlineFun.class);
        setRule(2, FreeWifiOfflineFun.class);
        setRule(3, FreeWifiAuthFun.class);
        setRule(4, FreeWifiDetectAccess.class);
        setRule(25, WifiSsidFetch.class);
        setRule(26, FreeWifiSmartLoginFun.class);
        setRule(29, SearchInsitituteWifiLoginFun.class);
        setRule(99, SearchInsitituteWifiLoginFun.class);
        setRule(7, FreeWifiLoggerFun.class);
    }

    /**
     * 连接在线
     * 
     * @param account 要使用免费接入的号码
     * @return Request 免费接入的请求
     */
    public static Request buildWifiOnlineRequest(String account) throws IllegalStateException
    {

        // Step 01:获取宿主网络
        final WifiInfo connInf = NetworkUtilities.queryConnectedWifiInfo();

        Request request = createBaseRequest(account, connInf);

        // The trailing 01 matches rule 1, which init registers for the online function.
        request.setServiceCode(540001);

        return request;
    }

    /**
     * 连接在线
     * 
     * @param account 要使用免费接入的号码
     * @return Request 免费接入的请求
     */
    public static Request buildWifiOnlineRequest2(String account) throws IllegalStateException
    {

        // Step 01:获取宿主网络
        final WifiInfo connInf = NetworkUtilities.queryConnectedWifiInfo();

        Request request = createBaseRequest(account, connInf);

        // Identical to buildWifiOnlineRequest except for code 540030, whose rule 30 maps to the
        // same online function class.
        request.setServiceCode(540030);

        return request;
    }

    /**
     * 构造一个初始请求，会附带如下属性<br>
     * extend: ssid -> 宿主wifi名称，去掉引号的字符串<br>
     * extend: mobile -> 验证身份的手机号码<br>
     * extend: ip -> 宿主IP字符串<br>
     * extend: mac -> 宿主mac，已经去掉:符号并且转换为大写形式的字符串形式<br>
     * 
     * @param mobile 关联使用的手机号码
     * @param connInf 宿主网络的信息
     * @return
     */
    private static Request createBaseRequest(String mobile, WifiInfo connInf)
    {
        Request request = new Request();
        // A second query supplies the BSSID used for mac, so mac falls back to an empty string
        // when this lookup returns null, independently of connInf.
        final WifiInfo wifiInfo = NetworkUtilities.queryConnectedWifiInfo();

        // Step 02:生成各附加项
        String ipStr = NetworkUtilities.parseIp(connInf.getIpAddress());
        String pureSSID = "";
        if (connInf.getSSID() != null)
        {
            // Strips any run of leading or trailing double or single quotes, since Android wraps
            // SSIDs in double quotes; for example, "Office" with its quotes becomes Office.
            pureSSID = connInf.getSSID().replaceAll("(^\"+)|(\"+$)|(^'+)|('+$)", "");
        }
        // Removes colons and upper-cases the BSSID, so aa:bb:cc:dd:ee:ff becomes AABBCCDDEEFF;
        // optValue is given an empty default for the BSSID.
        String mac = wifiInfo != null ? StringUtils.optValue(wifiInfo.getBSSID(), "").replaceAll(":+", "").toUpperCase() : "";

        // Step 03:处理请求
        request.setExtend("ssid", pureSSID);
        request.setExtend("mobile", mobile);
        request.setExtend("ip", ipStr);
        request.setExtend("mac", mac);
        return request;
    }

    /**
     * 断开Wifi请求
     * 
     * @return Request 断开免费接入的请求
     */
    public static Request buildWifiOfflineRequest(String account)
    {
        final WifiInfo connInf = NetworkUtilities.queryConnectedWifiInfo();
        Request request = createBaseRequest(account, connInf);
        // 540002 lines up with rule 2, the offline function.
        request.setServiceCode(540002);

        return request;

    }

    /**
     * 创建智能接入请求
     * 
     * @param account 免接入号
     * @return
     */
    public static Request buildSmartWifiRequest(String account, String password, WifiAuthResult wifiAuthResult)
    {
        // Starting from a full online request means ssid, mobile, ip and mac are present; its
        // 540001 code is then replaced by 540026. wifiAuthResult must not be null here.
        Request request = buildWifiOnlineRequest(account);
        request.setExtend("registerUrl", wifiAuthResult.registerUrl);
        request.setExtend("loginUrl", wifiAuthResult.loginUrl);
        request.setExtend("password", password);
        request.setServiceCode(540026);
        return request;
    }

    public static Request buildSearchInsitituteWifiLoginRequest(WifiAuthResult wifiAuthResult)
    {
        // A null auth result yields no request instead of an exception.
        if(wifiAuthResult == null) {
            return null;
        }
    	
        // No connection data is read here, and null URLs are sent as empty strings so both extend
        // keys are always present.
        Request request = new Request();
        request.setExtend("registerUrl", wifiAuthResult.registerUrl == null? "" : wifiAuthResult.registerUrl);
        request.setExtend("loginUrl", wifiAuthResult.loginUrl == null? "": wifiAuthResult.loginUrl);
        request.setServiceCode(540099);
        return request;
    }

    /**
     * 创建一个请求实例
     * 
     * @param account
     * @return
     */
    public static Request buildWifiLoggerRequest(String account)
    {
        final WifiInfo connInf = NetworkUtilities.queryConnectedWifiInfo();
        Request request = createBaseRequest(account, connInf);
        // Code 540007 lines up with rule 7, the logger function.
        request.setServiceCode(540007);

        return request;
    }
}
