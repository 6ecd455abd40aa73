/*
 * Request body for listing a user's applications to join companies, filtered by apply type and
 * status; callers fill the three fields through setters and nothing here reads them back.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 查询用户加入企业申请的请求
 */
public class UserApplyReq extends BaseModel {
	private static final long serialVersionUID = -2181944422413046913L;

	/** 申请类型 */
	private String applyType;
	private String status;
	private String userId;

	public void setApplyType(String applyType) {
		this.applyType = applyType;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
