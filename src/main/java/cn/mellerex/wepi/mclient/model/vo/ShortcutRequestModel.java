/*
 * Builds the request for querying shortcuts through setters. The action field picks which set is
 * returned: zero asks for shortcuts not yet added, any other value for added ones.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 查询快捷方式的请求（440001，本地）
 */
public class ShortcutRequestModel extends BaseModel {
	private static final long serialVersionUID = -5890926281416915441L;

	private String appNo;
	private String userId;
	/** 0:未添加的快捷方式 其他:已添加的 */
	private int action;

	public String getAppNo() {
		return appNo;
	}

	public void setAppNo(String appNo) {
		this.appNo = appNo;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getAction() {
		return action;
	}

	/**
	 * Any non-zero value selects added shortcuts, including negative ones.
	 */
	public void setAction(int action) {
		this.action = action;
	}
}
