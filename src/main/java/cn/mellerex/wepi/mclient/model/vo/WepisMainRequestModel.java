/*
 * Builds the home page request, holding only userId and companyId; both are set through setters
 * and nothing in the class reads them back.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 微派秀首页的请求（630020）
 */
public class WepisMainRequestModel extends BaseModel {
	private static final long serialVersionUID = 5918718068697753292L;

	private String userId;
	private String companyId;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
}
