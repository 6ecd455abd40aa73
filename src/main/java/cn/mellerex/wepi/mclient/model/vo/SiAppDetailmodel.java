/*
 * Request carrying a user id, company id and app number, all set once through the constructor; the
 * fields are private and have no accessors.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 
 * 请求会话号接口
 * 
 */
public class SiAppDetailmodel extends BaseModel {
	private static final String TAG = SiAppDetailmodel.class.getSimpleName();

	private String userId;
	private String companyId;
	private String appNo;

	public SiAppDetailmodel(String userId, String companyId, String appNo) {

		this.userId = userId;
		this.companyId = companyId;
		this.appNo = appNo;
	}
}
