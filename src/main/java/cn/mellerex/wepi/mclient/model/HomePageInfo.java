/*
 * Wraps a list of AppConfigInfo entries for the home page; the list is stored and returned as
 * given.
 */
package cn.mellerex.wepi.mclient.model;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

public class HomePageInfo extends BaseModel{

	List<AppConfigInfo> homePage;

	public List<AppConfigInfo> getHomePage() {
		return homePage;
	}

	public void setHomePage(List<AppConfigInfo> homePage) {
		this.homePage = homePage;
	}
	
}
