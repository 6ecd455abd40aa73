/*
 * Query for a company's announcements on behalf of a user; lastUpdateTime is a millisecond count
 * held as a String, so the caller converts it first, for example with String.valueOf(ms).
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 公告查询请求
 */
public class AnnouncementRequestModel extends BaseModel {
	private static final long serialVersionUID = 5474394013946984660L;

	private String companyId;
	private String userId;
	/** 最后更新时间（毫秒数） */
	private String lastUpdateTime;

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
