/*
 * Gift or reward query scoped by user and company; type is the String "0" or "1", not an int, and
 * stays null if never set.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 礼品/活动查询请求（630021 / 630022）
 */
public class PresentRequestModel extends BaseModel {
	private static final long serialVersionUID = 6553889674856721680L;

	private String userId;
	private String companyId;
	/** "0":活动奖励 "1":票券 */
	private String type;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setType(String type) {
		this.type = type;
	}
}
