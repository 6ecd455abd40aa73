/*
 * Opens web pages inside WeiSiteActivity, passing the URL, title and display flags as intent
 * extras. Every launcher first calls clearRedCircle, which zeroes a stored number for the given
 * app id under the logged-in user's id from shared preferences. openMellerexWepis also builds a
 * query string from the stored phone, company id and device id, encrypts it with DESede plus
 * Base64, and appends it URL-encoded as parameter k. It then delegates to openHTML5 under the app
 * id "wepis".
 */
package cn.mellerex.wepi.mclient.utils;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.si.activity.WeiSiteActivity;

import java.net.URLEncoder;

public class WebViewUtils {
	
	private static final String TAG = WebViewUtils.class.getSimpleName();

	//打开Wepi平台信息，用户信息加密后以参数k附加到URL
	public static void openMellerexWepis(Context context, String URL, String title) {
		try {
			// A missing preference falls back to an empty string, so the query is still built with
			// blank values.
			String contactPhone = BaseSharedPreferences.getInstance(context).getString(SPConfig.LOG_USER_NAME, "");
			String companyId = BaseSharedPreferences.getInstance(context).getString(SPConfig.LOG_USER_COMPANY_ID, "");
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// If reading the device id throws, for example without phone-state permission, the
			// catch below swallows it and no page opens.
			String imei = telephonyManager.getDeviceId();

			String parm = String.format("mobile=%s&companyId=%s&uuid=%s", contactPhone, companyId,
					imei);
			String crypto = DESede.encryptAndBase64(Config.DES_KEY, parm.getBytes("UTF-8"));

			StringBuffer urlH5 = new StringBuffer();

			urlH5.append(URL);
			if (URL.contains("?")) {
				if ("?".equals("" + urlH5.charAt(urlH5.length() - 1))) {
					urlH5.append("k=");
				} else {
					urlH5.append("&k=");
				}
			} else {
				urlH5.append("?k=");
			}
			// Base64 output can contain '+', '/' and '=', which have meaning in a query string, so
			// it is percent-encoded first.
			urlH5.append(URLEncoder.encode(crypto, "UTF-8"));
			openHTML5(context, urlH5.toString(), title, "wepis", false, true);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void openHTML5(Context context, String url, String appName, String appId, boolean navigation, boolean titlebar) {
		clearRedCircle(context, appId);
		Intent intent = new Intent(context, WeiSiteActivity.class);
		intent.putExtra("HtmlWeiSite", url);
		intent.putExtra("appName", appName);
		intent.putExtra("navigation", navigation);
		intent.putExtra("titlebar", titlebar);
		context.startActivity(intent);
	}
	
	/**
	 * Reads the user id with an empty default and passes it, the app id and 0 to
	 * DatabaseOperationsSI.setNumberByAndAppNo.
	 */
	private static void clearRedCircle(Context context, String appID) {
		String userId = BaseSharedPreferences.getInstance(context).getString(SPConfig.LOG_USER_ID, "");
		DatabaseOperationsSI.setNumberByAndAppNo(userId, appID, 0);
	}

	/**
	 * 在WebView中打开H5页面
	 */
	public static void openHTML5InWebView(Context context, String url, String appName, String appId, boolean navigation, boolean titlebar, String appNo) {

		// Unlike openHTML5, this public variant also forwards appNo to the activity.
		clearRedCircle(context, appId);
		Intent intent = new Intent(context, WeiSiteActivity.class);
		intent.putExtra("HtmlWeiSite", url);
		intent.putExtra("appName", appName);
		intent.putExtra("navigation", navigation);
		intent.putExtra("titlebar", titlebar);
		intent.putExtra("appNo", appNo);
		context.startActivity(intent);
	}

	/**
	 * 打开H5页面，附带体验账号标识并禁用返回
	 */
	public static void openSISHTML5(Context context, String url, String appName, String appId, boolean navigation, boolean titlebar, String appNo) {
		BaseSharedPreferences sp = BaseSharedPreferences.getInstance(context);
		clearRedCircle(context, appId);
		Intent intent = new Intent(context, WeiSiteActivity.class);
		intent.putExtra("HtmlWeiSite", url);
		intent.putExtra("appName", appName);
		intent.putExtra("navigation", navigation);
		intent.putExtra("titlebar", titlebar);
		// Sends the stored experience-account flag, defaulting to "N" when unset. Back navigation
		// is then switched off through isEnableBack.
		intent.putExtra("isExpUser", sp.getString(SPConfig.IS_EXPERIENCE_ACCOUNT, "N"));
		intent.putExtra("appNo", appNo);
		intent.putExtra("isEnableBack", Boolean.FALSE);
		
		
		context.startActivity(intent);
		
		
	}


}
