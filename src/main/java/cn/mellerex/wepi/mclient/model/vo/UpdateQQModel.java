/*
 * Builds a request to change a user's QQ, WeChat, email and sex, scoped by userId and companyId.
 * The class has setters only, and nothing in it reads the fields back.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 修改个人资料（QQ、微信、邮箱、性别）的请求
 */
public class UpdateQQModel extends BaseModel {
	private static final long serialVersionUID = -3659159654009210483L;

	private String userId;
	private String companyId;
	private String qq;
	private String weixin;
	private String email;
	/** 性别 0:男 1:女 */
	private String sex;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
