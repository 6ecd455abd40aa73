/*
 * A colleague entry offered during device validation, holding userId, realname and a logo token.
 * It has getters only, so this class never sets the values.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 设备验证时可选择的同事（200019 返回）
 */
public class DeviceValidateStaffRequestResultItem extends BaseModel {
	private static final long serialVersionUID = -8725483447622405252L;

	private String userId;
	private String realname;
	/** 头像token */
	private String logo;

	public String getUserId() {
		return userId;
	}

	public String getRealname() {
		return realname;
	}

	public String getLogo() {
		return logo;
	}
}
