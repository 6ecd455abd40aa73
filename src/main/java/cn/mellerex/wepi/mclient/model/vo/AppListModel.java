/*
 * Request for recommended apps: userId and filterType are required by the only constructor, while
 * companyId is optional and stays null unless setCompanyId is called.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 推荐应用列表的请求（330007）
 */
public class AppListModel extends BaseModel {
	private static final long serialVersionUID = 5473089130708214807L;

	private String userId;
	/** 分类过滤类型 */
	private int filterType;
	private String companyId;

	public AppListModel(String userId, int filterType) {
		this.userId = userId;
		this.filterType = filterType;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
}
