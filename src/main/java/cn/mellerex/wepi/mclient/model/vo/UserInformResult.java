/*
 * Holds a profile query result that also carries company data kept locally, including three image
 * byte arrays. The fields from the query are public and read directly. Of the private byte arrays,
 * logoData has a getter and a setter, while customData and backData can only be written. The
 * nested Position, ValidatedMechine and ViewOrgAndUserIds classes are Serializable holders for the
 * list and object fields. sex starts at -1, which is neither 0 nor 1, so a value still at -1 means
 * none was assigned.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * 个人资料查询结果（350001 / 260030），也用来保存本地 UserInfo 表中的企业信息
 */
public class UserInformResult extends BaseModel {
	private static final long serialVersionUID = 3514287160982263548L;

	public String userId;
	public String companyId;
	public String companyName;
	/** 企业logo地址 */
	public String companyLogoUrl;
	/** 姓名 */
	public String realName;
	public String email;
	public String qq;
	public String weixin;
	/** 头像token */
	public String logo;
	/** 性别 0:男 1:女 */
	public int sex = -1;
	/** 职务 */
	public List<Position> position;
	/** 账号保护 0:关闭 1:开启 */
	public String protectAccount;
	/** 已验证的设备 */
	public List<ValidatedMechine> validatedMechine;
	/** 可查看的通讯录节点 */
	public ViewOrgAndUserIds viewOrgAndUserIds;

	/** 本地保存的企业logo图片 */
	private byte[] logoData;
	/** 本地保存的企业自定义图片 */
	private byte[] customData;
	/** 本地保存的企业背景图片 */
	private byte[] backData;

	/**
	 * 部门及职务
	 */
	public static class Position implements Serializable {
		private static final long serialVersionUID = -1460532818372469071L;
		public String orgName;
		public String position;
	}

	/**
	 * 已验证的设备
	 */
	public static class ValidatedMechine implements Serializable {
		private static final long serialVersionUID = 6010541927455327797L;
		public String model;
		public String os;
	}

	/**
	 * 通讯录可见范围
	 */
	public static class ViewOrgAndUserIds implements Serializable {
		private static final long serialVersionUID = -2377393557722093105L;
		public String[] orgIds;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public void setCompanyLogoUrl(String companyLogoUrl) {
		this.companyLogoUrl = companyLogoUrl;
	}

	/**
	 * Returns the stored array itself, so changes to its bytes alter this object's logo data.
	 */
	public byte[] getLogoData() {
		return logoData;
	}

	/**
	 * Keeps a reference to the passed array without copying it, so later writes into that array
	 * change what this object holds.
	 */
	public void setLogoData(byte[] logoData) {
		this.logoData = logoData;
	}

	public void setCustomData(byte[] customData) {
		this.customData = customData;
	}

	public void setBackData(byte[] backData) {
		this.backData = backData;
	}
}
