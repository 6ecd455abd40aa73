/*
 * Reports Wi-Fi being turned on or off and connecting or disconnecting. Building it from a
 * WifiInfo marks Wi-Fi as both open and connected, and wifiType stays -1 unless the three-argument
 * constructor sets it.
 */
package cn.mellerex.wepi.mclient.controller.freewifi.model;

import android.net.wifi.WifiInfo;

/**
 * @description WiFi打开/关闭、连接/断开
 */
public class WifiStateChangedEvent {
    public boolean wifiOpened;
    public boolean wifiConnected;
    public WifiInfo wifiInfo;
    public static final int WIFI_TYPE_BNET = 0;
    public static final int WIFI_TYPE_SMART = 1;
    public static final int WIFI_TYPE_COMMON = 2;

    /**
     * -1 marks that no type was given; the WIFI_TYPE constants define the values 0 to 2.
     */
    public int wifiType = -1;

    public WifiStateChangedEvent(boolean wifiOpened, boolean wifiConnected) {
        this.wifiOpened = wifiOpened;
        this.wifiConnected = wifiConnected;
    }

    public WifiStateChangedEvent(WifiInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
        wifiConnected = true;
        wifiOpened = true;
    }

    public WifiStateChangedEvent(boolean wifiOpened, boolean wifiConnected, int wifiType) {
        this.wifiOpened = wifiOpened;
        this.wifiConnected = wifiConnected;
        this.wifiType = wifiType;
    }
}
