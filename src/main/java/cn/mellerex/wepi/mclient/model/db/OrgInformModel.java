/*
 * Links a user to one department and one position, with an enable flag. Each instance holds a
 * single orgId and position pair, with a getter and setter for every field.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 用户所在部门及职位（对应本地表 POSITION）
 */
public class OrgInformModel extends BaseModel {
	private static final long serialVersionUID = 8541940613906153564L;

	/** 部门ID */
	private String orgId;
	/** 职位 */
	private String position;
	private String userId;
	/** 是否启用 */
	private boolean enable;

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
