/*
 * Builds a login request from an account name, a password and a redirect address. All three are
 * fixed at construction, and the class has no getters or setters, so nothing in it changes
 * afterwards.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 天翼账号登录的请求（480002）
 */
public class TianyiLoginByNameModel extends BaseModel {
	private static final long serialVersionUID = 315490132175973488L;

	private String username;
	private String pwd;
	/** 登录后跳转的地址 */
	private String defaultUrl;

	public TianyiLoginByNameModel(String username, String pwd, String defaultUrl) {
		this.username = username;
		this.pwd = pwd;
		this.defaultUrl = defaultUrl;
	}
}
