/*
 * Groups user search results under one company, with the company's id, logo and name and a
 * selection flag that starts false.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

/**
 * 搜索用户结果
 *
 */
public class SearchFriendsModel extends BaseModel {
	private static final String TAG = SearchFriendsModel.class.getSimpleName();

	// 是否被选中
	public boolean isSelect = false;
	public String companyId;
	public String companyLogoUrl;
	public String companyName;
	public List<SearchUserModel> users;

}
