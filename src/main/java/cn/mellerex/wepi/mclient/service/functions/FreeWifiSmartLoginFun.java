/*
 * Logs the phone into a portal-gated Wi-Fi: it probes a detection URL and, when the probe is
 * redirected, runs a chain of login steps. execute takes registerUrl and loginUrl from the
 * request's extends and hands the request to a SmartWifiClient that uses the logging
 * DefaultSmartWifiCallback. The client's login fills one LoginParams in a fixed order: gateway
 * values from the redirect URL, then productSpecId and password from the register reply, then the
 * login call, then token parsing and a follow of the token's redirect. The token lives in a static
 * field shared by all instances, and on success it is posted to the server with the stored user
 * id.
 */
package cn.mellerex.wepi.mclient.service.functions;

import android.util.Log;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.NetConfig;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;
import cn.mellerex.wepi.mclient.utils.SmartWiFiUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类利用智慧wifi认证登录
 * 
 */
public class FreeWifiSmartLoginFun implements Function {
	private static final String TAG = "FreeWifiSmartLogin";

	@Override
	public void init(Map<String, String> params) {
	}

	/**
	 * If SmartWifiClient.login throws, for example because fetchProductSpecId finds no gwid, the
	 * error is only logged and null is returned instead of a Response, so callers must handle
	 * null.
	 */
	@Override
	public Response execute(Request request) {
		Response response = null;
		try {
			String registerUrl = request.getExtend("registerUrl");
			String loginBaseURL = request.getExtend("loginUrl");
			SmartWifiCallback cb = new DefaultSmartWifiCallback();

			SmartWifiClient swc = new SmartWifiClient(registerUrl, loginBaseURL, cb);
			response = swc.login(request);
		} catch (Exception e) {
			Log.e(TAG, "登录智慧wifi出现错误", e);
		}
		return response;
	}

	/**
	 * A non-static inner class, so login can call the outer sendToken. login must run first,
	 * because it creates the LoginParams that every later step reads and writes.
	 */
	class SmartWifiClient {
		public static final String DETECT_REDIRECT_URL = "http://www.baidu.com";
		private int status;
		/**
		 * Query keys looked for in the portal redirect URL; their values fill gwid, gw_address and
		 * gw_port.
		 */
		private final String URL_KEY_GW_ID = "gw_id";
		private final String URL_KEY_GW_ADDRESS = "gw_address";
		private final String URL_KEY_GW_PORT = "gw_port";

		private String registerBaseUrl;// 注入属性
		private String registerURI = "/wifiSwai/wifi/appRegister";

		private String loginBaseUrl;

		SmartWifiCallback smartWifiCallback;
		LoginParams loginParams;

		public SmartWifiClient() {

		}

		public SmartWifiClient(String registerBaseUrl, String loginBaseUrl, SmartWifiCallback smartWifiCallback) {
			this.smartWifiCallback = smartWifiCallback;
			this.registerBaseUrl = registerBaseUrl;
			this.loginBaseUrl = loginBaseUrl;
		}

		public Response login(Request request) throws Exception {
			loginParams = new LoginParams();
			loginParams.mobilePhone = request.getExtend("mobile");
			loginParams.password = request.getExtend("password");
			Response response = new Response();
			SmartWiFiUtil.HttpResponse redirectResponse = SmartWiFiUtil.getDoGetURL2(NetConfig.WIFI_DETECT_URL, loginParams.mobilePhone);
			// A 200 reply means no portal intercepted the probe, so success is reported with code
			// 0 and no token. Any other code is treated as a redirect, and its responseText is
			// used as the portal URL.
			if (redirectResponse.responseCode == 200) {
				smartWifiCallback.onLoginSuccess(loginParams, "");
				response.setResultCode(0);
			} else {
				String loginURL = redirectResponse.responseText;
				// 1、解析重定向URL，获取登录所需参数
				parseLoginParams(loginURL);
				// 2、获取智慧wifi认证所需的产品规格和用户密码
				String fetchResult = fetchProductSpecId();
				// 3、执行智慧wifi登录终端认证
				SmartWiFiUtil.HttpResponse finalLoginResponse = null;
				// If the register reply is missing or not accepted, the login call is skipped and
				// parseLoginResult gets null, which reports failure and leads to code -1.
				if (parseProductSpecId(fetchResult)) {
					finalLoginResponse = doSmartWifiLogin();
				}
				// 4、解析并事件回调
				if (parseLoginResult(finalLoginResponse != null ? finalLoginResponse.responseText : null)) {
					response.setResultCode(0);
					// The token comes from the static last token, which holds only what this
					// login parsed.
					if (getLastToken() != null && getLastToken().token != null) {
						response.setExtend("token", getLastToken().token);
						sendToken(getLastToken().token);// TODO 此处应使用事件通知
					}
				} else {
					response.setResultCode(-1);
				}
			}
			return response;
		}

		private SmartWiFiUtil.HttpResponse doSmartWifiLogin() {
			// This sends the password from the register reply, not the one from the request,
			// because parseJSONString overwrote it before this point; autoAuth keeps its default
			// "1".
			return SmartWiFiUtil
					.login(loginBaseUrl, loginParams.mobilePhone, loginParams.password, loginParams.productSpecId,
							loginParams.gw_address, loginParams.gw_port, loginParams.gwid, loginParams.autoAuth);
		}

		/**
		 * 解析重定向URL，获取登录所需参数，并打包成LoginParams
		 * 
		 */
		protected LoginParams parseLoginParams(String loginURL) {
			// Everything from the first '?' is split on '&'. For "login?gw_id=A1&gw_port=2060" the
			// pieces are "", "gw_id=A1" and "gw_port=2060", giving gwid A1 and gw_port 2060. A
			// piece that does not split into exactly two parts is skipped; this covers the empty
			// first piece, "gw_id=" and a value that contains '='.
			if (!StringUtils.isEmpty(loginURL)) {
				int signIndex = loginURL.indexOf("?");
				String[] parameter = loginURL.substring(signIndex, loginURL.length()).replace("?", "&").split("&");
				for (int i = 0; i < parameter.length; i++) {
					String[] para = parameter[i].split("=");
					if (para.length == 2) {
						if (para[0].equals(URL_KEY_GW_ID)) {
							loginParams.gwid = para[1];
							if (!StringUtils.isEmpty(loginParams.gwid)) {
							}
						}
						if (para[0].equals(URL_KEY_GW_ADDRESS)) {
							loginParams.gw_address = para[1];
						}
						if (para[0].equals(URL_KEY_GW_PORT)) {
							loginParams.gw_port = para[1];
						}
					}
				}
				Log.d(TAG, "-----gwid-----" + loginParams.gwid);
			} else {
				Log.e(TAG, "获取重定向数据失败");
				// Reassigned only for the log line below; gwid stays null, so fetchProductSpecId
				// will throw next.
				loginURL = "获取重定向数据失败";
			}
			Log.d(TAG, "第一步--->连接wifi，获取重定向的URL:" + loginURL);
			return loginParams;
		}

		/**
		 * 执行智慧wifi注册请求，获取登录所用的合法用户密码,及获取认证的产品规格
		 * 
		 */
		protected String fetchProductSpecId() {
			// The register query needs both values. The exception leaves login and reaches the
			// catch in execute. When both values are empty, the message names gwid.
			if (StringUtils.isEmpty(loginParams.gwid) || StringUtils.isEmpty(loginParams.mobilePhone)) {
				throw new IllegalArgumentException(new StringBuilder()
						.append(StringUtils.isEmpty(loginParams.gwid) ? "gwid" : "mobilePhone")
						.append("为空，无法继续执行动作fetchProductSpecId").toString());
			}

			String gwId = loginParams.gwid;
			String mobilePhone = loginParams.mobilePhone;
			Map<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("gwId", gwId); // 终端id
			mapParams.put("mobilePhone", mobilePhone);// 用户的手机号码

			String url = registerBaseUrl + registerURI + "?" + SmartWiFiUtil.joinParas(mapParams);
			Log.d(TAG, "fetch ProductSpecId from: " + url);

			String s = null;
			try {
				// On a request error the callback is told and null is returned, which
				// parseProductSpecId treats as failure.
				s = SmartWiFiUtil.requestByGet(url);
			} catch (Exception e) {
				e.printStackTrace();
				smartWifiCallback.onFetchProductSpecIdFail(loginParams, e);
			}
			return s;
		}

		/**
		 * 解析从智慧wifi注册请求中解析客户端所必需的参数
		 */
		protected boolean parseProductSpecId(String fetchResult) {
			boolean isParsed;
			if (fetchResult == null || fetchResult.equals("")) {
				Log.e(TAG, "获取" + "ProductSpecId失败");
				isParsed = false;
				fetchResult = "获取ProductSpecId失败";
			} else {
				if (parseJSONString(fetchResult, loginParams)) {
					isParsed = true;
				} else {
					Log.e(TAG, "解析ProductSpecId失败");
					isParsed = false;
				}
			}
			Log.d(TAG, "第二步--->获取productSpecId结果：" + fetchResult);
			return isParsed;
		}

		/**
		 * 解析智慧wifi登录认证结果
		 */
		protected boolean parseLoginResult(String result) {
			// Success needs a token in the reply and a followed token redirect.
			boolean isSucess = true;
			Log.d(TAG, "第三步--->登录返回结果：" + result);

			if (result == null || result.equals("")) {
				Log.e(TAG, "登录失败");
				smartWifiCallback.onLoginFailure(loginParams, "登录失败");
				isSucess = false;
			} else {
				Log.d(TAG, "最终返回===" + result);
				// The && short-circuits, so the token redirect is followed only after a token was
				// parsed. Either failure returns false without calling onLoginFailure.
				if (parseTokenData(result) && redirectAuthWithToken()) {
					smartWifiCallback.onLoginSuccess(loginParams, result);
				} else {
					isSucess = false;
				}
			}
			return isSucess;
		}

		/**
		 * 登录成功后redirect至token中的地址
		 */
		private boolean redirectAuthWithToken() {
			boolean bRet = false;
			// Reads the static field set by parseTokenData. An empty token is rejected here even
			// though parseTokenData stored it, and only a 200 reply to the token's redirect URL
			// counts as success.
			if (mLastToken != null && !StringUtils.isEmpty(mLastToken.token)) {
				try {
					SmartWiFiUtil.HttpResponse response = SmartWiFiUtil.getDoGetURL2(mLastToken.redirect, "");
					if (response.responseCode == 200) {
						bRet = true;
					}
				} catch (Exception ex) {
					Log.w(TAG, "跳转token认证地址出错", ex);
				}
			}
			return bRet;
		}

		/**
		 * 从登录成功后的返回的数据中解析token
		 */
		private boolean parseTokenData(String result) {
			setLastToken(null);
			try {
				JSONObject jsonObject = new JSONObject(result);

				// resultCode falls back to "-1" and is stored, not checked. A missing redirect
				// becomes "", which contains no token.
				String resultCode = jsonObject.optString("resultCode", "-1"); // 返回值
				String redirect = jsonObject.optString("redirect", ""); // url
				String token = null;

				// 取token值
				String tokenPartial = "token=";// token特征字符串
				// For the redirect "auth?token=ab12&x=1", "token=" is found at 5 and the next '&'
				// at 15, so substring(11, 15) gives ab12. With no later '&' the token runs to the
				// end of the string. A trailing "token=" gives an empty token that is not null.
				int tokenValPos = redirect.indexOf(tokenPartial);
				if (tokenValPos > -1) {
					int tokenEndPos = redirect.indexOf('&', tokenValPos);
					if (tokenEndPos == -1) {
						tokenEndPos = redirect.length();
					}
					token = redirect.substring(tokenPartial.length() + tokenValPos, tokenEndPos);// 获得token
				}
				if (token != null) {
					setLastToken(new AuthToken(resultCode, redirect, token));
				}

			} catch (JSONException ex) {
				Log.w(TAG, "解析token出错！！！", ex);
			}

			// True only when this call stored a token, since the static field is cleared first.
			return getLastToken() != null;
		}

		private boolean parseJSONString(String JSONString, LoginParams loginParams) {
			boolean isFinished = false;
			try {
				JSONObject json = new JSONObject(JSONString);

				// getJSONObject throws when resHead is missing, and the catch turns that into
				// false. optString gives "" for a missing resCode, so only an explicit "0"
				// succeeds; a missing productSpecId or password is then stored as "".
				JSONObject resHead = json.getJSONObject("resHead");
				String resCode = resHead.optString("resCode");
				String resInfo = resHead.optString("resInfo");
				if (resCode.equals("0")) {// 成功
					loginParams.productSpecId = json.optString("productSpecId");
					loginParams.password = json.optString("password");
					isFinished = true;
				} else {
					Log.e(TAG, resInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return isFinished;
		}

	}

	private class LoginParams {
		String gwid;
		String gw_address;
		String gw_port;
		String mobilePhone;
		String productSpecId;
		String password;
		String autoAuth = "1";
	}

	/**
	 * 登录请求的result回调接口
	 * 
	 */
	interface SmartWifiCallback {
		/**
		 * onLoginSuccess fires when the phone is already online (with an empty response) and after
		 * a token redirect is followed. onLoginFailure fires only for an empty login reply, and
		 * onFetchProductSpecIdFail when the register GET throws.
		 */
		void onLoginSuccess(LoginParams loginParams, String response);

		void onLoginFailure(LoginParams loginParams, String response);

		void onFetchProductSpecIdFail(LoginParams loginParams, Exception e);
	}

	/**
	 * 缺省登录结果处理
	 * 
	 * 
	 */
	public static class DefaultSmartWifiCallback implements SmartWifiCallback {
		@Override
		public void onLoginSuccess(LoginParams loginParams, String response) {
			Log.d(TAG, "onLoginSuccess: " + response);
		}

		@Override
		public void onLoginFailure(LoginParams loginParams, String response) {
			Log.d(TAG, "onLoginFailure: " + response);
		}

		@Override
		public void onFetchProductSpecIdFail(LoginParams loginParams, Exception e) {
			Log.d(TAG, "onFetchProductSpecIdFail: " + e.getMessage());
		}

	}

	/**
	 * Sends the token together with the stored user id, which is "" when preferences are
	 * unavailable. The post runs synchronously on the caller's thread inside login, and its reply
	 * is ignored.
	 */
	private void sendToken(String token) {
		BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
		String s = "";
		if (sp != null) {
			s = sp.getString(SPConfig.LOG_USER_ID, "");
		}
		NetworkServiceHelper helper = new NetworkServiceHelper("2001", "S2001", "26");

		Request request = new Request();
		request.setExtend("userId", s);
		request.setExtend("token", token);
		helper.doSyncPost2(request);
	}

	/**
	 * 登录结果封装类
	 * 
	 */
	class AuthToken {
		AuthToken(String resultCode, String redirect, String token) {
			this.resultCode = resultCode;
			this.redirect = redirect;
			this.token = token;
		}

		String resultCode;
		String redirect;
		String token;
	}

	/**
	 * Shared by all instances and threads; the synchronized accessors lock on the class.
	 */
	private static AuthToken mLastToken;

	public synchronized static AuthToken getLastToken() {
		return mLastToken;
	}

	public synchronized static void setLastToken(AuthToken lastToken) {
		FreeWifiSmartLoginFun.mLastToken = lastToken;
	}

}
