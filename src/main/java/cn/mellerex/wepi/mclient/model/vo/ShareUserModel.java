/*
 * Carries one user from the shared address book or from a server-side paged user query, with
 * naming, contact, department and role data. Every field is read through a getter, and firstChat
 * is the only one that can also be written. The numeric flags sortWeight and isConstUser count as
 * set when above zero. The string flags isHideContactInfo and isCompanyManager use Y and N.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

/**
 * 共享通讯录（或大企业服务端分页查询）中的用户
 */
public class ShareUserModel extends BaseModel {
	private static final long serialVersionUID = 5888238014320017555L;

	private String userId;
	/** 姓名拼音 */
	private String pinyin;
	private String fullPing;
	private String shortPing;
	/** 首字母 */
	private String firstChat;
	private String realname;
	private String account;
	private String email;
	private String sex;
	/** 排序权重，大于0表示领导 */
	private int sortWeight;
	/** 大于0表示常用联系人 */
	private int isConstUser;
	/** 头像url */
	private String logoUrl;
	private String qq;
	private String weixin;
	/** 是否隐藏联系信息( N:不隐藏， Y：隐藏) */
	private String isHideContactInfo;
	private String orgId;
	private String companyName;
	/** 部门和职位 */
	private List<SharePositionModel> position;
	/** 组织路径 */
	private String[] orgPath;
	/** 是否是公司管理员 Y:是 N：否 */
	private String isCompanyManager;

	public String getUserId() {
		return userId;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getFullPing() {
		return fullPing;
	}

	public String getShortPing() {
		return shortPing;
	}

	public String getFirstChat() {
		return firstChat;
	}

	/**
	 * This is the only mutator on the class, so callers can overwrite the first-letter key after
	 * the object is built while every other field stays as received.
	 */
	public void setFirstChat(String firstChat) {
		this.firstChat = firstChat;
	}

	public String getRealname() {
		return realname;
	}

	public String getAccount() {
		return account;
	}

	public String getEmail() {
		return email;
	}

	public String getSex() {
		return sex;
	}

	public int getSortWeight() {
		return sortWeight;
	}

	public int getIsConstUser() {
		return isConstUser;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getQq() {
		return qq;
	}

	public String getWeixin() {
		return weixin;
	}

	public String getIsHideContactInfo() {
		return isHideContactInfo;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getCompanyName() {
		return companyName;
	}

	/**
	 * Returns the field itself rather than a copy, so changes a caller makes to the list show up
	 * in this object.
	 */
	public List<SharePositionModel> getPosition() {
		return position;
	}

	/**
	 * Returns the array held by this object, so writing into its slots changes the stored
	 * organisation path.
	 */
	public String[] getOrgPath() {
		return orgPath;
	}

	public String getIsCompanyManager() {
		return isCompanyManager;
	}
}
