/*
 * Carries a login result: session and access-server details, user and company profile strings, a
 * sex code and three private byte arrays of image data. The string and int fields are public and
 * also have get/set pairs, so both routes read and write the same storage.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

public class LoginResultModel extends BaseModel {

	private static final long serialVersionUID = -7165084110238632540L;

	/**
	 * Public fields with accessors; access through the field skips the setter, so no setter logic
	 * can be relied on to run.
	 */
	public String userId;     
	public String postaction;
	public String sessionId;
	public String accessSeverName;
	public String accessSeverIp;
	/**
	 * The port is kept as text, not a number, so a caller must parse it before using it in a
	 * numeric API.
	 */
	public String accessSeverPort;
	/**
	 * Flags such as this one, userLevel, isCompanyManager and isExperienceAccount are stored as
	 * strings, so callers compare text, not booleans.
	 */
	public String isSameLastTime;
	public String userLevel;     
	public String isCompanyManager;
	public String account;
	//----------------------------个人基本信息-------------------------------------
	public String companyId;
	public String companyName;
	public String contactsUpdatetime;
	/**
	 * Unlike the other fields, logo has no get/set pair and can only be reached as a public field.
	 */
	public String logo;
	public String realName;
	/**
	 * A primitive int, so it reads 0 until it is set; it cannot be null.
	 */
	public int sex;
	public String isExperienceAccount;
	public String companyCustomImageUrl;
	public String companyLogoUrl;
	public String companyNickname;
	public String companyStatus;
	/**
	 * 登录背景的二进制数据
	 */
	private byte[] backData;
	/**
	 * The byte arrays are private and can only be reached through their accessors. They are null
	 * until set.
	 */
	private byte[] logoData;
	private byte[] customData;
	/**
	 * Returns the stored array itself, not a copy, so writes into it change this object; the same
	 * holds for logoData and customData.
	 */
	public byte[] getBackData() {
		return backData;
	}
	public void setBackData(byte[] backData) {
		this.backData = backData;
	}
	public byte[] getLogoData() {
		return logoData;
	}
	public void setLogoData(byte[] logoData) {
		this.logoData = logoData;
	}
	public byte[] getCustomData() {
		return customData;
	}
	public void setCustomData(byte[] customData) {
		this.customData = customData;
	}
	public String getCompanyCustomImageUrl() {
		return companyCustomImageUrl;
	}
	public void setCompanyCustomImageUrl(String companyCustomImageUrl) {
		this.companyCustomImageUrl = companyCustomImageUrl;
	}
	public String getCompanyLogoUrl() {
		return companyLogoUrl;
	}
	public void setCompanyLogoUrl(String companyLogoUrl) {
		this.companyLogoUrl = companyLogoUrl;
	}
	public String getCompanyNickname() {
		return companyNickname;
	}
	public void setCompanyNickname(String companyNickname) {
		this.companyNickname = companyNickname;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getPostaction() {
		return postaction;
	}
	public void setPostaction(String postaction) {
		this.postaction = postaction;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getAccessSeverName() {
		return accessSeverName;
	}
	public void setAccessSeverName(String accessSeverName) {
		this.accessSeverName = accessSeverName;
	}
	public String getAccessSeverIp() {
		return accessSeverIp;
	}
	public void setAccessSeverIp(String accessSeverIp) {
		this.accessSeverIp = accessSeverIp;
	}
	public String getAccessSeverPort() {
		return accessSeverPort;
	}
	public void setAccessSeverPort(String accessSeverPort) {
		this.accessSeverPort = accessSeverPort;
	}
	public String getUserLevel() {
		return userLevel;
	}
	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}
	public String getIsCompanyManager() {
		return isCompanyManager;
	}
	public void setIsCompanyManager(String isCompanyManager) {
		this.isCompanyManager = isCompanyManager;
	}
	public String getIsSameLastTime() {
		return isSameLastTime;
	}
	public void setIsSameLastTime(String isSameLastTime) {
		this.isSameLastTime = isSameLastTime;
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
	public String getContactsUpdatetime() {
		return contactsUpdatetime;
	}
	public void setContactsUpdatetime(String contactsUpdatetime) {
		this.contactsUpdatetime = contactsUpdatetime;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getIsExperienceAccount() {
		return isExperienceAccount;
	}
	public void setIsExperienceAccount(String isExperienceAccount) {
		this.isExperienceAccount = isExperienceAccount;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getCompanyStatus() {
		return companyStatus;
	}
	public void setCompanyStatus(String companyStatus) {
		this.companyStatus = companyStatus;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}

}
