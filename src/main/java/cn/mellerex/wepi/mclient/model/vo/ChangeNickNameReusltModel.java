/*
 * Request to change a user's real name; it holds the new name and the user id, both set through
 * setters and not read back here.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 修改姓名的请求（360001）
 */
public class ChangeNickNameReusltModel extends BaseModel {
	private static final long serialVersionUID = 4738746069289785328L;

	private String realName;
	private String userId;

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
