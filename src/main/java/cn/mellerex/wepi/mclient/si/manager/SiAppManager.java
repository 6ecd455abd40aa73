/*
 * Reads an app's JSON descriptor and maps it into a SiAppInfo or a flat list of SiFunction
 * entries. In debug builds the descriptor comes from Parser.getJson; otherwise it comes from the
 * database under the logged-in user and company. Nested menus are flattened, so only leaf
 * functions reach the caller.
 */
package cn.mellerex.wepi.mclient.si.manager;

import android.content.Context;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.si.entity.SiAppInfo;
import cn.mellerex.wepi.mclient.si.entity.SiFunction;
import cn.mellerex.wepi.si.parser.Parser;
import cn.mellerex.wepi.si.parser.info.AppInfo;
import cn.mellerex.wepi.si.parser.info.MenuInfo;

import java.util.ArrayList;
import java.util.List;

public class SiAppManager {

	/**
	 * Always returns an object; if the descriptor does not parse, every field, appId included,
	 * stays unset.
	 */
	public static SiAppInfo getSiAppInfo(Context context, String appId) {
		SiAppInfo siAppInfo = new SiAppInfo();
		
		String siJson;
		if (Config.SI_DEBUG) {
			siJson = Parser.getJson(context, appId);
		} else {
			BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
			String userId = sp.getString(SPConfig.LOG_USER_ID, "");
			String cmpId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
			// The database key joins the user and company ids with "_", e.g. "u1_c2"; empty
			// preferences give "_".
			String userCompanyId = userId + "_" + cmpId;
			siJson = new DatabaseOperationsSI().getDuiJson(userCompanyId, appId);
		}
		AppInfo appInfo = Parser.parserApp(siJson);
		if (appInfo != null) {
			siAppInfo.setAppId(appId);
			siAppInfo.setAppName(appInfo.getName());
			siAppInfo.setAppVersion(appInfo.getVersion());
			siAppInfo.setAppIconUrl(appInfo.getIcon());
			siAppInfo.setAppHotIconUrl(appInfo.getHotIcon());
			siAppInfo.setAppDesc(appInfo.getDesc());
		}
		return siAppInfo;
	}

	public static List<SiFunction> getAllFunction(Context context, String appId) {
		List<SiFunction> siFunList;
		List<MenuInfo> menuInfoList = getAllMenuInfo(context, appId);

		siFunList = new ArrayList<>();
		// A null or empty menu list yields an empty list, never null.
		if (menuInfoList != null && menuInfoList.size() > 0) {
			for (MenuInfo menuInfo : menuInfoList) {
				SiFunction siFunction = new SiFunction();
				siFunction.setName(menuInfo.getName());
				siFunction.setAction(menuInfo.getAction());
				siFunction.setIconUrl(menuInfo.getIcon());
				siFunction.setHot(menuInfo.getHot());
				siFunction.setType(menuInfo.getType());
				siFunList.add(siFunction);
			}
		}

		return siFunList;
	}

	private static List<MenuInfo> getAllMenuInfo(Context context, String appId) {
		String siJson;
		if (Config.SI_DEBUG) {
			siJson = Parser.getJson(context, appId);
		} else {
			BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
			String userId = sp.getString(SPConfig.LOG_USER_ID, "");
			String cmpId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
			String userCompanyId = userId + "_" + cmpId;
			siJson = new DatabaseOperationsSI().getDuiJson(userCompanyId, appId);
		}

		AppInfo appInfo = Parser.parserApp(siJson);
		// An unparsable descriptor gives null here, and getAllFunction treats that as no
		// functions.
		return appInfo == null ? null : getSubMenuInfo(appInfo.getMenus());
	}

	/**
	 * Depth-first flattening keeps order and replaces any menu that has sub-functions with its
	 * leaves; for example, [A(B, C(D)), E] becomes [B, D, E].
	 */
	private static List<MenuInfo> getSubMenuInfo(List<MenuInfo> menuList) {
		List<MenuInfo> tmpList = new ArrayList<>();
		if (menuList != null) {
			for (MenuInfo menu : menuList) {
				List<MenuInfo> subMenuList = menu.getFunctions();
				if (subMenuList != null && subMenuList.size() > 0) {
					tmpList.addAll(getSubMenuInfo(subMenuList));
				} else {
					tmpList.add(menu);
				}
			}
		}
		return tmpList;
	}

	public void openView(String action) {
	}
}
