/*
 * Describes home-page app settings in two roles. As an upload object it carries userId, companyId
 * and a homePage list; as a list item it carries appNo, sortIndex and isShow. userId, companyId
 * and homePage have setters but no getters here.
 */
package cn.mellerex.wepi.mclient.model;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

/**
 * 首页应用的配置（顺序、是否显示），上传时 userId、companyId、homePage 有值，列表项中 appNo、sortIndex、isShow 有值
 */
public class AppConfigInfo extends BaseModel {
	private static final long serialVersionUID = 721261974352071625L;

	private String userId;
	private String companyId;
	/** 首页应用列表 */
	private List<AppConfigInfo> homePage;
	/** 应用编号 */
	private String appNo;
	/** 排列位置 */
	private String sortIndex;
	/** 是否显示 */
	private String isShow;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	/**
	 * The elements are AppConfigInfo objects themselves. The list reference is stored as given, so
	 * later changes to the caller's list show up here.
	 */
	public void setHomePage(List<AppConfigInfo> homePage) {
		this.homePage = homePage;
	}

	public String getAppNo() {
		return appNo;
	}

	public void setAppNo(String appNo) {
		this.appNo = appNo;
	}

	/**
	 * Held as text, so sorting it as strings puts "10" before "9". Numeric order needs parsing
	 * first.
	 */
	public String getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(String sortIndex) {
		this.sortIndex = sortIndex;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}
}
