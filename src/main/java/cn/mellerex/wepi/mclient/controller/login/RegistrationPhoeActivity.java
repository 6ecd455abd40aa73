/*
 * Drives registration by phone number. The user enters a number, requests an SMS code, types a
 * password and the code, and ticks the clause. Every text change and clause toggle goes through
 * checkEtValue, which copies the inputs into phone, pwd and authCode and enables or dims the two
 * buttons. Getting a code first checks the number with service 210002. After the user confirms, it
 * starts a 60-second countdown and calls 220001. Registering validates the password, verifies the
 * MD5 of the code with 220002, and only on result 0 submits the MD5 of the password with 210001
 * and logs in.
 */
package cn.mellerex.wepi.mclient.controller.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.start.StartActivity;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.AutoCodeModel;
import cn.mellerex.wepi.mclient.model.vo.PhonModel;
import cn.mellerex.wepi.mclient.model.vo.RegistrationModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.security.MD5;

/**
 * 注册页面
 * 
 */
@SuppressLint("DefaultLocale")
public class RegistrationPhoeActivity extends LoginBaseActivity implements
		View.OnClickListener, EditTextControlView.WepiTextWatcher {
	// 手机号输入框
	private EditTextControlView phoneEt;
	//密码输入框
	private EditTextControlView pwdEt;
	//验证码
	private EditTextControlView codeEt;

	
	/**
	 * Enabled at full opacity only when checkEtValue finds an 11-character number, a password of
	 * allowed length and the clause ticked; otherwise it is disabled at alpha 80.
	 */
	private Button regBtn;

	// 同意协议
	private ImageButton clausePrivacyIbtn;
	/**
	 * Underlined in initUI; tapping it opens ClausePrivacyActivity.
	 */
	private TextView clauseTvA;

	// 获取验证码按钮
	private Button getCodeBtn;
	// 开始计时
	private CodeTimeCount timecount;

	// 是否选择同意协议
	private static boolean checkboxState = true;
	
	/**
	 * Refreshed from the views by checkEtValue on every text change; the network requests read
	 * these fields, not the views.
	 */
	private String phone;
	private String pwd;
	private String authCode;
	/**
	 * Read from the "inRegPageMark" extra. "login" and "start" decide where confirming the back
	 * dialog leads; any other value just finishes.
	 */
	private String inPageMark;

	/**
	 * Compared against the submitRegPhone response. CHECK_PHONE_FAIL has the same value, 200106,
	 * as REGISTERED_MSG, which reg checks.
	 */
	private final int CHECK_PHONE_OK = 200107;
	/**
	 * Success code for the 220001 and 220002 responses; it equals SERVICE_SUCESS, which reg uses.
	 */
	private final int SERVER_SUCESS = 0;
	private final int CHECK_PHONE_FAIL = 200106;

	// 判断是否已写完手机号
	private int PHONE_LENTH = 11;
	/**
	 * Inclusive password length bounds: 6 to 16 characters can enable registering, so a
	 * 5-character "abc12" keeps the button dimmed.
	 */
	private int PASSWORD_B_LEN = 16;
	private int PASSWORD_M_LEN = 6;

	// 服务端成功状态码
	private final int SERVICE_SUCESS = 0;
	// 手机号已注册
	private final int REGISTERED_MSG = 200106;

	// 是否获取验证码中
	private boolean getCodeing = false;

	/**
	 * The layout must be set before initUI looks up views. setData needs those views, because
	 * checkClause and checkEtValue read them. Listeners are attached last.
	 */
	@Override
	public void initView() {
		setContentView(R.layout.activity_registration_phone);
		initUI();
		setTitle();
		checkRemoteFile();
		setData();
		intListeners();

	}

	// 初始化UI
	private void initUI() {
		phoneEt = (EditTextControlView) findViewById(R.id.registrationpage_phonenumber_ex);
		pwdEt = (EditTextControlView) findViewById(R.id.registrationDeail_password_et);
		codeEt = (EditTextControlView) findViewById(R.id.registrationDeail_code_et);
		clausePrivacyIbtn = (ImageButton) findViewById(R.id.registrationPage_clause_chk);
		clauseTvA = (TextView) findViewById(R.id.registrationPage_clause_privacy2_tv);
		// 获取文本的画笔
		TextPaint paint = clauseTvA.getPaint();
		// 设置文本的Flag
		paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// 设置文本的抗锯齿
		paint.setAntiAlias(true);
		// 60000 ms in total with 1000 ms ticks, so the code button counts down about a minute once
		// sendSmsDialog starts it.
		timecount = new CodeTimeCount(60000, 1000);
		getCodeBtn = (Button) findViewById(R.id.getcodeButton);
		regBtn = (Button) findViewById(R.id.registerButton);
	}

	/**
	 * 注册标题
	 * 
	 */
	private void setTitle() {
		setActionBarTitle(R.string.register_btn_text);
		setActionBarBackListener(new BaseActivity.OnActionBarBackListener() {

			@Override
			public void onBack(MenuItem item) {
				// The action bar back arrow uses the same confirmation dialog as the hardware back
				// key.
				backRegDiglog();
			}
		});
	}

	/**
	 * 初始化监听
	 * 
	 */
	private void intListeners() {
		clauseTvA.setOnClickListener(this);
		clausePrivacyIbtn.setOnClickListener(this);
		phoneEt.setWepiTextWatcher(this);
		pwdEt.setWepiTextWatcher(this);
		codeEt.setWepiTextWatcher(this);
		getCodeBtn.setOnClickListener(this);
		regBtn.setOnClickListener(this);
	}

	/**
	 * 初始化显示数据
	 * 
	 */
	private void setData() {
		// A non-empty "username" extra prefills the number. checkboxState is forced to false right
		// before checkClause because checkClause toggles, so the net result is a ticked clause
		// with the pressed drawable.
		String user = getIntent().getStringExtra("username");
		inPageMark = getIntent().getStringExtra("inRegPageMark");
		if (!StringUtils.isEmpty(user)) {
			phoneEt.setText(user);
			phone = user;
			checkboxState = false;
			checkClause();
		}
	}

	/**
	 * 返回对话框
	 */
	private void backRegDiglog() {
		hideSoftkeyboard();
		ConfirmDialog dialog = new ConfirmDialog(this, this.getResources()
				.getString(R.string.common_info), this.getResources().getString(
				R.string.reg_back_info), true);
		dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
			@Override
			public void onResult() {
				// Only the "login" case passes the current number back, under the "phoneNumber"
				// key; "start" reopens StartActivity with firstIn false.
				if ("login".equals(inPageMark)) {
					Intent intent = new Intent(RegistrationPhoeActivity.this,
							LoginActivity.class);
					intent.putExtra("phoneNumber",
							phoneEt.getText().toString());
					startActivity(intent);
					finish();
				} else if ("start".equals(inPageMark)) {
					Intent intent = new Intent(RegistrationPhoeActivity.this,
							StartActivity.class);
					intent.putExtra("firstIn", false);
					startActivity(intent);
					finish();
				} else {
					RegistrationPhoeActivity.this.finish();
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// The clause checkbox and clause text both hide the keyboard first; the register and code
		// buttons reach the network chains.
		switch (v.getId()) {
		case R.id.registerButton:
			doRegister();
			break;
		case R.id.getcodeButton:
			getMobileCode();
			break;

		case R.id.registrationPage_clause_chk:
			hideSoftkeyboard();
			checkClause();
			break;
		case R.id.registrationPage_clause_privacy2_tv:
			hideSoftkeyboard();
			startActivity(new Intent(RegistrationPhoeActivity.this,
					ClausePrivacyActivity.class));
			break;
		}

	}

	/**
	 * 获验证码提交事件处理逻辑
	 * 
	 */
	private void getMobileCode() {
		hideSoftkeyboard();
		// Makes no check of its own; the code button is enabled only by checkEtValue when the
		// number has 11 characters and no countdown is running.
		submitRegPhone();
	}

	/**
	 * 注册提交事件处理逻辑
	 * 
	 */
	private void doRegister() {
		// The length range is already enforced through the button state. This adds the
		// letter-and-digit rule before any request, and only then starts the chain checkAutoCode,
		// then reg.
		if (!StringUtils.isLetterDigit(pwd)) {
			WepiToastUtil.showShort(RegistrationPhoeActivity.this,
					getResources().getString(R.string.registrationdeail_password_error));
		} else {
			//检查验证码
			checkAutoCode();
		}
		
	}

	/**
	 * 提交注册手机号码
	 * 
	 */
	private void submitRegPhone() {
		// The progress dialog is shown before the request and dismissed in both onPostExecute and
		// onError; a null response returns without any message.
		SimpleProgressDialog.show(this);
		final Request request = new Request();
		PhonModel model = new PhonModel(phone);
		request.setServiceCode(210002);
		request.putParam(model);
		asyncMessage(request, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object result) {
				SimpleProgressDialog.dismiss();
				Response resp = (Response) result;
				if (resp == null) {
					return;
				}
				// Three outcomes: the number is free and the SMS confirmation appears, it is taken
				// and the login/forgot dialog appears, or any other code shows a mapped error
				// toast.
				if (resp.getResultCode() == CHECK_PHONE_OK) {// 手机号可用，可继续注册
					sendSmsDialog();
				} else if (resp.getResultCode() == CHECK_PHONE_FAIL) {// 手机号已注册,弹框提示登录
					phoneAlreadyRegDialog();
				} else {
					WepiToastUtil.showLong(
							RegistrationPhoeActivity.this,
							getErrorMsg(RegistrationPhoeActivity.this,
									resp.getResultCode()));
				}

			}

			@Override
			public Object doInBackground(Object... params) {

				return requestMessage(request);
			}

			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
			}
		});

	}

	/**
	 * 该手机已注册，弹出对话框
	 * 
	 */
	private void phoneAlreadyRegDialog() {
		// OK opens LoginActivity and cancel opens ForgotPwdActivity, both with the field text
		// under "phone"; this activity stays open underneath.
		ConfirmDialog dialog = new ConfirmDialog(RegistrationPhoeActivity.this,
				getResources().getString(
						R.string.registrationgage_phone_ok_title),
				this.getString(R.string.registrationgage_phone_ok_content),
				true,
				this.getString(R.string.registrationgage_phone_ok_btnright),
				this.getString(R.string.registrationgage_phone_ok_btnlefe));
		dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {

			@Override
			public void onResult() {
				Intent intent = new Intent(RegistrationPhoeActivity.this,
						LoginActivity.class);
				intent.putExtra("phone", phoneEt.getText().toString());
				startActivity(intent);

			}
		});
		dialog.setCancelListener(new ConfirmDialog.ButtonCancelListener() {

			@Override
			public void onResult() {
				Intent intent = new Intent(RegistrationPhoeActivity.this,
						ForgotPwdActivity.class);
				intent.putExtra("phone", phoneEt.getText().toString());
				startActivity(intent);

			}
		});
		dialog.show();
	}

	/***
	 * 发送验证码
	 * 
	 */
	private void sendSmsDialog() {
		// The registrationpage_message string is a format whose placeholder is filled with the
		// number, then parsed as HTML so it can carry markup.
		Spanned msg = Html
				.fromHtml(String
						.format(getResources().getString(
								R.string.registrationpage_message), phoneEt
								.getText().toString()));
		ConfirmDialog dialog = new ConfirmDialog(
				RegistrationPhoeActivity.this,
				getResources().getString(R.string.common_info), msg, true);
		dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {

			@Override
			public void onResult() {
				// The countdown starts as soon as the user confirms, independent of the result of
				// the 220001 request.
				timecount.start();
				getAutoCode();
			}
		});

		dialog.show();
	}

	/**
	 * 向服务端发送生成验证码请求
	 * 
	 */
	public void getAutoCode() {
		SimpleProgressDialog.show(this);
		final Request req = new Request();
		req.setServiceCode(220001);
		PhonModel model = new PhonModel(phone);
		req.putParam(model);
		asyncMessage(req, new AsyncTask.TaskCallback() {

			@Override  
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object result) {
				Response resp = (Response) result;
				SimpleProgressDialog.dismiss();
				if (resp == null) {
					return;
				}
				// On success both the code field and authCode are emptied, discarding any code
				// typed earlier.
				if (resp.getResultCode() == SERVER_SUCESS) {
					codeEt.setText("");
					authCode = "";
				} else {
					WepiToastUtil.showShort(RegistrationPhoeActivity.this,
							getErrorMsg(RegistrationPhoeActivity.this,
									resp.getResultCode()));
				}
			}

			@Override
			public Object doInBackground(Object... params) {

				return requestMessage(req);
			}

			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
			}
		});
	}

	/**
	 * 发送验证码倒计时
	 * 
	 */
	class CodeTimeCount extends CountDownTimer {

		public CodeTimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the label and clears getCodeing; checkEtValue then re-enables the button
			// only if the number is still 11 characters.
			getCodeBtn.setText(R.string.registrationauthcode_getcode_button);
			getCodeing = false;
			checkEtValue();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 45300 ms left shows 45. Each tick also sets
			// getCodeing and disables the button, which keeps checkEtValue from re-enabling it
			// mid-countdown.
			getCodeBtn
					.setText(String
							.format(getResources().getString(
									R.string.registrationauthcode_retrycode_button),
									millisUntilFinished / 1000));
			getCodeing = true;
			getCodeBtn.setEnabled(false);
		}
	}

	/**
	 * 是否同意注册的协议
	 */
	protected void checkClause() {
		// checkboxState is static, so its value is shared by every instance of this activity. Each
		// call flips it, swaps the drawable and re-evaluates both buttons.
		if (checkboxState) {
			checkboxState = false;
			clausePrivacyIbtn
					.setBackgroundResource(R.drawable.checkbox_registration_default);
		} else {
			checkboxState = true;
			clausePrivacyIbtn
					.setBackgroundResource(R.drawable.checkbox_registration_pressed);
		}
		checkEtValue();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so leaving always goes through the confirmation
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backRegDiglog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs only while phone is still empty. The "phone" extra takes priority. Otherwise the
		// field falls back to TelephonyManager.getLine1Number, and that branch leaves the phone
		// field itself unassigned.
		if (phone == null || phone.equals("")) {
			String phoneNumber = getIntent().getStringExtra("phone");
			if (!StringUtils.isEmpty(phoneNumber)) {
				phoneEt.setText(phoneNumber);
				phone = phoneNumber;
			} else {
				TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String systemPhoneNumber = phoneMgr.getLine1Number();
				phoneEt.setText(systemPhoneNumber);
			}
		}

		// Runs on every resume, so the number field regains focus and the keyboard reopens after
		// returning from another screen.
		phoneEt.requestFocus();
		showSoftkeyboard(phoneEt.getEditText());

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// All three inputs share this watcher, and only this callback acts.
		checkEtValue();
	}

	/**
	 * 检查用户相关输入的数据
	 */
	private void checkEtValue() {
		// The number is trimmed, but the password and code are kept exactly as typed.
		phone = phoneEt.getText().trim();
		pwd = pwdEt.getText();
		authCode = codeEt.getText();
		// Example: a number of 10 characters disables both buttons whatever else is entered. With
		// 11 characters, password "abc123" (6) and the clause ticked, register becomes enabled at
		// alpha 255.
		if (phone.length() == PHONE_LENTH) {
			if (!getCodeing) {
				getCodeBtn.setEnabled(true);
			}
			if (pwd.length() >= PASSWORD_M_LEN && pwd.length() <= PASSWORD_B_LEN
					&& checkboxState) {
				regBtn.setEnabled(true);
				regBtn.getBackground().setAlpha(255);
			} else {
				regBtn.setEnabled(false);
				regBtn.getBackground().setAlpha(80);
			}
		} else {
			getCodeBtn.setEnabled(false);
			regBtn.setEnabled(false);
			regBtn.getBackground().setAlpha(80);
		}
	}
	
	//验证验证码
	public void checkAutoCode() {
		SimpleProgressDialog.show(this);
		final Request req = new Request();
		req.setServiceCode(220002);
		// The code is sent as lowercase hex MD5 together with the number; a result of 0 leads on
		// to reg.
		String codeStr = MD5.digestByMd5(authCode.toString().getBytes())
				.toLowerCase();
		AutoCodeModel model = new AutoCodeModel(phone,codeStr);
		req.putParam(model);
		asyncMessage(req, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object result) {
				SimpleProgressDialog.dismiss();
				Response resp = (Response) result;
				if (resp == null) {
					return;
				}
				if (resp.getResultCode() == SERVER_SUCESS) {
					//去注册
					reg();
				} else {
					WepiToastUtil.showShort(RegistrationPhoeActivity.this,
							getErrorMsg(RegistrationPhoeActivity.this,
									resp.getResultCode()));
				}
			}

			@Override
			public Object doInBackground(Object... params) {

				return requestMessage(req);
			}

			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
			}
		});
	}
	
	/**
	 * 注册提交
	 * 
	 */
	private void reg() {
		// Unlike the other requests, the progress dialog is shown in onPreExecute here. The model
		// passes phone twice and an empty fourth value.
		final Request req = new Request();
		req.setServiceCode(210001);
		String pwsStr = MD5.digestByMd5(pwd.toString().getBytes())
				.toLowerCase();
		RegistrationModel model = new RegistrationModel(phone, pwsStr, phone,"");
		req.putParam(model);
		asyncMessage(req, new AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {
				SimpleProgressDialog.show(RegistrationPhoeActivity.this);
			}

			@Override
			public void onPostExecute(Object result) {
				Response resp = (Response) result;
				// On success it logs in with the plain password and number, then resets the stored
				// company id and name and sets SHOW_INVITATION to true.
				if (resp != null && resp.getResultCode() == SERVICE_SUCESS) {
					// 注册请求成功
					loginSubmit(pwd, phone,true,true);
					getSp().setString(SPConfig.LOG_USER_COMPANY_ID, "");
					getSp().setString(SPConfig.LOG_USER_COMPANY_NAME, "");
					getSp().setBoolean("SHOW_INVITATION", true);
				} else {
					SimpleProgressDialog.dismiss();
					if (resp == null) {
						return;
					}
					// 200106 here opens the same dialog as an already-registered number does in
					// submitRegPhone.
					if (REGISTERED_MSG == resp.getResultCode()) {
						//手机号已注册
						phoneAlreadyRegDialog();
					} else {
						WepiToastUtil.showShort(
								RegistrationPhoeActivity.this,
								getErrorMsg(RegistrationPhoeActivity.this,
										resp.getResultCode()));
					}
				}
			}

			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage(req);
			}

		});
	}

}
