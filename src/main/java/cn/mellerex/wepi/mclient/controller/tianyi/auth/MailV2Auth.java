/*
 * Refreshes the mail access token for the signed-in phone number from the mail account name and
 * password kept in shared preferences, then opens the mail home page or the login screen depending
 * on the outcome. validate reloads every preference value keyed by that phone, and getToken then
 * calls Mail189NetwordHelper and writes back the token with its absolute expiry, the expiry
 * length, the signature entries and the app key. On the first successful fetch, while no bind time
 * has been saved, it also records the bind and last-update times and inserts a welcome mail.
 * validateAsync runs validate on a worker thread and handles the result on the main looper.
 * validateMail189 decides from the stored MailSetting flag instead.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol.MailConfig;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol.MailSetting;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol.MailType;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2.MailMainActivity;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2.enumerate.MailStatu;
import cn.mellerex.wepi.mclient.dao.greendao.DaoSession;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.Mail;
import cn.mellerex.wepi.mclient.dao.greendao.MailDao;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.Mail189NetwordHelper;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stateful holder shared through getInstance; the fields below are filled by validate and read by
 * getToken and insertWelcome.
 */
public class MailV2Auth {

	/**
	 * Every key read or written through this store ends with the phone number, so each signed-in
	 * user gets separate entries.
	 */
	private BaseSharedPreferences sp;
	private static MailV2Auth mva;
	/**
	 * token holds "<accessToken>_<expiryMillis>" once getToken has run, e.g. "abc_4600000".
	 */
	private String token, phone;
	private volatile String username, pwd;
	private long expire;
	private long bindTime;
	private MailDao mailDao;

	/**
	 * Lazy creation with a second null check inside the lock, so concurrent first callers share
	 * one instance.
	 */
	public static MailV2Auth getInstance() {
		if (mva == null) {
			synchronized (MailV2Auth.class) {
				if (mva == null) {
					mva = new MailV2Auth();
				}
			}
		}
		return mva;
	}

	/**
	 * Uses the application context and the shared DaoSession, so the instance outlives any single
	 * activity.
	 */
	protected MailV2Auth() {
		sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
		DaoSession session = DatabaseManager.getInstance().getDaoSession();
		mailDao = session.getMailDao();
	}

	/**
	 * Always ends in a fresh network fetch through getToken, so the result reports whether that
	 * fetch succeeded, not whether the stored token is still current; bindTime must be reloaded
	 * here because getToken uses it to detect the first bind.
	 */
	public boolean validate() {

		phone = sp.getString("USER_NAME_KEY", "");
		username = sp.getString("TIANYI_USERNAME_" + phone, "");
		pwd = sp.getString("TIANYI_PASS_" + phone, "");
		token = sp.getString("TIANYI_TOKEN_V2_" + TianyiApp.MAIL_189.getCode()
				+ "_" + phone, "");
		expire = sp.getLong("MAIL_TOKEN_EXPIRE" + phone, 0);
		bindTime = sp.getLong(
				"MAIL_BIND_TIME.[PHONE]".replace("[PHONE]", phone),
				0);
		return getToken();
	}

	/**
	 * Splits the stored token on "_" and reads the second part as epoch milliseconds; e.g.
	 * "abc_4600000" counts as valid while the current time is at most 4600000.
	 */
	private boolean validatExist() {
		boolean valid = false;
		if (token != null && !token.equals("null")) {
			String[] tokenSplit = token.split("_");
			Date time = new Date(Long.parseLong(tokenSplit[1]));
			Date now = new Date();
			if (now.getTime() <= time.getTime()) {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Returns false without any request when either credential is empty, and also when the helper
	 * returns null.
	 */
	private boolean getToken() {
		boolean success = false;
		if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(pwd)) {
			Mail189NetwordHelper mnh = new Mail189NetwordHelper();
			Mail189NetwordHelper.AccessToken accessToken = mnh.getToken(username, pwd);
			if (accessToken != null) {
				// expiresIn is in seconds; "3600" gives 3600000 ms, and with a server date of
				// 1000000 the stored expiry becomes 4600000.
				expire = Long.parseLong(accessToken.getExpiresIn()) * 1000;
				long expireTimeLong = new Date(Long.parseLong(accessToken
						.getDate())).getTime() + expire;
				token = accessToken.getAccessToken() + "_" + expireTimeLong;
				sp.setString(
						"TIANYI_TOKEN_V2_" + TianyiApp.MAIL_189.getCode() + "_"
								+ phone, token);
				sp.setLong("MAIL_TOKEN_EXPIRE" + phone, expire);
				
				List<Map<String, String>> signature = accessToken
						.getSignature();
				// When several maps share a key, the later map's value overwrites the earlier one
				// under the same preference key.
				if(signature != null){
					// 签名map
					for (Map<String, String> sig : signature) {
						for (String key : sig.keySet()) {
							sp.setString(
									"TIANYI_SIGNATURE_V2" + "." + phone
											+ "." + key, sig.get(key));
						}
					}
				}
				
				// 保存appKey
				sp.setString("MAIL_APPID.[PHONE]".replace("[PHONE]", phone), accessToken.getAppKey());
				
				// 首次设置时间
				if (bindTime <= 0) {
					// 绑定时间
					sp.setLong("MAIL_BIND_TIME.[PHONE]".replace(
							"[PHONE]", phone), new Date().getTime());
					// 最后更新时间
					sp.setLong("MAIL_LAST_UPDATE_TIME.[PHONE]".replace(
							"[PHONE]", phone), new Date().getTime());

					// 插入验证邮件
					insertWelcome();

				}
				success = true;
			}
		}
		return success;
	}

	/** 插入验证成功邮件 **/
	private void insertWelcome() {
		// Written under the fixed message id "mail_welcome" with insertOrReplace, owned by the
		// phone number and already marked read, so it never appears as unread.
		Mail mail = new Mail();
		mail.setAttachmentCount(0);
		mail.setBccList("");
		mail.setCcList("");
		mail.setFromList("189邮箱<@>");
		mail.setOwner(phone);
		mail.setSentDate(new Date().getTime());
		mail.setStatu(MailStatu.READE.getCode());
		mail.setToList("");
		mail.setMailabstract("恭喜您成功绑定189邮箱，您现在就可以进行收发邮件等操作了。");
		mail.setMessageId("mail_welcome");
		mailDao.insertOrReplace(mail);

	}

	/**
	 * Set and cleared by the worker thread itself; it is checked only when validateAsync is
	 * entered.
	 */
	boolean Runing;

	/**
	 * NEW_TASK is set on both intents because ctx may be a non-activity context.
	 */
	public void validateAsync(Context ctx) {
		if (!Runing) {
			// Bound to the main looper so that activities are started on the UI thread even though
			// validate runs on a worker.
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {

					super.handleMessage(msg);
					boolean result = msg.getData().getBoolean("result");
					if (result) {
						Intent intent = new Intent(ctx, MailMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(intent);
					} else {
						Intent intent = new Intent(ctx,
								TianyiLoginActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("TIANYI_APP_CODE",
								TianyiApp.MAIL_189.getCode());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtras(bundle);
						ctx.startActivity(intent);
					}
				}
			};

			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					Runing = true;
					boolean result = MailV2Auth.getInstance().validate();
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putBoolean("result", result);
					msg.setData(data);
					handler.sendMessage(msg);
					Runing = false;
				}
			};

			new Thread(runnable).start();
		}
	}

	/**
	 * Makes no token request; it relies only on the isValidate flag of the stored MailSetting for
	 * the mail type.
	 */
	public void validateMail189(Context ctx) {
		// 验证邮箱
		MailSetting mailSetting = MailConfig
				.getSettingByType(MailType.Mail189);
		if (mailSetting != null && mailSetting.isValidate()) {
			Intent intent = new Intent(ctx, MailMainActivity.class);
			ctx.startActivity(intent);
		} else {
			Intent intent = new Intent(ctx, TianyiLoginActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("TIANYI_APP_CODE",
					TianyiApp.MAIL_189.getCode());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(bundle);
			ctx.startActivity(intent);
		}
	}

}
