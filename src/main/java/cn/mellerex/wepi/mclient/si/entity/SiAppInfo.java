/*
 * Holds the app fields read from a description file: id, name, version, two icon URLs and a
 * description. It is a plain getter/setter holder with no logic.
 */
package cn.mellerex.wepi.mclient.si.entity;

/**
 * 从描述文件读出的应用信息
 */
public class SiAppInfo {

	private String appId;
	private String appName;
	/**
	 * Kept as a string, so no numeric ordering is implied by this class.
	 */
	private String appVersion;
	private String appIconUrl;
	/**
	 * A second icon URL kept separately from appIconUrl.
	 */
	private String appHotIconUrl;
	private String appDesc;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppIconUrl() {
		return appIconUrl;
	}

	public void setAppIconUrl(String appIconUrl) {
		this.appIconUrl = appIconUrl;
	}

	public String getAppHotIconUrl() {
		return appHotIconUrl;
	}

	public void setAppHotIconUrl(String appHotIconUrl) {
		this.appHotIconUrl = appHotIconUrl;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}
}
