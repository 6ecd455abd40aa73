/*
 * Request to join one or more companies in a single call: the same userId applies to every id in
 * companyIds, and needVerify chooses between review and joining directly.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

/**
 * 申请加入企业的请求（260022）
 */
public class AddEntVo extends BaseModel {
	private static final long serialVersionUID = -4080389780305996367L;

	private String userId;
	/** 申请加入的企业ID */
	private List<String> companyIds;
	/** 是否需要审核，"0" 表示扫码直接加入 */
	private String needVerify;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCompanyIds(List<String> companyIds) {
		this.companyIds = companyIds;
	}

	public void setNeedVerify(String needVerify) {
		this.needVerify = needVerify;
	}
}
