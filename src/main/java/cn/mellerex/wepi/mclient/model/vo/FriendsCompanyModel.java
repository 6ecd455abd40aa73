/*
 * Request pairing the signed-in user's mobile and hashed password with a list of contact numbers,
 * so one call can look up companies for many contacts.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

/**
 * 查询通讯录好友所在企业的请求（640057）
 */
public class FriendsCompanyModel extends BaseModel {
	private static final long serialVersionUID = 4823492071730736158L;

	/** 当前用户手机号 */
	private String userMobile;
	/** 密码（MD5） */
	private String pwd;
	/** 本地通讯录中的手机号 */
	private List<String> mobile;

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setMobile(List<String> mobile) {
		this.mobile = mobile;
	}
}
