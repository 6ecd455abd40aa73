/*
 * A user's request to join a company, holding requestId, companyName and currentCmpId. It has
 * getters only, so this class never sets the values.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 用户的加入企业申请（350002 返回）
 */
public class EntNotice extends BaseModel {
	private static final long serialVersionUID = -2632671693835676337L;

	private String requestId;
	private String companyName;
	private String currentCmpId;

	public String getRequestId() {
		return requestId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCurrentCmpId() {
		return currentCmpId;
	}
}
