/*
 * Login payload with device details and an optional chosen company; the empty constructor plus
 * setMobile and setPwd fills only those two fields and leaves the rest null.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 登录请求（200001），也用于查询用户所在企业（200028）
 */
public class LoginModel extends BaseModel {
	private static final long serialVersionUID = -1552715543722989566L;

	private String os;
	/** 密码（MD5） */
	private String pwd;
	/** 客户端版本 */
	private String ver;
	/** 手机序列号 */
	private String imei;
	/** 手机号 */
	private String mobile;
	/** 手机型号 */
	private String model;
	/** 选择登录的企业 */
	private String companyId;

	public LoginModel() {
	}

	/**
	 * The order is os, pwd, ver, imei, mobile, model, companyId; all are Strings, so swapped
	 * arguments compile silently.
	 */
	public LoginModel(String os, String pwd, String ver, String imei, String mobile, String model, String companyId) {
		this.os = os;
		this.pwd = pwd;
		this.ver = ver;
		this.imei = imei;
		this.mobile = mobile;
		this.model = model;
		this.companyId = companyId;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
