/*
 * Read-only company search hit; status is an int, so a check for "joined" compares it with 3, and
 * it is 0 if never filled.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 按名称搜索到的企业（260021）
 */
public class SearchEntResult extends BaseModel {
	private static final long serialVersionUID = -6545363171955622972L;

	/** 企业ID */
	private String orgId;
	/** 企业名称 */
	private String orgName;
	/** 状态，3 表示已加入 */
	private int status;

	public String getOrgId() {
		return orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public int getStatus() {
		return status;
	}
}
