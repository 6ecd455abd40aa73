/*
 * Logs a user in against the remote service and caches the returned session and profile on the
 * device. submitLogin builds a LoginModel, with the password MD5-hashed by default, and sends it
 * as service 200001. On result code 0 it hands the result to saveUserInfo, which writes
 * preferences, builds the access URL and header, downloads the company images and stores the
 * record through UserInfoDao. The static saveIsSameLastTime flag is set by the five-argument
 * loginSubmit and read later inside saveUserInfo. So the flag left by the last such call also
 * applies to logins made through the other overloads.
 */
package cn.mellerex.wepi.mclient.controller.login;

import android.content.Context;
import android.os.Build;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.banner.GetBitMap;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.dao.UserInfoDao;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.LoginResultModel;
import cn.mellerex.wepi.mclient.model.vo.LoginModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.AndroidDeviceUtils;
import cn.mellerex.wepi.mclient.utils.Base64;
import cn.mellerex.wepi.mclient.utils.FileUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.SystemUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;
import cn.mellerex.wepi.mclient.utils.security.MD5;

public class LoginUtile {
	private static final String TAG = "LoginUtile";
	/**
	 * Result code the service returns for a successful login; any other code skips all local
	 * saving.
	 */
	private static final int SERVER_SUCESS = 0;
	/**
	 * Only set by the five-argument loginSubmit, so it keeps its last value across later calls
	 * that use other overloads.
	 */
	private static boolean saveIsSameLastTime = false;
	public static final String TOURIST_PHONE_KEY = "tourist.phone";

	public static Response loginSubmit(Context context, String pas, String user, boolean savePas) {
		return loginSubmit(context, pas, user, savePas, true);
	}

	public static Response loginSubmit(Context context, String pas, String user, boolean savePas,
			boolean cryptoEnabled) {
		// Must be set before submitLogin runs, because saveUserInfo reads it during the same call
		// to decide whether to store the device flag.
		saveIsSameLastTime = savePas;
		return submitLogin(context, pas, user, cryptoEnabled);
	}

	public static Response loginSubmit(Context context, String pas, String user) {
		// 登录
		return submitLogin(context, pas, user, true);
	}

	public static Response submitLogin(Context context, String pas, String user, boolean cryptoEnabled) {
		Request req = new Request();
		req.setServiceCode(200001);

		String passStr;
		// Hashing gives lowercase hex MD5, the same form registration uses when sending a new
		// password, so both sides send matching hashes.
		if (cryptoEnabled) {
			passStr = MD5.digestByMd5(pas.toString().getBytes()).toLowerCase();
		} else {
			passStr = pas;
		}

		String device = Build.MODEL;
		// Company id saved by the previous successful login, or an empty string on first login.
		String companyId = BaseSharedPreferences.getInstance(context).getString(SPConfig.LOG_USER_COMPANY_ID, "");
		LoginModel lm = new LoginModel(Config.OS, passStr, SystemUtils.getCurrentVersionName(context),
				AndroidDeviceUtils.getIMEI(context), user, device, companyId);
		req.putParam(lm);
		Response res = ServiceFacade.App.callService(req);
		// A null response and any non-zero code both skip saving; the caller gets the response
		// back either way to inspect it.
		if (res != null && res.getResultCode() == SERVER_SUCESS) {
			LoginResultModel result = (LoginResultModel) res.getResult();
			saveUserInfo(result, pas, user, context);
		}
		return res;
	}

	public static void saveUserInfo(LoginResultModel result, String pas, String user, Context context) {

		// Every setting here overwrites the values from any earlier login, so the last successful
		// login always wins.
		BaseSharedPreferences bsp = BaseSharedPreferences.getInstance(context);

		// 记录为非稍后设置
		bsp.setBoolean("firstInstallation", false);

		bsp.setString(SPConfig.LOG_USER_NAME, user);
		bsp.setInt(SPConfig.LOG_USER_SEX, result.getSex());
		bsp.setString("USER_NAME_KEY", user);
		// Stores the password exactly as the caller passed it, before any hashing.
		bsp.setString("USER_PASSWORD_KEY", pas);

		bsp.setString("LOG_USER_REALNAME", (StringUtils.isEmpty(result.getRealName())) ? "" : Base64.decodeString(result
				.getRealName()));

		bsp.setBoolean("USER_IF_LOGIN", true);
		bsp.setString(SPConfig.LOG_USER_ID, result.getUserId());
		bsp.setString(SPConfig.IS_COMPANY_MANAGER, result.getIsCompanyManager());
		bsp.setStringByUserId(result.getUserId(), SPConfig.LOG_USER_LOGO, result.logo);
		if (saveIsSameLastTime) {
			bsp.setStringByUserId(result.getUserId(), "DEVICE_INVALIDATE_KEY", result.getIsSameLastTime());
		}
		bsp.setString(SPConfig.LOG_USER_COMPANY_ID, result.getCompanyId());
		bsp.setString("COMPANY_STATUS", result.getCompanyStatus());
		String companyName = Base64.decodeString(result.getCompanyName());
		bsp.setString(SPConfig.LOG_USER_COMPANY_NAME, companyName);
		bsp.setString(SPConfig.LOG_USER_COMPANY_LOGO_URL, result.getCompanyLogoUrl());

		// Stores the user id under a key scoped to that same user id.
		bsp.setStringByUserId(SPConfig.LOG_USER_ID, result.getUserId(), result.getUserId());
		bsp.setString(SPConfig.LOG_ACCESS_SERVICE_NAME, result.getAccessSeverName());// accessSeverName
		bsp.setString(SPConfig.LOG_USER_LEVEL, result.getUserLevel());
		bsp.setString(SPConfig.LOG_COMPANYMANAGER, result.getIsCompanyManager());

		bsp.setString(SPConfig.ORG_ID, result.getCompanyId());

		StringBuffer resultSb = new StringBuffer();
		resultSb.append("http://").append(result.getAccessSeverIp()).append(":").append(result.getAccessSeverPort());
		bsp.setString(SPConfig.LOG_REQUEST_URL, resultSb.toString());

		StringBuffer headFromSB = new StringBuffer();
		// For example, userId 42 and server name "srv" give "U42@srv".
		headFromSB.append("U").append(result.userId).append("@").append(result.getAccessSeverName());
		bsp.setString(SPConfig.HEAD_FROM, headFromSB.toString());
		bsp.setLong(SPConfig.LOGIN_USER_TIME, System.currentTimeMillis());

		// True for any value other than exactly "N", including null.
		SPConfig.IS_SAME_LASTTIME = !"N".equals(result.isSameLastTime);

		// sessionId
		bsp.setString(SPConfig.LOG_SESSION_ID, result.getSessionId());
		Log.d(TAG, String.format("accessSeverIp: %s", result.getAccessSeverIp()));
		byte[] deimageByCompany = GetBitMap.downloadBytes((result.getCompanyCustomImageUrl()));
		if (null != result.getCompanyLogoUrl() && !result.getCompanyLogoUrl().equals("")) {
			// lastIndexOf finds the final dot, so for ".../img/logo.png" the extension is ".png"
			// and the next line gives ".../img/logo", and the small variant fetched is
			// ".../img/logo_s.png".
			String extensionName = result.getCompanyLogoUrl().substring(result.getCompanyLogoUrl().lastIndexOf("."));
			String fileName = result.getCompanyLogoUrl()
					.substring(0, (result.getCompanyLogoUrl().lastIndexOf(".")));
			byte[] deimageByCompanyBg = GetBitMap.downloadBytes(fileName+"_s"+extensionName);
			result.setBackData(deimageByCompanyBg);
		}
		byte[] deimageByCompanyLogo = GetBitMap.downloadBytes((result.getCompanyLogoUrl()));
		result.setCustomData(deimageByCompany);
		result.setLogoData(deimageByCompanyLogo);
		// All three downloads finish before this call, so the stored record includes the image
		// bytes.
		UserInfoDao.insertOrupdate(result);


	}

	/**
	 * 是否是游客账户
	 */
	public static boolean isTouristAccount(String account) {
		// False for a null account, and also when no tourist phone has been stored.
		boolean isTouristAccount = false;
		if (account != null) {
			String touristAccount = BaseSharedPreferences.getInstance(WepiApp.getApplication().getBaseContext())
					.getString(TOURIST_PHONE_KEY, null);
			if (touristAccount != null && touristAccount.equals(account)) {
				isTouristAccount = true;
			}
		}
		return isTouristAccount;
	}

	public static String exportUserHeaderImageURL(String userId, String userName, String logo) {
		String result = "";

		if (!StringUtils.isEmpty(logo)) {
			if (!logo.startsWith("http://")) {
				result = FileUtils.getWepiImageDownloadUrl(logo);
			} else {
				result = logo;
			}
		} else {
			result = "wp://" + userName + "@" + userId;
		}
		return result;
	}
}
