/*
 * Reads the logged-in user id and company id from shared preferences and loads that user's app
 * entries from the local database. It copies each entry's app number, position and visibility into
 * an AppConfigInfo list and posts it to the server with doSyncPost, all on the background thread.
 * The header fields select the server endpoint. The task gives no result: doInBackground returns
 * null.
 */
package cn.mellerex.wepi.mclient.controller.common;

import android.os.AsyncTask;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.model.AppConfigInfo;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;

import java.util.ArrayList;
import java.util.List;

public class AppConfigAsyncTask extends AsyncTask<Void, Integer, Boolean>{

	private static final String TAG = AppConfigAsyncTask.class.getSimpleName();
	@Override
	protected Boolean doInBackground(Void... params) {
		
		BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
		String userid = sp.getString(SPConfig.LOG_USER_ID, "");
		String cmpId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
		
		Request req = new Request();
		// Database key joining both ids with an underscore, e.g. user "u1" and company "c9" give
		// "u1_c9".
		String userCompanyId = userid + "_" + cmpId;
		AppConfigInfo postinfo = new AppConfigInfo();
		postinfo.setUserId(userid);
		postinfo.setCompanyId(cmpId);
		List<SiApp> applist = null;
		applist =  DatabaseOperationsSI.selectAllAppInfo(userCompanyId, cmpId);
		// When the query returns null, the home page list is left unset and the request still
		// carries the user and company ids.
		if (null != applist) {
			ArrayList<AppConfigInfo> appConfigInfos = new ArrayList<AppConfigInfo>();
			for (int i=0;i<applist.size();i++){
				
				SiApp app = applist.get(i);
				AppConfigInfo info = new AppConfigInfo();
				
				info.setAppNo(app.getAppNo());
				// Position and visibility are sent as strings through String.valueOf rather than
				// as their original types.
				info.setSortIndex(String.valueOf(app.getPosition()));
				info.setIsShow(String.valueOf(app.getVisable()));
				appConfigInfos.add(info);
				
				
			}
			postinfo.setHomePage(appConfigInfos);
		}
		postinfo.setUserId(userid);
		postinfo.setCompanyId(cmpId);
		req.putParam(postinfo);
		//发送修改应用信息到服务端
		NetworkServiceHelper net = new NetworkServiceHelper();
		net.setHeadTo("S2011");
		net.setHeadType("2011");
		net.setBodyAction("23");
		net.doSyncPost(req, AppConfigInfo.class);
		// The response of doSyncPost is not read here, so callers of this task get no success or
		// failure signal.
		return null;
	}
	
}
