/*
 * Request carrying a new WiFi password and the requesting user's id; the password is stored
 * exactly as given to the setter.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 修改研究院WiFi密码的请求（540029）
 */
public class SearchInsitituteWifiPwdModModel extends BaseModel {
	private static final long serialVersionUID = -1511605412477522734L;

	private String newPwd;
	private String userId;

	public void setNewPwd(String newPwd) {
		this.newPwd = newPwd;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
