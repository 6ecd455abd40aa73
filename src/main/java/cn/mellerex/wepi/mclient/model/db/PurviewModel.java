/*
 * One app the user may use, with role, SI number, app identity, version, type and icon. It has
 * getters only, so this class never sets the values.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 用户的应用权限（240001 返回），对应本地表 Purview
 */
public class PurviewModel extends BaseModel {
	private static final long serialVersionUID = 8731421660327582848L;

	private String userId;
	/** 角色 */
	private String role;
	/** SI编号，"0" 表示内置应用 */
	private String siId;
	/** 应用编号 */
	private String appNo;
	/** 应用名称 */
	private String appName;
	private String description;
	private String status;
	private String version;
	/** 应用类型 0:SI 1:html 2/4:apk 3:ipa */
	private int appType;
	/** 图标 */
	private String iconUrl;

	public String getUserId() {
		return userId;
	}

	public String getRole() {
		return role;
	}

	public String getSiId() {
		return siId;
	}

	public String getAppNo() {
		return appNo;
	}

	public String getAppName() {
		return appName;
	}

	public String getDescription() {
		return description;
	}

	public String getStatus() {
		return status;
	}

	public String getVersion() {
		return version;
	}

	public int getAppType() {
		return appType;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
