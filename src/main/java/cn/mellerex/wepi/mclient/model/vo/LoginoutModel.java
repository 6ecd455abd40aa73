/*
 * Sign-out request naming the user and company; unlike most request models here, it has getters as
 * well, so the ids can be read back.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 注销账号的请求（330003 / 330006）
 */
public class LoginoutModel extends BaseModel {
	private static final long serialVersionUID = 7497358484589613359L;

	private String userId;
	private String companyId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
}
