/*
 * Builds and drives the main screen, which stacks a header, a bottom menu and a MainViewFlipper
 * inside a RelativeLayout. initHeadAndButtom must run first: it records screen metrics and the
 * device IMEI in static fields and creates the header and bottom menu that later calls use. App
 * description JSON, loaded from the database or from a file, is parsed into an AppInfo whose menus
 * fill the bottom menu. startESViewManager then lays out the views and routes header clicks to the
 * flipper, and later actions, commits and destroy are forwarded to the flipper once it exists.
 */
package cn.mellerex.wepi.mclient.si.manager;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.si.activity.SiMainActivity;
import cn.mellerex.wepi.mclient.si.view.BottomMenuView;
import cn.mellerex.wepi.mclient.si.view.HeaderView;
import cn.mellerex.wepi.mclient.si.view.HeaderView.BackType;
import cn.mellerex.wepi.mclient.si.view.HeaderView.ESHeaderClickListener;
import cn.mellerex.wepi.mclient.si.view.MainViewFlipper;
import cn.mellerex.wepi.mclient.utils.AndroidDeviceUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.si.parser.Parser;
import cn.mellerex.wepi.si.parser.info.AppInfo;
import cn.mellerex.wepi.si.parser.info.ESExtendItem;
import cn.mellerex.wepi.si.parser.info.MenuInfo;

import java.util.List;

public class ESViewManager
{

	/**
	 * Fixed ids let RelativeLayout BELOW and ABOVE rules refer to the header and the bottom menu.
	 */
	private static final int headerViewId = 0x1000005;

	private static final int bottomViewId = 0x1000006;

	private HeaderView headerView;

	private BottomMenuView bottomMenu;

	private MainViewFlipper mainViewFlipper;

	/**
	 * The screen fields are static, so all code in the process sees the values from the most
	 * recent initHeadAndButtom call.
	 */
	public static int DEVICE_WIDTH = 0;

	public static int DEVICE_HEIGHT = 0;

	public static float DEVICE_DENSITY = 1f;
	
	public static float WIDTH_SCALE = 1f;
	
	public static float HEIGHT_SCALE = 1f;

	public static String IMEI = "";

	private SiMainActivity caller = null;
	
	/**
	 * Does nothing until initHeadAndButtom has created the header.
	 */
	public void back()
	{
		if(headerView != null) {
			headerView.back(BackType.NONE);
		}
	}

	public MainViewFlipper getMainViewFlipper()
	{
		return mainViewFlipper;
	}

	/**
	 * Only stores the activity; initHeadAndButtom creates the views later.
	 */
	public ESViewManager(final SiMainActivity caller)
	{
		this.caller = caller;
	}

	/**
	 * Variant that adds only the header and the flipper to the layout, and leaves the header's hot
	 * button doing nothing. headerView is null here unless initHeadAndButtom ran first.
	 */
	public void startESViewManager(final SiMainActivity caller,
			ViewGroup parentView, String appId, String userId, AppInfo appInfo)
	{

		this.caller = caller;
		headerView.setAppInfo(appInfo);
		mainViewFlipper = new MainViewFlipper(caller, headerView, appId, userId, appInfo);

		RelativeLayout mainLayout = new RelativeLayout(caller);
		LayoutParams params0 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// The wrapper layout is attached to the parent first and fills it; each child is then
		// added with its own placement rules.
		parentView.addView(mainLayout, params0);

		LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainLayout.addView(headerView, params1);

		
		LayoutParams params3 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params3.addRule(RelativeLayout.BELOW, headerView.getId());
		params3.addRule(RelativeLayout.ABOVE, bottomMenu.getId());
		mainLayout.addView(mainViewFlipper, params3);

		headerView.setHeaderClickListener(new ESHeaderClickListener() {
			
			@Override
			public void onHotClick() {
				
			}
			
			@Override
			public void onCommit(String title) {
				mainViewFlipper.commit(title);
			}
			
			@Override
			public void onBack() {
				mainViewFlipper.back();
			}
		});
		
		
	}
	
	/**
	 * Full variant: the header is pinned to the top, the bottom menu to the bottom, and the
	 * flipper fills the space between them. The flipper is also given the bottom menu, the name
	 * and the time.
	 */
	public void startESViewManager(final SiMainActivity caller,
			ViewGroup parentView, String siName , String appId, String userId, Long time, AppInfo appInfo)
	{

		this.caller = caller;
		headerView.setAppInfo(appInfo);
		mainViewFlipper = new MainViewFlipper(caller, siName , headerView, bottomMenu, appId, userId, time, appInfo);

		RelativeLayout mainLayout = new RelativeLayout(caller);
		LayoutParams params0 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		parentView.addView(mainLayout, params0);

		LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainLayout.addView(headerView, params1);

		LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mainLayout.addView(bottomMenu, params2);

		
		LayoutParams params3 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// BELOW and ABOVE resolve through the fixed ids set in initHeadAndButtom, so the flipper
		// sits between the two bars.
		params3.addRule(RelativeLayout.BELOW, headerView.getId());
		params3.addRule(RelativeLayout.ABOVE, bottomMenu.getId());
		mainLayout.addView(mainViewFlipper, params3);

		// Each header button is forwarded to the flipper: hot shows the hot card, commit passes
		// the title on, and back steps the flipper back.
		headerView.setHeaderClickListener(new ESHeaderClickListener() {
			
			@Override
			public void onHotClick() {
				mainViewFlipper.showHotCard(true, false);
			}
			
			@Override
			public void onCommit(String title) {
				mainViewFlipper.commit(title);
			}
			
			@Override
			public void onBack() {
				mainViewFlipper.back();
			}
		});
		
		
	}

	/**
	 * A hot-card click only requests detail for the named item. Any other click runs the action
	 * and then records a hot-degree entry in the database for this user, app and function name.
	 */
	public void handleAction(String name, final String userId, final String appId, boolean isHotCard)
	{
		
		if(isHotCard)
		{
			mainViewFlipper.requestDetail(name);
		}else
		{
			mainViewFlipper.handleAction(name);
			
			// 记录功能点点击热度
			DatabaseOperationsSI db = new DatabaseOperationsSI();
			db.addFunctionHotDegree(userId, appId, name);
		}
		
	}

	/**
	 * Must run before the start, menu and back methods. It fills the static screen fields and
	 * creates the header and bottom menu with their fixed ids.
	 */
	public void initHeadAndButtom(SiMainActivity caller) {
		DisplayMetrics dm = new DisplayMetrics();
		caller.getWindowManager().getDefaultDisplay().getMetrics(dm);
		DEVICE_WIDTH = dm.widthPixels;
		DEVICE_HEIGHT = dm.heightPixels;
		DEVICE_DENSITY = dm.density;
		
		// 设置屏幕宽比例
		WIDTH_SCALE =  DEVICE_WIDTH/320f;
		// 设置屏幕高比例
		HEIGHT_SCALE = DEVICE_HEIGHT/480f;

		Log.i("ESViewManager", "width: " + DEVICE_WIDTH);
		Log.i("ESViewManager", "height: " + DEVICE_HEIGHT);
		Log.i("ESViewManager", "density: " + DEVICE_DENSITY);

		// The IMEI is fetched here and kept in the static field.
		IMEI = AndroidDeviceUtils.getIMEI(caller);

		headerView = new HeaderView(caller);
		headerView.setId(headerViewId);
		
		bottomMenu = new BottomMenuView(caller);
		bottomMenu.setId(bottomViewId);

	}

	public MainViewFlipper getRootView()
	{
		return mainViewFlipper;
	}

	
	/**
	 * Returns null when parsing fails or the app has no menus. Callers therefore get an AppInfo
	 * only when the bottom menu was filled from it.
	 */
	public AppInfo initSiInfo(String appJsonStr) {
		
		AppInfo appInfo = Parser.parserApp(appJsonStr);
		if(appInfo != null)
		{
			List<MenuInfo> menuList = appInfo.getMenus();
			if(menuList != null && menuList.size() > 0 )
			{
				bottomMenu.setMenu(menuList);
			}else
			{
				return null;
			}
		}else
		{
			return null;
		}
		
		return appInfo;
	}
	
	
	/**
	 * Passes the list to the bottom menu without any check and always returns true, even for a
	 * null or empty list.
	 */
	public boolean initMenu(List<MenuInfo> menuList)
	{

			bottomMenu.setMenu(menuList);
		
		return true;
	}
	
	
	/**
	 * Looks up the stored app JSON by the key userId_companyId plus the app id; user "u1" in
	 * company "c2" gives the key "u1_c2". When the stored JSON is empty, it returns null without
	 * parsing.
	 */
	public AppInfo initSiInfoById(String userId, String companyId, String giveAppId) 
	{
		BaseSharedPreferences.getInstance(WepiApp.getInstance());
		String userCompanyId = userId + "_" + companyId;
		DatabaseOperationsSI operationsSI = new DatabaseOperationsSI();
		String appJsonStr = operationsSI.getDuiJson(userCompanyId, giveAppId);
		return StringUtils.isEmpty(appJsonStr) ? null : initSiInfo(appJsonStr);
	}

	
	/**
	 * Returns the same result as initSiInfoById.
	 */
	public AppInfo genSiInfo(String userId, String cmpId, String giveAppId) 
	{
		return initSiInfoById(userId, cmpId, giveAppId) ;
		
	}
	
	/**
	 * Reads the JSON from a file through the activity instead of the database, then parses it and
	 * fills the menus as initSiInfo does.
	 */
	public AppInfo parseTest(String keyName, String fileName)
	{
		String appJsonStr = Parser.getJson(caller, fileName);
		return initSiInfo(appJsonStr);
	}
	
	private MenuInfo getMenu(String name , List<MenuInfo> menus , int level){
		
		MenuInfo menu = null;
		if(level < 0 )
		{
			return menu;
		}
		
		if(level > 0 )
		{
		
			for( int i = 0 ; i < menus.size() ; i++)
			{
				MenuInfo tempMenu = menus.get(i);
				
				List<MenuInfo> funs = tempMenu.getFunctions();
				
				menu = getMenu(name, funs, level - 1);
			}
		}else
		{
			for( int i = 0 ; i < menus.size() ; i++)
			{
				menu = menus.get(i);
				if(name.equals(menu.getName()))
				{
					return menu;
				}
			}
		}
		
		return menu;
	}

	/**
	 * Commits with an empty title, and does nothing before a flipper exists.
	 */
	public void doFunctionAction(){
		if(mainViewFlipper != null){
			mainViewFlipper.commit("");
		}
	}
	
	public void layoutAllViews(List<ESExtendItem> extendViews){
		if(mainViewFlipper != null){
			mainViewFlipper.layoutAllViews(extendViews);
		}
	}
	
	/**
	 * Returns an empty string when no flipper has been started.
	 */
	public String getFunctionCommitData(){
		return mainViewFlipper != null?mainViewFlipper.getFunctionCommitData():"";
	}
	
	/**
	 * Releases only the flipper; the header and bottom menu are left as they are.
	 */
	public void destroy(){
		if(mainViewFlipper != null){
			mainViewFlipper.destroy();
		}
	}
	
}
