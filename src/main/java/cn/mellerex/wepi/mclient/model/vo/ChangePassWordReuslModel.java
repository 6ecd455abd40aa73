/*
 * Password change request keyed by mobile number; both old and new passwords must already be MD5
 * strings when set, because the setters store them unchanged.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 修改密码的请求（370001）
 */
public class ChangePassWordReuslModel extends BaseModel {
	private static final long serialVersionUID = -566821595550303355L;

	private String mobile;
	/** 新密码（MD5） */
	private String newPwd;
	/** 旧密码（MD5） */
	private String oldPwd;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setNewPwd(String newPwd) {
		this.newPwd = newPwd;
	}

	public void setOldPwd(String oldPwd) {
		this.oldPwd = oldPwd;
	}
}
