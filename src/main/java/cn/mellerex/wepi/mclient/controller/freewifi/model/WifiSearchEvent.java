/*
 * Carries the SSIDs found by a scan plus the scanner's error type; the constructor copies the list
 * into a new one, so later changes to the caller's list do not show here.
 */
package cn.mellerex.wepi.mclient.controller.freewifi.model;

import cn.mellerex.wepi.mclient.controller.freewifi.component.WiFiScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * @descript wifi搜索通知
 */
public class WifiSearchEvent {
    public List<String> ssids;
    public WiFiScanner.ErrorType errorType;

    public WifiSearchEvent(List<String> ssids, WiFiScanner.ErrorType errorType) {
        this.ssids = new ArrayList<String>();
        this.ssids.addAll(ssids);
        this.errorType = errorType;
    }
}
