/*
 * Login screen that binds account credentials for the app chosen by the TIANYI_APP_CODE extra. On
 * opening, it first tries silently with the credentials saved for the signed-in phone: MAIL_189
 * goes through mailValidate on a worker thread, and other apps go through validate, which reuses a
 * cached redirect URL or asks the server for one. Any success opens the app's page and finishes
 * this activity. Any failure makes the form layout visible, and an error toast appears only once
 * the user has pressed login. Login stores the typed credentials and reruns the same validation.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.controller.tianyi.cloud.TianyiyunActivity;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.Mail189Activity;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.MailNewActivity;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol.MailConfig;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol.MailSetting;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol.MailType;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2.Mail189Setting;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2.MailMainActivity;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2.enumerate.MailStatu;
import cn.mellerex.wepi.mclient.dao.greendao.DaoSession;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.Mail;
import cn.mellerex.wepi.mclient.dao.greendao.MailDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.TianyiLoginByNameModel;
import cn.mellerex.wepi.mclient.model.vo.TianyiTokenResultModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.TigsDialogUtils;

import java.util.Date;

public class TianyiLoginActivity extends LoginBaseActivity implements
		View.OnClickListener, View.OnTouchListener {

	/** 天翼应用APP **/
	private TianyiApp ta;
	private BaseSharedPreferences sp;
	/**
	 * token holds the redirect URL after validateToken or saveToken; in preferences it is stored
	 * as "<url>_<savedMillis>".
	 */
	private String phone, token, userName, pwd, user, pas;
	private Button loginBtn;
	private TextView regBtn;
	private TextView fogetPasTv;

	private EditTextControlView userEt;
	private EditTextControlView pasEt;

	/**
	 * Keeps the automatic attempt made on opening silent; error toasts are shown only after an
	 * explicit login press.
	 */
	private boolean loginClick = false;

	/**
	 * Message code that only makes the form layout visible; it is sent on every non-mail failure
	 * path.
	 */
	protected static final int SERVER_SUCESS = 0;

	/** 邮箱跳转到发邮件页面标志位 **/
	private boolean isGoNewEmail = false;

	/** 选中的个人或群组 **/
	private String selectedStaff = "";

	private RelativeLayout relativeLayout;

	/**
	 * Created while the activity is constructed on the main thread, so its Callback runs there and
	 * may touch views.
	 */
	Handler updateYunHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_SUCESS:
				relativeLayout.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void initView() {
		// relativeLayout is looked up before validation starts, because the failure paths of both
		// validations make it visible.
		setContentView(R.layout.activity_tianyi_login);

		relativeLayout = (RelativeLayout) findViewById(R.id.tianyi_login_layout_page);

		// initData must run first: ta and the saved credentials decide which validation runs and
		// with what input.
		initData();
		if (ta.equals(TianyiApp.MAIL_189)) {
			mailValidate();
		} else {
			validate();
		}
		initUI();
		initTitle();
		initListener();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// The extras bundle and the code are required; the two mail-only extras are read only for
		// MAIL_189.
		String code = bundle.getString("TIANYI_APP_CODE");
		if (code.equals(TianyiApp.CLOUD.getCode())) {
			ta = TianyiApp.CLOUD;

		} else if (code.equals(TianyiApp.MAIL_189.getCode())) {
			ta = TianyiApp.MAIL_189;

			isGoNewEmail = bundle.getBoolean("bingingAccountGoNewmail");
			selectedStaff = bundle.getString("bingingAccountSelectedStaff");
		} else {
			ta = null;
		}

		sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());

		// Same phone-keyed credential keys that MailV2Auth reads, so credentials entered here are
		// shared with it.
		phone = sp.getString("USER_NAME_KEY", null);
		userName = sp.getString("TIANYI_USERNAME_" + phone, null);
		pwd = sp.getString("TIANYI_PASS_" + phone, null);
		// This key has no V2 part, so it is separate from the token MailV2Auth stores.
		token = sp.getString("TIANYI_TOKEN_" + ta.getCode() + "_" + phone, null);
	}

	private void initUI() {
		loginBtn = (Button) findViewById(R.id.tianyi_loginButton);
		regBtn = (TextView) findViewById(R.id.tianyi_register);
		fogetPasTv = (TextView) findViewById(R.id.tianyi_fogetPassword);

		userEt = (EditTextControlView) findViewById(R.id.tianyi_user_text_etcv);
		pasEt = (EditTextControlView) findViewById(R.id.tianyi_pas_text_etcv);

		// Prefills the account field with the signed-in phone number.
		userEt.setText(phone);

		// 判断号码是否为中国电信
		boolean isCDMA = StringUtils.isCDMA(phone);
		// Registration is hidden when StringUtils.isCDMA accepts the phone number.
		if (isCDMA) {
			regBtn.setVisibility(View.GONE);
		}
	}

	private void initTitle() {
		String tiltle = "请绑定" + ta.getDesc();
		setActionBarTitle(tiltle);
		// The action-bar back button goes through the same dialog as the hardware back key.
		setActionBarBackListener(new BaseActivity.OnActionBarBackListener() {

			@Override
			public void onBack(MenuItem item) {
				showTigsDialog();
			}
		});
		setRightBtn(0, null, true);
	}

	private void initListener() {
		fogetPasTv.setOnClickListener(this);
		fogetPasTv.setOnTouchListener(this);

		loginBtn.setOnClickListener(this);

		regBtn.setOnClickListener(this);
		regBtn.setOnTouchListener(this);

	}

	/**
	 * Register and forgot-password both open the app's web activity on a fixed page and finish
	 * this screen; if ta matches neither app, nothing happens.
	 */
	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.tianyi_loginButton:
			login();
			break;
		case R.id.tianyi_register:
			if (ta.equals(TianyiApp.CLOUD)) {
				i = new Intent(this, TianyiyunActivity.class);
				i.putExtra("redirectUrl", "https://e.189.cn/wap/register.do");
			} else if (ta.equals(TianyiApp.MAIL_189)) {
				i = new Intent(this, Mail189Activity.class);
				i.putExtra("redirectUrl", "https://e.189.cn/wap/register.do");
			}
			if (i != null) {
				startActivity(i);
				finish();
			}
			break;
		case R.id.tianyi_fogetPassword:
			if (ta.equals(TianyiApp.CLOUD)) {
				i = new Intent(this, TianyiyunActivity.class);
				i.putExtra("redirectUrl", "https://e.189.cn/wap/findPwd.do");
			} else if (ta.equals(TianyiApp.MAIL_189)) {
				i = new Intent(this, Mail189Activity.class);
				i.putExtra("redirectUrl", "https://e.189.cn/wap/findPwd.do");
			}
			if (i != null) {
				startActivity(i);
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void login() {
		//隐藏输入法
		hideSoftkeyboard();

		// Both fields are trimmed, so input made only of spaces counts as empty.
		user = userEt.getText().trim();
		pas = pasEt.getText().trim();

		if (user.equals("")) {
			userEt.requestFocus();
			WepiToastUtil.showLong(getApplicationContext(), getResources()
					.getString(R.string.label_input_not_username));
		} else if (pas.equals("")) {
			pasEt.requestFocus();
			WepiToastUtil.showLong(getApplicationContext(), getResources()
					.getString(R.string.label_input_not_pwd));
		} else {
			userName = user;
			pwd = pas;
			// Overwrites the saved credentials before validating, so the silent attempt on the
			// next opening uses these values.
			sp.setString("TIANYI_USERNAME_" + phone, userName);
			sp.setString("TIANYI_PASS_" + phone, pwd);

			if(ta.equals(TianyiApp.MAIL_189)){
				// A new Mail189Setting is stored first, because the mailValidate worker reads the
				// setting back from MailConfig.
				MailConfig.setSettingByType(MailType.Mail189, new Mail189Setting(user, pas));
				mailValidate();
			}else{
				validate();
			}
			// Set after validation starts; the mail handler runs on the main thread only after
			// this method returns, so it sees true.
			loginClick = true;

		}
	}

	/**
	 * The dialog replaces finishing the activity; for apps other than MAIL_189, back has no effect
	 * here.
	 */
	@Override
	public void onBackPressed() {
		showTigsDialog();
	}

	private void showTigsDialog() {
		hideSoftkeyboard();
		if (ta == TianyiApp.MAIL_189) {
			TigsDialogUtils.showTigsDialog(this, AppListConfig.mail189);
		}
	}

	public void validate() {
		// A reused URL skips the network; otherwise the saved credentials are sent to the server.
		token = validateToken(token);
		if (token != null) {
			redirect();
		} else {
			getTokenByUser(userName, pwd, ta);
		}
	}

	/**
	 * Returns the URL part only when the saved time falls on the same day of the month as today;
	 * e.g. "U_t" with t on the 12th gives "U" while today is the 12th, and null otherwise or for a
	 * missing token.
	 */
	private String validateToken(String tokenStr) {
		String s = null;
		if (tokenStr != null && !tokenStr.equals("null")) {
			String[] tokenSplit = tokenStr.split("_");
			Date time = new Date(Long.parseLong(tokenSplit[1]));
			if (time.getDate() == new Date().getDate()) {
				s = tokenSplit[0];
			}
		}
		return s;
	}

	/**
	 * Missing credentials skip the request and just show the form, so a first-time user sees it
	 * right away.
	 */
	public void getTokenByUser(String username, String pwd, final TianyiApp ta) {
		if (!StringUtils.isNull(username) && !StringUtils.isNull(pwd)) {
			SimpleProgressDialog.show(this, "", true);
			Request request = new Request();
			request.setServiceCode(480002);
			TianyiLoginByNameModel model = new TianyiLoginByNameModel(username,
					pwd, ta.getDefaultUrl());
			request.putParam(model);
			asyncMessage(request, new AsyncTask.TaskCallback() {

				@Override
				public void onPreExecute() {
				}

				@Override
				public void onPostExecute(Object result) {
				}

				@Override
				public void onError(Exception result) {
					// Server errors always show the form and a toast, whatever the value of
					// loginClick.
					updateYunHandler.obtainMessage(SERVER_SUCESS).sendToTarget();
					WepiToastUtil
							.showLong(TianyiLoginActivity.this,
									"您输入的账号或密码有误，请重新输入！");
					SimpleProgressDialog.dismiss();
				}

				@Override
				public Object doInBackground(Object... params) {
					Response resp = requestMessage((Request) params[0]);
					TianyiTokenResultModel model = (TianyiTokenResultModel) resp
							.getResult();
					// A non-empty return URL counts as success: it is cached with a timestamp, the
					// app page opens and this screen finishes.
					if (model != null
							&& !StringUtils.isEmpty(model.getReturnUrl())) {
						saveToken(model.getReturnUrl());
						SimpleProgressDialog.dismiss();
						redirect();
						finish();
					} else {
						updateYunHandler.obtainMessage(SERVER_SUCESS).sendToTarget();
						if (loginClick) {
							WepiToastUtil
									.showLong(TianyiLoginActivity.this,
											"您输入的账号或密码有误，请重新输入！");
						}
						SimpleProgressDialog.dismiss();
					}
					SimpleProgressDialog.dismiss();
					return resp;
				}
			});
		} else {
			// 没有保存的账号可试：显示登录表单
			updateYunHandler.obtainMessage(SERVER_SUCESS).sendToTarget();
		}
	}

	/**
	 * Passes the cached URL in token as the web page to open, then finishes so back does not
	 * return to the login screen.
	 */
	private void redirect() {
		Intent i = null;
		if (ta.equals(TianyiApp.CLOUD)) {
			i = new Intent(this, TianyiyunActivity.class);
			i.putExtra("redirectUrl", token);
			startActivity(i);
			finish();
		} else if (ta.equals(TianyiApp.MAIL_189)) {
			i = new Intent(this, Mail189Activity.class);
			i.putExtra("redirectUrl", token);
			startActivity(i);
			finish();
		}
	}

	private void saveToken(String token) {
		if (!StringUtils.isEmpty(token)) {
			// Appends the current time so validateToken can later check that the entry was saved
			// today.
			sp.setString("TIANYI_TOKEN_" + ta.getCode() + "_" + phone, token
					+ "_" + System.currentTimeMillis());
			// Also updates the field because redirect reads this.token.
			this.token = token;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed, so the click listeners still receive taps.
		return false;
	}

	/** **********************************************邮箱登陆验证 ******************************************* */

	/** 邮箱用于判断绑定成功转到到哪个页面 **/
	private void mailValidate() {
		// The destination is chosen first: the compose page, prefilled with the selected
		// recipient, when the binding was started from composing; the mail home page otherwise.
		final Intent intent;
		if (!isGoNewEmail) {
			intent = new Intent(this, MailMainActivity.class);
		} else {
			intent = new Intent(this, MailNewActivity.class);
			intent.putExtra("mail189ToKey", selectedStaff);
			intent.putExtra("mail189CreateMailState", "mail189StateNew");
		}

		// Created on the main thread by initView or login, so results are handled on the UI
		// thread; what 0 means newly validated, 1 means failed and 2 means already validated.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				/** **********************存储邮箱验证成功欢迎邮件 ****************************** */
				MailSetting mail189Setting = MailConfig
						.getSettingByType(MailType.Mail189);

				switch (msg.what) {
				case 0:
					// 设置mail189验证成功
					if (mail189Setting != null) {
						mail189Setting.setValidate(true);
						mail189Setting.setBindTime(new Date());
						MailConfig.setSettingByType(MailType.Mail189,
								mail189Setting);
					}

					// The welcome mail is owned by the mail account address, unlike the one
					// MailV2Auth inserts, which is owned by the phone number.
					Mail mail = new Mail();
					mail.setStatu(MailStatu.READE.getCode());
					mail.setMessageId("mail_welcome");
					mail.setSubject("189邮箱");
					mail.setFromList("189邮箱");
					mail.setSentDate(new Date().getTime());
					mail.setMailabstract("恭喜您成功绑定189邮箱，您现在就可以进行收发邮件等操作。");
					mail.setOwner(mail189Setting.getMailAccount());

					DaoSession session = DatabaseManager.getInstance()
							.getDaoSession();
					MailDao mailDao = session.getMailDao();
					mailDao.insert(mail);
					startActivity(intent);
					finish();
					break;

				case 1:
					if (mail189Setting != null) {
						mail189Setting.setValidate(false);
						mail189Setting.setBindTime(new Date());
						MailConfig.setSettingByType(MailType.Mail189,
								mail189Setting);
					}

					relativeLayout.setVisibility(View.VISIBLE);
					if (loginClick) {
						WepiToastUtil.showLong(TianyiLoginActivity.this,
								"您输入的账号或密码有误，请重新输入！");
					}
					break;
				case 2:
					startActivity(intent);
					finish();
					break;
				}
				// Runs for every message code, closing the dialog opened before the worker starts.
				SimpleProgressDialog.dismiss();
			};
		};

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread because mail189Setting.validate() is called here; the
				// account becomes the user name plus the "@189.cn" suffix.
				MailSetting mail189Setting = MailConfig
						.getSettingByType(MailType.Mail189);
				if (mail189Setting != null) {
					mail189Setting.setMailAccount(userName + "@189.cn");
					mail189Setting.setMailPassword(pwd);
				}
				// An already validated setting goes straight to the destination without a new
				// check.
				if (mail189Setting != null && mail189Setting.isValidate()) {
					handler.obtainMessage(2).sendToTarget();
				} else {
					if (mail189Setting != null && mail189Setting.validate()) {
						handler.obtainMessage(0).sendToTarget();
					} else {
						handler.obtainMessage(1).sendToTarget();
					}
				}
			}
		};

		// Shown before the worker starts, so the handler's dismiss always has a dialog to close.
		SimpleProgressDialog.show(this, true);

		new Thread(runnable).start();
	}
	/** **********************************************邮箱登陆验证结束 ******************************************* */

}
