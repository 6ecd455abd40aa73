/*
 * Request built around one mobile number; the graphic verification code is optional and stays null
 * unless setVerifyCode is called.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 手机号请求（发送验证码 220001、查询是否注册 210002）
 */
public class PhonModel extends BaseModel {
	private static final long serialVersionUID = -2507171475215414583L;

	private String mobile;
	/** 图形验证码 */
	private String verifyCode;

	public PhonModel(String mobile) {
		this.mobile = mobile;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
}
