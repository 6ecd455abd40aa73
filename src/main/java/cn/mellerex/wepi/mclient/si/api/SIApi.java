/*
 * Wraps SI network calls. doPost builds a request header from the target app, type, action and a
 * locally stored version, sends it synchronously, and when the reply carries the session code it
 * logs in again with the saved credentials and resends. request turns a doPost response into a
 * two-slot {code, content} array for callers. getSIIdentifi posts an identification payload built
 * from preferences.
 */
package cn.mellerex.wepi.mclient.si.api;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SIConfig;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.login.LoginUtile;
import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.utils.security.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class SIApi {
	/**
	 *只做请求接口使用，统一解析返回数据的basecode，外层做解析content使用
	 * @param appId 应用ID
	 * @param reqJson 请求的json串
	 * @return {resultCode,content}
	 */
	public Object[] request(String appId,String reqJson) {
		// Slot 0 holds the code and slot 1 the content; if the content is not valid JSON at all,
		// both stay null.
		Object [] resObj = new Object[2];
		Response resp = doPost(appId,reqJson);
		// Any code other than Config.WEPI_HTTP_STATUS is passed through in slot 0 with null
		// content.
		if(resp.getResultCode()!=Config.WEPI_HTTP_STATUS){
			resObj[0] = resp.getResultCode();
			resObj[1] = null;
		}else{
			String respContent = resp.getExtend("content");
			JSONObject jsContent = null;
			try {
				jsContent = new JSONObject(respContent);
				// Used only as a check: content with an appId key counts as success (code 0 plus
				// the raw string). A JSON object without that key makes get throw, so the catch
				// returns 888002 with the object's code field.
				jsContent.get("appId");
				resObj[0] = 0;
				resObj[1] = respContent;
			} catch (JSONException e) {
				if(jsContent!=null){
					try {
						resObj[0] = 888002;
						resObj[1] = jsContent.getString("code");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return resObj;
	}
	
	/**
	 * 提交服务请求数据 
	 * 
	 * @param appid 应用ID
	 * @param reqJsStrParams JSON格式提交的数据
	 * @return 响应
	 */
	public Response doPost(String appid,String reqJsStrParams) {
		// 合成通信服务需要的http参数
		NetworkServiceHelper helper = new NetworkServiceHelper();
		helper.setHeadTo("A" + appid);
		helper.setHeadType(SIConfig.SI_TYPE);
		helper.setBodyAction("1");
		String userId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_ID,"");
		// The version is read from the local SI database for the current user and app.
		helper.setHeadExt(appid,new DatabaseOperationsSI().getVersion(userId, appid));// 合成HEAD段里ext扩展数据
		Response response = helper.doSISyncPost(reqJsStrParams, null);
		// The retry calls doPost again, so another session-expired reply leads to another login
		// round. The rounds stop when login fails or the reply code changes.
		if(needLoginAgain(response)){
			if(retryLogin())//如果登录成功
			{
				response = doPost(appid, reqJsStrParams);
			}
		}
		return response;
	}

	public Response getSIIdentifi(String appid,String md5,long timestamp,Class<? extends BaseModel> respCLass)
	{
		NetworkServiceHelper helper = new NetworkServiceHelper();
		helper.setHeadTo("A" + appid);
		helper.setHeadType(SIConfig.SI_IDENTIFICATION_TYPE);
		helper.setBodyAction(SIConfig.SI_IDENTIFICATION);
		BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getApplication());
		// A missing flag reads as "N", so only an explicit "Y" selects the experience user name
		// key.
		boolean isExpUser="Y".equals(sp.getString(SPConfig.IS_EXPERIENCE_ACCOUNT,"N"));
		String userId = sp.getString(SPConfig.LOG_USER_ID, "");
		helper.setHeadExt(appid,new DatabaseOperationsSI().getVersion(userId, appid));
		String mobile = sp.getString(isExpUser?"LOG_EXP_USER_NAME":SPConfig.LOG_USER_NAME, "");
		StringBuffer sb = new StringBuffer();
		sb.append("{\"appid\":\""+appid+"\",");
		sb.append("\"mobile\":\""+mobile+"\",");
		sb.append("\"userId\":\""+userId+"\","); 
		sb.append("\"md5\":\""+md5+"\",");
		sb.append("\"timestamp\":\""+timestamp+"\"}");
		return helper.doSISyncPost(sb.toString(), respCLass);
	}
	
	private boolean retryLogin(){
		String userName=getFromSP(SPConfig.LOG_USER_NAME);
		String password=getFromSP("USER_PASSWORD_KEY");
		// The stored password is MD5-hashed and lower-cased, and that hash is what
		// LoginUtile.loginSubmit receives.
		String passStr = MD5.digestByMd5(password.toString().getBytes()).toLowerCase();
		boolean success = false;
		// Makes up to three login attempts; the first one that returns WEPI_HTTP_STATUS ends the
		// loop.
		for (int i = 0; i < 3; i++) {
			Response response = LoginUtile.loginSubmit(WepiApp.getApplication(), passStr, userName);
			success = response.getResultCode() == Config.WEPI_HTTP_STATUS;
			if (success) {
				break;
			}
		}
		return success;
	}
	
	public boolean needLoginAgain(Response response){
		// Only CODE_200101 triggers a new login.
		return response.getResultCode()==NetworkServiceHelper.CODE_200101;
	}

	private String getFromSP(String key){
		return BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(key,"");
	}
	
}
