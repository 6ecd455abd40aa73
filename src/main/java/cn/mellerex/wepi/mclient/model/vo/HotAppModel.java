/*
 * Related-apps request built around one app number; count is a String, so a limit of ten is sent
 * as "10", and the user and company ids scope the result.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 相关应用的请求（330005）
 */
public class HotAppModel extends BaseModel {
	private static final long serialVersionUID = 4778348197272720532L;

	private String appNo;
	/** 返回的数量 */
	private String count;
	private String companyId;
	private String userId;

	public void setAppNo(String appNo) {
		this.appNo = appNo;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
