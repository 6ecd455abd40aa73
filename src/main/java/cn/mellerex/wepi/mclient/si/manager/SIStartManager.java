/*
 * Launches a platform app described by a SiApp record. start parses the app's JSON descriptor into
 * a type, location and open mode. Native apps go to an installed package, a browser URL or a
 * download link, html5 apps go to the shared WebView, and any other type opens in SiMainActivity.
 * When the location holds a sid parameter, a validation request first runs through AsyncTask, and
 * the returned key is put into the launch URL or the intent extras. start clears the app's red-dot
 * count for the logged-in user before it routes the app.
 */
package cn.mellerex.wepi.mclient.si.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SIConfig;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.ServiceCodes;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.si.activity.SiMainActivity;
import cn.mellerex.wepi.mclient.si.entity.SIValModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.FileCacheUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.WebViewUtils;
import cn.mellerex.wepi.si.parser.Parser;
import cn.mellerex.wepi.si.parser.info.AppInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class SIStartManager {
	private static final String TAG = "SIStartManager";
	/**
	 * Used to start every activity. openSIAPKByURL and the SiMainActivity branch add no
	 * FLAG_ACTIVITY_NEW_TASK, so those paths need a context that can start activities directly.
	 */
	private Context context;

	public SIStartManager(Context context) {
		this.context = context;
	}

	/**
	 * 平台内跳转
	 */
	public void start(SiApp app){
		//若app为空
		if (app == null) {
			// A null app becomes an empty SiApp, so the getters below can be called without null
			// checks; its fields stay unset.
			app = new SiApp();
		}
		
		// In debug builds the record is overwritten with the fixed "bgzl" app, and its descriptor
		// is read through Parser.getJson.
		if(cn.mellerex.wepi.mclient.constant.Config.SI_DEBUG){
			app.setAppNo("bgzl");
			app.setDuiJson(Parser.getJson(context,"bgzl"));
		}
		// The user and company ids read here clear the badge count and are passed to
		// SiMainActivity.
		BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
		String userId = sp.getString(SPConfig.LOG_USER_ID, "");
		String cmpId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
		//清除小红点提示
		DatabaseOperationsSI.setNumberByAndAppNo(userId, app.getAppNo(), 0);
		
		// These defaults apply when the descriptor does not parse: an empty type leads to the
		// SiMainActivity branch, and navigation and titlebar stay true.
		String appType = "";
		String location = "";
		String url = "";
		String appopenway = "";
		boolean navigation = true;
		boolean titlebar = true;
		
		AppInfo appInfo = Parser.parserApp(app.getDuiJson()); 
		if(appInfo != null){
			appType = appInfo.getType();
			location = appInfo.getLocation();
			// Both placeholders of SIConfig.APK_DOWN are filled with the app number, so appNo "x"
			// puts "x" in each slot.
			url = String.format(cn.mellerex.wepi.mclient.constant.SIConfig.APK_DOWN, app.getAppNo(), app.getAppNo());
			appopenway = appInfo.getAppopenway();
			navigation = appInfo.getNavigation();
			titlebar = appInfo.getTitlebar();
		}
		
		// The descriptor type picks the launcher: "native" and "html5" have their own handlers,
		// and every other value, including an empty one, opens the app inside SiMainActivity.
		if("native".equals(appType)){
			dealSiNativeAPP(location, url, app.getAppNo(), appopenway);
		}else if("html5".equals(appType)){
			dealSILightHtml5(location, app.getAppName(), app.getAppNo(), navigation, titlebar,app.getAppNo());
		}else{
			//清除小红点提示
			clearRedCircle(app.getAppNo());
			// Name, number, user id and company id travel under SIMAIN_ keys.
			Intent intent = new Intent(context, SiMainActivity.class);
			intent.putExtra("SIMAIN_APPNAME", app.getAppName());
			intent.putExtra("SIMAIN_APPID", app.getAppNo());
			intent.putExtra("SIMAIN_USERID", userId);
			intent.putExtra("SIMAIN_CMPID", cmpId);
			context.startActivity(intent);
			SimpleProgressDialog.dismiss();
		}
	}

	/**
	 * 处理原生应用交互
	 * */
	private void dealSiNativeAPP(String location, final String downUrl, final String appId,final String appopenway) {
		// The location is parsed into a parameter map. A null map sends the app straight to the
		// browser in "url" mode, and any other mode then starts nothing.
		final Map<String, String> params = StringUtils.getParamaterFromProtocol(location);
		if (params != null) {

			// A sid key only marks that validation is needed; its own value is never used, because
			// the key comes from the SI_VAL_HTML5_NATIVEAPP call.
			boolean needVal = params.containsKey("sid");
			if (!needVal) {
				// url和原生应用方式区分打开
				if ("url".equals(appopenway)) {
					openSIAPKByURL(location, appId);
				}else{
					openSIApk(params, null, downUrl);
				}
			} else {
				// The request names the app through the "appid" extend field. doInBackground sends
				// it, and onPostExecute handles the result.
				final Request request = new Request();
				request.setServiceCode(ServiceCodes.SI_VAL_HTML5_NATIVEAPP);
				request.setExtend("appid", appId);
				
				AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onPostExecute(Object result) {
						SimpleProgressDialog.dismiss();
						// A null result shows nothing. A result code other than
						// Config.WEPI_HTTP_STATUS is looked up in the Config.URL_CODE_ERROR
						// properties, and an unknown code shows an empty message.
						if (result != null) {
							Response response = (Response) result;
							if (response.getResultCode() == Config.WEPI_HTTP_STATUS) {
								SIValModel model = (SIValModel) response.getResult();
								// Both appid and key must be non-empty before anything opens;
								// otherwise a failure toast is shown.
								if (model != null && !StringUtils.isEmpty(model.getAppid()) && !StringUtils.isEmpty(model.getKey())) {
									// url和原生应用方式区分打开
									if ("url".equals(appopenway)) {
										// In URL mode the address is rebuilt from arg0 with the
										// validated sid and appID. contactName and contactPhone
										// are appended only when the location named them.
										StringBuffer url = new StringBuffer();
										url.append(params.get("arg0"));
										url.append("?sid=" + model.getKey());
										url.append("&appID=" + appId);
										if (params.containsKey("contactName")) {
											url.append("&contactName=" + BaseSharedPreferences.getInstance(context).getString("LOG_USER_REALNAME", ""));
										}
										if (params.containsKey("contactPhone")) {
											url.append("&contactPhone=" + BaseSharedPreferences.getInstance(context).getString(SPConfig.LOG_USER_NAME, ""));
										}
										openSIAPKByURL(url.toString(), appId);
									} else {
										openSIApk(params, model.getKey(), downUrl);
									}
								} else {
									WepiToastUtil.showLong(context, "鉴权失败");
								}
							} else {
								Properties p = FileCacheUtil.getLocalFile(context, Config.URL_CODE_ERROR);
								WepiToastUtil.showLong(context, p.getProperty(String.valueOf(response.getResultCode()),""));
							}
						}
					}

					@Override
					public Object doInBackground(Object... params) {
						return ServiceFacade.App.callService(request);
					}

					@Override
					public void onError(Exception result) {
						SimpleProgressDialog.dismiss();
					}
				},request);
			}
		} else {
			// 直接跳转
			if ("url".equals(appopenway)) {
				openSIAPKByURL(location, appId);
			}
		}
	}

	/**
	 * ACTION_VIEW with CATEGORY_BROWSABLE lets the system choose the handler for the location.
	 */
	private void openSIAPKByURL(String location, String appId) {
		// 清除小红点提示
		clearRedCircle(appId);

		Intent intent = new Intent();
		Uri data = Uri.parse(location);
		intent.setData(data);
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		context.startActivity(intent);
	}

	/**
	 * 原生方式打开SI应用程序
	 */
	private void openSIApk(Map<String, String> params, String key, String apkDownUrl) {

		// packageName and className from the location name the component to start. The appID from
		// those same parameters is the one whose badge is cleared and which is sent along with
		// sid.
		String packageName = params.get("packageName");
		String className = params.get("className");
		String appID = params.get("appID");

		// 清除小红点提示
		clearRedCircle(appID);

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		ComponentName componentName = new ComponentName(packageName, className);
		intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Bundle bundle = new Bundle();
		// sid and appID are added only when a validated key exists. Each contact, user and company
		// field is added only if the location named it.
		if (key != null) {
			bundle.putString("sid", key);
			bundle.putString("appID",appID);
		}

		BaseSharedPreferences sp = BaseSharedPreferences.getInstance(context);
		if (params.containsKey("contactName")) {
			bundle.putString("contactName", sp.getString("LOG_USER_REALNAME", ""));
		}
		if (params.containsKey("contactPhone")) {
			// When IS_EXPERIENCE_ACCOUNT is "Y" or missing, the experience-account name is sent as
			// contactPhone.
			bundle.putString("contactPhone", "Y".equals(sp.getString(SPConfig.IS_EXPERIENCE_ACCOUNT, "Y")) ? sp.getString("LOG_EXP_USER_NAME", "") : sp.getString(SPConfig.LOG_USER_NAME, ""));
		}
		if(params.containsKey("userId")){
			bundle.putString("userId", sp.getString(SPConfig.LOG_USER_ID, ""));
		}
		if(params.containsKey("cmpId")){
			bundle.putString("cmpId", sp.getString(SPConfig.LOG_USER_COMPANY_ID, ""));
		}
		if(params.containsKey("cmpName")){
			bundle.putString("cmpName", sp.getString(SPConfig.LOG_USER_COMPANY_NAME, ""));
		}

		intent.putExtras(bundle);

		// If the package is not installed, the download URL is opened instead.
		if(isAvilible(WepiApp.getApplication().getBaseContext(),packageName)){
			context.startActivity(intent);
		}else if(!StringUtils.isEmpty(apkDownUrl)){
			Intent downIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkDownUrl));
			downIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(downIntent);
		}
		SimpleProgressDialog.dismiss();
	}
	
	/**
	 * 生成html5的地址
	 */
	private String genHtml5Url(Map<String, String> params,String appId, String sid){
		// Builds arg0 + "?appID=" + appId, then the optional sid, contact, user and company
		// fields, then every other location parameter; for example, arg0 "base", appId "a1", sid
		// "k" and an extra lang=zh give "base?appID=a1&sid=k&lang=zh".
		BaseSharedPreferences sp = BaseSharedPreferences.getInstance(context);
		// Here a missing IS_EXPERIENCE_ACCOUNT flag counts as a normal account.
		boolean isExpUser = "Y".equals(sp.getString(SPConfig.IS_EXPERIENCE_ACCOUNT, "N"));
		StringBuffer website = new StringBuffer();
		website.append(params.get("arg0"));
		website.append("?appID=" + appId);
		if(!StringUtils.isEmpty(sid)){
			website.append("&sid=" + sid);
		}
		// Only the two contact values are UTF-8 URL-encoded. An encoding failure is just logged,
		// and the URL is still finished without those values.
		try{
			if (params.containsKey("contactName")) {
				website.append("&contactName=").append(URLEncoder.encode(sp.getString("LOG_USER_REALNAME", ""),"UTF-8"));
			}
			if (params.containsKey("contactPhone")) {
				website.append("&contactPhone=").append(URLEncoder.encode(isExpUser ? sp.getString("LOG_EXP_USER_NAME", "") : sp.getString(SPConfig.LOG_USER_NAME, ""),"UTF-8"));
			}
		}catch(UnsupportedEncodingException e){
			Log.d(TAG, "编码联系人信息失败",e);
		}
		if(params.containsKey("userId")){
			website.append("&userId=" + sp.getString(SPConfig.LOG_USER_ID, ""));
		}
		if(params.containsKey("cmpId")){
			website.append("&cmpId=" + sp.getString(SPConfig.LOG_USER_COMPANY_ID, ""));
		}
		if(params.containsKey("cmpName")){
			website.append("&cmpName=" + sp.getString(SPConfig.LOG_USER_COMPANY_NAME, ""));
		}
		
		//加入用户自定义的系统参数
		Set<String> params_key = params.keySet();
		// Keys already handled above, plus arg0 and appID, are skipped so each appears at most
		// once. The rest are appended as given, in the map's iteration order.
		for(String key : params_key){
			if(key.equals("sid") || key.equals("contactName") || key.equals("contactPhone") 
			|| key.equals("userId") || key.equals("cmpId") || key.equals("cmpName")
			|| key.equals("arg0") || key.equals("appID")){
				continue;
			}else{
				website.append("&"+key+"="+params.get(key));
			}
		}
		return website.toString();
	}
	
	private void dealSILightHtml5(String location, final String appName, final String appId, final boolean navigation, final boolean titlebar,final String appNo) {
		final Map<String, String> params = StringUtils.getParamaterFromProtocol(location);
		// A sid key triggers the same validation call as for native apps before the WebView opens.
		boolean needVal = params.containsKey("sid");
		if(!needVal){
			String url = genHtml5Url(params, appId, null);
			// 调用公共的WebView进行打开
			WebViewUtils.openSISHTML5(context, url, appName, appId, navigation, titlebar,appNo);
		}else{
			final Request request = new Request();
			request.setServiceCode(ServiceCodes.SI_VAL_HTML5_NATIVEAPP);
			request.setExtend("appid", appId);
			AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

				@Override
				public void onPreExecute() {
				}

				@Override
				public void onPostExecute(Object result) {
					SimpleProgressDialog.dismiss();
					if (result != null) {
						Response response = (Response) result;
						if (response.getResultCode() == Config.WEPI_HTTP_STATUS) {
							SIValModel model = (SIValModel) response.getResult();
							if (model != null && !StringUtils.isEmpty(model.getAppid()) && !StringUtils.isEmpty(model.getKey())) {
								// The URL uses the appid returned by validation, while the WebView
								// still receives the original appId and appNo.
								String url = genHtml5Url(params, model.getAppid(), model.getKey());
								// 调用公共的WebView进行打开
								WebViewUtils.openSISHTML5(context, url, appName, appId, navigation,titlebar,appNo);
							} else {
								WepiToastUtil.showLong(context, "鉴权失败");
							}
						} else {
							// NetworkServiceHelper.NET_ERROR_CODE gets a timeout message; any
							// other code is shown in brackets inside the failure toast.
							if(response.getResultCode()==NetworkServiceHelper.NET_ERROR_CODE){
								WepiToastUtil.showLong(context, "网络连接超时");
							}else{
								WepiToastUtil.showLong(context, "鉴权失败「"+response.getResultCode()+"」");
							}
						}
					}
				}

				@Override
				public Object doInBackground(Object... params) {
					return ServiceFacade.App.callService(request);
				}

				@Override
				public void onError(Exception result) {
					SimpleProgressDialog.dismiss();
				}
			},request);
		}
	}

	/**
	 * 生成带入userId参数的url
	 */
	private String genEntryUrlWithUserId(String url) {
		// Appends the logged-in user id, adding "?" first only when the URL has none. So "a"
		// becomes "a?&userId=u", and "a?x=1" becomes "a?x=1&userId=u".
		String urlWithUserId;

		BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
		String userId = sp.getString(SPConfig.LOG_USER_ID, "");
		StringBuilder urlBuilder = new StringBuilder(url);
		if(url.lastIndexOf("?")==-1){
			urlBuilder.append("?");
		}
		urlBuilder.append("&userId=").append(userId);
		urlWithUserId = urlBuilder.toString();

		return urlWithUserId;
	}

	/**
	 * Sets the stored badge count for this app and the logged-in user to zero.
	 */
	private void clearRedCircle(String appID) {
		//清除小红点提示
		BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getApplication());
		String userIdStr = sp.getString(SPConfig.LOG_USER_ID,"");
		DatabaseOperationsSI.setNumberByAndAppNo(userIdStr,appID,0);
	}


	/**
	 * A package counts as installed when getPackageInfo finds it. NameNotFoundException means it
	 * is absent, and the returned info is discarded.
	 */
	private boolean isAvilible(Context context,String packageName){
		//获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		//查询指定包名的包信息判断是否已安装
		boolean isApkInstalled = false;
		try {
			packageManager.getPackageInfo(packageName,PackageManager.GET_GIDS);
			isApkInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return  isApkInstalled;
	}
}
