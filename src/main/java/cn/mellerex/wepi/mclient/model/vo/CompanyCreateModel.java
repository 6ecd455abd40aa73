/*
 * Request to create a company for a user; both values are fixed in the constructor and there are
 * no accessors.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 创建企业的请求（640058）
 */
public class CompanyCreateModel extends BaseModel {
	private static final long serialVersionUID = -6165768891634900073L;

	private String userId;
	/** 企业名称 */
	private String companyName;

	public CompanyCreateModel(String userId, String companyName) {
		this.userId = userId;
		this.companyName = companyName;
	}
}
