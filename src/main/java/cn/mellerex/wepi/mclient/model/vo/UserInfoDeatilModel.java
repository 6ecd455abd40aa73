/*
 * Builds the profile lookup request. personId names the user being looked up, and userId and
 * companyId are set alongside it. The class has setters only.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 查询个人资料的请求（350001 / 260030）
 */
public class UserInfoDeatilModel extends BaseModel {
	private static final long serialVersionUID = -2329408709542430883L;

	/** 被查询的用户ID */
	private String personId;
	private String userId;
	private String companyId;

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
}
