/*
 * Lookup of the companies a user belongs to, built from a mobile number and a hashed password in
 * one constructor call, with no accessors.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 查询用户所在企业的请求（200028）
 */
public class MyCompanyModel extends BaseModel {
	private static final long serialVersionUID = -5628268523737374377L;

	private String mobile;
	/** 密码（MD5） */
	private String pwd;

	public MyCompanyModel(String mobile, String pwd) {
		this.mobile = mobile;
		this.pwd = pwd;
	}
}
