/*
 * One matched user from a search: mobile number, user id and display name as public strings.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

public class SearchUserModel extends BaseModel {
	private static final String TAG = SearchUserModel.class.getSimpleName();

	public String userMobile;

	public String userId;

	public String userName;
}
