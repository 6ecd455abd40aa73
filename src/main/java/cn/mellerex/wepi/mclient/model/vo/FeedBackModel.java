/*
 * Feedback submission carrying the suggestion text with the submitting user and company ids; all
 * three fields start as null and are filled through setters.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 意见反馈的请求（310001）
 */
public class FeedBackModel extends BaseModel {
	private static final long serialVersionUID = -1302235261795998529L;

	private String userId;
	/** 反馈内容 */
	private String suggestion;
	private String companyId;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
}
