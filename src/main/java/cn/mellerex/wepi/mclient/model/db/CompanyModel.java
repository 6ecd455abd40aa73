/*
 * A mutable bean for one enterprise record in which every value, counts and flags included, is a
 * String. Every field has a getter and setter except hasShareCompany, which has only a getter, so
 * this class never assigns it.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 企业信息（对应本地表 ENTERPRISE，也是 260023 接口返回的企业数据）
 */
public class CompanyModel extends BaseModel {
	private static final long serialVersionUID = 4165005803528762620L;

	/** 企业ID（即企业根部门ID） */
	private String orgId;
	/** 企业名称 */
	private String orgName;
	private String userId;
	/** 通讯录最后更新时间 */
	private String lastUpdateTime;
	/**
	 * A status string; this class defines none of its values.
	 */
	private String status;
	/** 子部门数 */
	private String childOrgCount;
	/** 人数 */
	private String userCount;
	/** 是否有共享到更多企业的权限 */
	private String hasShareCompany;

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getChildOrgCount() {
		return childOrgCount;
	}

	public void setChildOrgCount(String childOrgCount) {
		this.childOrgCount = childOrgCount;
	}

	public String getUserCount() {
		return userCount;
	}

	public void setUserCount(String userCount) {
		this.userCount = userCount;
	}

	/**
	 * Returns text, not a boolean, so a check must compare strings. It stays null unless assigned
	 * outside this class's methods.
	 */
	public String getHasShareCompany() {
		return hasShareCompany;
	}
}
