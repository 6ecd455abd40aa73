/*
 * A mutable bean for one enterprise notice, keyed locally by a primitive long id. Two name fields
 * differ only in case: userName has a getter and setter, and username has only a getter. username,
 * companyLogoUrl, orgId, orgName, mobile and registerTime have getters but no setters. applyType
 * starts at 0, so a new notice counts as a company invitation until it is changed.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 企业通知（邀请/申请加入企业、退出、解散等），对应本地表 NOTICE
 */
public class EntNoticeModel extends BaseModel {
	private static final long serialVersionUID = -1124870001090716745L;

	/** 本地数据库主键 */
	private long id;
	/** 申请ID */
	private String requestId;
	private String userId;
	private String userName;
	/** 推送消息中的用户名 */
	private String username;
	private String companyId;
	private String companyName;
	private String companyLogoUrl;
	private String orgId;
	private String orgName;
	private String mobile;
	private String lastUpdateTime;
	/** 状态 PENDING/ACCEPTED/REJECTED... */
	private String status;
	/** 当前状态 */
	private String currentStaus;
	private String registerTime;
	/** 申请类型 0:企业邀请 1:用户申请 */
	private Integer applyType = 0;
	/** 是否已读 "true"/"false" */
	private String hasSee;
	private String reason;
	/** 当前登录的企业ID */
	private String currentCmpId;
	/** 相关用户ID */
	private String relevantUserId;

	public EntNoticeModel() {
	}

	/**
	 * Sets only userId and lastUpdateTime. id stays 0, applyType keeps its initial 0, and every
	 * other field stays null.
	 */
	public EntNoticeModel(String userId, String lastUpdateTime) {
		this.userId = userId;
		this.lastUpdateTime = lastUpdateTime;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUsername() {
		return username;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyLogoUrl() {
		return companyLogoUrl;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public String getMobile() {
		return mobile;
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

	public String getCurrentStaus() {
		return currentStaus;
	}

	public void setCurrentStaus(String currentStaus) {
		this.currentStaus = currentStaus;
	}

	public String getRegisterTime() {
		return registerTime;
	}

	public Integer getApplyType() {
		return applyType;
	}

	public void setApplyType(Integer applyType) {
		this.applyType = applyType;
	}

	public String getHasSee() {
		return hasSee;
	}

	public void setHasSee(String hasSee) {
		this.hasSee = hasSee;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getCurrentCmpId() {
		return currentCmpId;
	}

	public void setCurrentCmpId(String currentCmpId) {
		this.currentCmpId = currentCmpId;
	}

	public String getRelevantUserId() {
		return relevantUserId;
	}

	public void setRelevantUserId(String relevantUserId) {
		this.relevantUserId = relevantUserId;
	}
}
