/*
 * Registration request built in one constructor call; the order is mobile, hashed password,
 * nickname, email, all Strings, so swapped arguments still compile.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 注册请求（210001）
 */
public class RegistrationModel extends BaseModel {
	private static final long serialVersionUID = 3039769151240309798L;

	private String mobile;
	/** 密码（MD5） */
	private String pwd;
	/** 昵称 */
	private String nickName;
	private String email;

	public RegistrationModel(String mobile, String pwd, String nickName, String email) {
		this.mobile = mobile;
		this.pwd = pwd;
		this.nickName = nickName;
		this.email = email;
	}
}
