/*
 * Catalog of home-screen apps, where each constant carries a numeric type, a string code, a
 * display name, a description, an icon drawable id and a visible flag. getBaseAppList returns the
 * home-grid set ending with more, while getAllApps also includes the si, apk, html, ipa and
 * unknown entries. getAppByAppType searches the full list by numeric type, and
 * getAppByAppNoInBaseAppList searches the base list by code, ignoring case. Both static lists are
 * rebuilt as new ArrayLists on every call, and only getAppLists caches one.
 */
package cn.mellerex.wepi.mclient.controller.home;

import cn.mellerex.wepi.R;

import java.util.ArrayList;
import java.util.List;

public enum AppListConfig
{
	/**
	 * appType values are unique across constants: 0 to 18 for regular apps, 1000 to 1003 for si,
	 * apk, html and ipa, negatives for the benevolence pair, 99999 for unknown and 100000 for
	 * more. task and newtask share a name and an icon but differ in both type and code.
	 */
	announcement(0, "announcement", "公告", "公告", R.drawable.icon_home_announcement, 0), 
	wepis(1, "wepis", "小派+","小派+", R.drawable.icon_home_xiaopi, 0),
	freewifi(2, "freewifi", "微WiFi", "微WiFi",R.drawable.icon_home_wifi, 0), 
	together(3, "together", "召集", "召集",R.drawable.icon_home_calltogether, 0), 
	news(4, "news", "资讯", "资讯",R.drawable.icon_home_zaker, 0), 
	mail189(5, "mail189", "189邮箱", "189邮箱",R.drawable.icon_home_189email, 0), 
	calendar(6, "calendar", "日程", "日程",R.drawable.icon_home_calendar, 0), 
	task(7, "task", "任务", "任务",R.drawable.icon_home_tasklist, 0), 
	wepiteam(8, "wepiteam", "微派团队", "微派团队",R.drawable.icon_home_teams, 0),
	bulksms(9, "bulksms", "免费短信", "免费短信",R.drawable.icon_home_groupsms, 0), 
	survey(10, "survey", "调查问卷", "调查问卷",R.drawable.icon_home_question, 0), 
	entnews(11, "entnews", "企业新闻", "企业新闻",R.drawable.icon_home_news, 0), 
	weiluntan(12, "weiluntan", "微论坛", "微论坛",R.drawable.weiluntan_1, 0), 
	weidian(13, "weidian", "微店", "微店",R.drawable.icon_main_weidian, 0), 
	/**
	 * Only meeting_manage, payment, wagefunction and schedulfunction are created with visible set
	 * to 1; every other constant gets 0.
	 */
	meeting_manage(14,"meeting_manage","会议管理","会议管理",R.drawable.icon_meeting_manage, 1),
	payment(15,"payment","缴费","缴费",R.drawable.icon_home_payment, 1),
	wagefunction(16,"wagefunction","工资条","工资条",R.drawable.icon_home_wage,1),
	schedulfunction(17,"schedulfunction","排班","排班",R.drawable.icon_home_schedulingtable,1),
	newtask(18, "newtask", "任务", "任务",R.drawable.icon_home_tasklist, 0),
	/**
	 * These four constants have an empty description.
	 */
	si(1000, "si", "si","",R.drawable.icon_reinstall, 0),
	apk(1001, "apk", "apk","",R.drawable.icon_downloadapk, 0), 
	html(1002, "html", "html","",R.drawable.icon_home_default, 0),
	ipa(1003, "ipa", "ipa","",R.drawable.icon_home_default, 0),
	
	benevolence(-2,"benevolence","爱心活动","爱心活动",R.drawable.icon_home_charitableactivities, 0),
	benevolence_track(-1,"benevolence_track","爱心印记","爱心印记",R.drawable.icon_home_lovestamp, 0),
	unknown(99999,"unknown","unknown","",R.drawable.icon_home_default, 0),
	more(100000,"more","更多","更多", R.drawable.icon_home_add, 0);

	/**
	 * Enum constants are single shared instances, so this cache lives once per constant for the
	 * whole process.
	 */
	private List<AppListConfig> appLists;
	
	private AppListConfig(int appType, String appNo, String appName, String description, int iconUrl, int visible)
	{
		this.appType = appType;
		this.appNo = appNo;
		this.appName = appName;
		this.description = description;
		this.iconUrl = iconUrl;
		this.visible=visible;
	}

	//role权限，默认值为user
	private String role = "user";
	//应用图标
	private int iconUrl;
	private int appType;
	private String appNo;
	private String appName;
	private String description;
	//1显示，0不显示
	private int visible;

	public int getAppType() {
		return appType;
	}
	
	public String getAppNo() {
		return appNo;
	}

	public String getAppName()
	{
		return appName;
	}

	public String getDescription()
	{
		return description;
	}

	public String getRole()
	{
		return role;
	}

	/**
	 * Despite its name, this returns a drawable resource id rather than a URL.
	 */
	public int getIconUrl() {
		return iconUrl;
	}
	
	public int getVisible()
	{
		return visible;
	}
	
	/**
	 * Synchronized on the constant, so concurrent first calls build the list only once. Callers
	 * then share the same mutable list, and any change one caller makes is seen by later callers.
	 */
	public synchronized List<AppListConfig> getAppLists() {

		if (appLists == null) {
			appLists = getAllApps();
		}
		return appLists;
	}
	
	/**
	 * The base list leaves out wepiteam, si, apk, html, ipa and unknown, so code lookups return
	 * null for those.
	 */
	public static List<AppListConfig> getBaseAppList() {
		
		List<AppListConfig> baseApps = new ArrayList<AppListConfig>();
		
		baseApps.add(announcement);//公告
		baseApps.add(wepis);//小派
		baseApps.add(freewifi);//微wifi
		baseApps.add(together);//召集
		baseApps.add(news);//资讯
		baseApps.add(mail189);//189邮箱
		baseApps.add(calendar);//日程
		baseApps.add(task);//任务
		
		baseApps.add(bulksms);//短信
		baseApps.add(survey);//问卷调查
		baseApps.add(entnews);//企业新闻
		baseApps.add(weiluntan);//微论坛
		baseApps.add(weidian);//微店
		baseApps.add(meeting_manage);//会议管理
		
		baseApps.add(payment);//缴费
		baseApps.add(benevolence);//爱心活动
		baseApps.add(benevolence_track);//爱心印记
		baseApps.add(wagefunction);//工资条
		baseApps.add(schedulfunction);//排班
		baseApps.add(newtask);//新任务
				
		baseApps.add(more);//更多
		
		return baseApps;
	}
	
	/**
	 * A linear scan over getAllApps that returns the first match or null. For example, 100000
	 * returns more, while 8 returns null because wepiteam is in neither list.
	 */
	public static AppListConfig getAppByAppType(int appType) {
		
		AppListConfig app = null;
		
		List<AppListConfig> apps = getAllApps();
		
		for (AppListConfig oneApp:apps) {
			
			if (appType == oneApp.getAppType()) {
				app = oneApp;
				break;
			}
		}
		return app;
	}
	
	
	private static List<AppListConfig> getAllApps() {
		List<AppListConfig> baseApps = new ArrayList<AppListConfig>();
		
		baseApps.add(announcement);//公告
		baseApps.add(wepis);//小派
		baseApps.add(freewifi);//微wifi
		baseApps.add(together);//召集
		baseApps.add(news);//资讯
		baseApps.add(mail189);//189邮箱
		baseApps.add(calendar);//日程
		baseApps.add(task);//任务
		baseApps.add(bulksms);//短信
		baseApps.add(survey);//问卷调查
		baseApps.add(entnews);//企业新闻
		baseApps.add(weiluntan);//微论坛
		baseApps.add(weidian);//微店
		baseApps.add(meeting_manage);//会议管理
		
		baseApps.add(payment);//缴费
		baseApps.add(wagefunction);//工资条
		baseApps.add(schedulfunction);//排班
		baseApps.add(newtask);//新任务
				
		baseApps.add(more);//更多
		baseApps.add(si);
		baseApps.add(apk);
		baseApps.add(html);
		baseApps.add(ipa);
		baseApps.add(benevolence);
		baseApps.add(benevolence_track);
		baseApps.add(unknown);
		
		baseApps.add(more);
		return baseApps;
	}
	
	//根据appno获取appinfo
	public static AppListConfig getAppByAppNoInBaseAppList(String appNo) {
		AppListConfig app= null;
		
		List<AppListConfig> apps = getBaseAppList();
		
		for (AppListConfig oneApp:apps) {
			
			// A null appNo never matches, so the method returns null without throwing. The
			// comparison ignores case, so PAYMENT finds payment.
			if (appNo != null && appNo.equalsIgnoreCase(oneApp.getAppNo())) {
				app = oneApp;
				break;
			}
		}
		return app;
	}
}
