/*
 * Answers connectivity and WiFi questions through ConnectivityManager and WifiManager, and builds
 * or edits WifiConfiguration objects for joining networks. Methods that take no Context reach
 * system services through the application context from WepiApp, so they need the application to
 * exist already. A missing service or a failure comes back as false, "", -1 or null rather than as
 * an exception. The free-WiFi check joins isWifiConnected, purifySSID and the SSID matcher from
 * SSIDConfiguratorImpl.
 */
package cn.mellerex.wepi.mclient.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.freewifi.util.SSIDConfiguratorImpl;

/**
 * 网络与WiFi工具类
 */
public class NetworkUtilities {

    /** 加密方式，与WifiLaunchController2中的取值一致 */
    private static final String SECURITY_WEP = "WEP";
    /**
     * CreateWifiInfo compares its type argument against these strings. Any other string, such as
     * "Open", builds an open network.
     */
    private static final String SECURITY_PSK = "PSK";
    private static final String SECURITY_EAP = "EAP";

    private static Context appContext() {
        return WepiApp.getApplication().getApplicationContext();
    }

    /**
     * Going through getApplicationContext ties the WifiManager to the application rather than to
     * whatever Context was passed in.
     */
    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * 当前是否已连接WiFi
     */
    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) appContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // This asks about the WiFi network itself rather than the active network. It can therefore
        // report true even when another network is the active one.
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * 当前WiFi连接信息（未连接时BSSID等为空值）
     */
    public static WifiInfo queryConnectedWifiInfo() {
        WifiManager wfm = wifiManager(appContext());
        return wfm == null ? null : wfm.getConnectionInfo();
    }

    /**
     * 是否已连接到免费WiFi（SSID在配置列表中或为Config.WIFI_SPEC_SSID）
     */
    public static boolean checkSpecWifiConnected(Context context) {
        // The SSID is compared only after a WiFi connection has been confirmed.
        if (!isWifiConnected()) {
            return false;
        }
        WifiManager wfm = wifiManager(context);
        if (wfm == null) {
            return false;
        }
        String ssid = purifySSID(wfm.getConnectionInfo());
        // The comparison uses the SSID with its quotes removed. The fixed constant is checked
        // before the configurator is asked.
        return Config.WIFI_SPEC_SSID.equals(ssid) || SSIDConfiguratorImpl.getInstance().match(ssid);
    }

    /**
     * 去掉SSID两端的引号
     */
    public static String purifySSID(WifiInfo info) {
        if (info == null || info.getSSID() == null) {
            return "";
        }
        // The regex removes every run of quotes at either end and keeps any quotes inside. For
        // example, "\"WePi\"" gives WePi, and a null WifiInfo or SSID gives "".
        return info.getSSID().replaceAll("(^\"+)|(\"+$)", "");
    }

    /**
     * WifiInfo中的int型IP转成"a.b.c.d"
     */
    public static String parseIp(int ip) {
        // The int holds the address lowest byte first. For example, 0x0100A8C0 gives 192.168.0.1.
        // The & 0xFF masks drop the sign bits that the signed shift copies in.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * 本机的IPv4地址（非回环），取不到时返回""
     */
    public static String queryLocalIpAddress() {
        try {
            // getNetworkInterfaces may return null when there are no interfaces, hence the null
            // check. The result is the first non-loopback IPv4 address in enumeration order, so
            // with several interfaces up, the address chosen depends on that order.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null
                    && en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> addrs = intf.getInetAddresses(); addrs.hasMoreElements(); ) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // ignore
        }
        // This line is also reached when enumeration throws a SocketException.
        return "";
    }

    /**
     * 生成WiFi配置
     *
     * @param type 加密方式："Open"、"WEP"、"PSK"、"EAP"
     */
    public static WifiConfiguration CreateWifiInfo(String ssid, String password, String type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and text keys wrapped in double quotes.
        config.SSID = "\"" + ssid + "\"";
        // All bitsets are cleared so that only the settings chosen below end up enabled.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        if (SECURITY_WEP.equals(type)) {
            // WEP: the key goes into slot 0, which is also set as the transmit key. Both open and
            // shared authentication are allowed, along with 40-bit and 104-bit WEP ciphers.
            config.hiddenSSID = true;
            config.wepKeys[0] = "\"" + password + "\"";
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else if (SECURITY_PSK.equals(type) || SECURITY_EAP.equals(type)) {
            // "EAP" is configured exactly like "PSK": a WPA/WPA2 pre-shared key with TKIP and CCMP
            // allowed for both group and pairwise ciphers.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.status = WifiConfiguration.Status.ENABLED;
        } else {
            // Any other type, including null, gives an open network with no key management.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /**
     * 更新已保存WiFi配置的密码（WPA/WPA2用preSharedKey，WEP用wepKeys[0]，开放网络不变）
     *
     * @return updateNetwork的结果（networkId，失败为-1）
     */
    public static int updateWifiConfiguration(WifiConfiguration config, String password) {
        if (config == null || password == null) {
            return -1;
        }
        // A network with WPA_PSK key management gets the new pre-shared key. Otherwise, a network
        // is treated as WEP when slot 0 already holds a key. A config that matches neither is
        // passed to updateNetwork unchanged.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            config.preSharedKey = "\"" + password + "\"";
        } else if (config.wepKeys[0] != null) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
        }
        WifiManager wfm = wifiManager(appContext());
        // Returns -1 when there is no WifiManager; otherwise returns what updateNetwork gives.
        return wfm == null ? -1 : wfm.updateNetwork(config);
    }
}
