/*
 * Password reset request; the constructor takes the mobile number and an already hashed new
 * password and stores both unchanged.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 重置密码的请求（230002）
 */
public class ForgotPwdModel extends BaseModel {
	private static final long serialVersionUID = 4256973344662744700L;

	private String mobile;
	/** 新密码（MD5） */
	private String pwd;

	public ForgotPwdModel(String mobile, String pwd) {
		this.mobile = mobile;
		this.pwd = pwd;
	}
}
