/*
 * Result payload that pairs an SSID list version with a list of SSID names and a list of common
 * SSID results.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class WifiSsidResult extends BaseModel {

	String wifiSsidVer;
	List<String> wifiSsidList;

	List<WifiCommonSsidResult> commonWifiSsidList;

	public List<WifiCommonSsidResult> getCommonWifiSsidList() {
		return commonWifiSsidList;
	}

	public void setCommonWifiSsidList(List<WifiCommonSsidResult> commonWifiSsidList) {
		this.commonWifiSsidList = commonWifiSsidList;
	}

	public List<String> getWifiSsidList() {
		return wifiSsidList;
	}

	public void setWifiSsidList(List<String> wifiSsidList) {
		this.wifiSsidList = wifiSsidList;
	}

	public String getWifiSsidVer() {
		return wifiSsidVer;
	}

	public void setWifiSsidVer(String wifiSsidVer) {
		this.wifiSsidVer = wifiSsidVer;
	}

	/**
	 * Only the version is set here; both lists stay null until they are set or addSsid is called.
	 */
	public WifiSsidResult(String wifiSsidVer) {
		this.wifiSsidVer=wifiSsidVer;

	}
	/**
	 * Creates the list on first use, so it works on a fresh instance; duplicates are not filtered
	 * out.
	 */
	public void addSsid(String ssid){
		if (null== wifiSsidList)wifiSsidList = new ArrayList<>();
		wifiSsidList.add(ssid);
	}
}
