/*
 * Carries a mobile number alongside a user's id, display name and logo as public string fields.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

public class PhotoResponse extends BaseModel {
	private static final String TAG = PhotoResponse.class.getSimpleName();

	public String mobile;
	/**
	 * 用户ID
	 */
	public String userId;
	/**
	 * 用户名称
	 */
	public String userName;
	/**
	 * 用户头像
	 */
	public String logo;
}
