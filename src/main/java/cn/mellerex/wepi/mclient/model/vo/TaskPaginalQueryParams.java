/*
 * Holds the parameters for an incremental task sync. User, type and last sync time are fixed in
 * the constructor, and companyId is optional and set afterwards.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 任务增量同步的请求（460005）
 */
public class TaskPaginalQueryParams extends BaseModel {
	private static final long serialVersionUID = -4380573664398278103L;

	private String userId;
	private String type;
	/** 上次同步时间 yyyyMMddHHmmss */
	private String lastUpdateTime;
	private String companyId;

	/**
	 * There is no no-arg constructor, so every instance starts with these three values. companyId
	 * stays null until setCompanyId is called.
	 */
	public TaskPaginalQueryParams(String userId, String type, String lastUpdateTime) {
		this.userId = userId;
		this.type = type;
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
}
