/*
 * Holds the settings for a public WiFi network with a known password. ssid, mac and password are
 * read-only, and securityType is the only one that can be replaced through a setter.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 公共WiFi（已知密码的WiFi）配置
 */
public class WifiCommonSsidResult extends BaseModel {
	private static final long serialVersionUID = 4263187100664285383L;

	private String ssid;
	private String mac;
	private String password;
	/** 加密方式 */
	private String securityType;

	public String getSsid() {
		return ssid;
	}

	public String getMac() {
		return mac;
	}

	public String getPassword() {
		return password;
	}

	public String getSecurityType() {
		return securityType;
	}

	public void setSecurityType(String securityType) {
		this.securityType = securityType;
	}
}
