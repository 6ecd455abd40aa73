/*
 * Request payload that carries a single SSID list version string, set through the constructor or
 * the setter.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

public class WifiSsidRequest extends BaseModel {

	String wifiSsidVer;

	public WifiSsidRequest(String wifiSsidVer) {
		this.wifiSsidVer=wifiSsidVer;
	}

	public WifiSsidRequest() {
	}

	public String getWifiSsidVer() {
		return wifiSsidVer;
	}

	public void setWifiSsidVer(String wifiSsidVer) {
		this.wifiSsidVer = wifiSsidVer;
	}
}
