/*
 * Runs the verification-code step of registration for the phone number passed in the launching
 * intent. On start it shows a notice and runs a countdown that ticks once a second through
 * mHandler and hides the resend button until it reaches zero. Next is enabled only when the
 * trimmed input has six characters. Pressing it sends an MD5 of the code with the phone under
 * service 220002 and opens the detail screen on success. Resend requests a new code under service
 * 220001 and restarts the countdown, or returns to phone entry on failure. countDownTimeValue is
 * shared by showAuthCode, getAutoCode and the handler.
 */
package cn.mellerex.wepi.mclient.controller.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.AutoCodeModel;
import cn.mellerex.wepi.mclient.model.vo.PhonModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.SmsReceiverObserver;
import cn.mellerex.wepi.mclient.utils.security.MD5;

/**
 * 注册验证码界面
 */
@SuppressLint({"HandlerLeak", "DefaultLocale"})
public class AuthCodeActivity extends BaseActivity implements View.OnClickListener,
		EditTextControlView.WepiTextWatcher, View.OnTouchListener {
	// 服务端返回成功码
	private final int SERVER_SUCESS = 0;
	// 重新发送倒计时,起始时间
	private int countDownTimeValue = 10;
	// 倒计时,最大时间
	private int maxCountDownTimeValue = 60;
	// 界面标题步骤
	private int titleNumber = 2;
	// 倒计时刷新消息
	private static final int TIME_ONLOAD = 100;
	// 间隔一秒
	private static final int RUNNABLE_TIME_O = 1000;
	// 验证码长度
	private static final int CODE_LENGHT = 6;
	// 倒计时结束
	private static final int CODE_SMALL_TIME = 0;
	private EditTextControlView codeEt;
	private TextView codeTime;
	private Button againCodeBtn;
	// phone, verifyCode and inPageMark come from the launching intent in initData. inPageMark is
	// only passed back when returning to phone entry.
	private String phone;
	private String verifyCode;
	private String inPageMark;
	// 验证码
	private String code;
	// 验证码提示信息
	private TextView codeInfo;

	@Override
	public void initView() {
		setContentView(R.layout.activity_auth_code);
		// initUI must run before initData, because initData writes to codeInfo and codeTime and
		// starts the countdown.
		initUI();
		initData();
		// 设置标题栏
		setTitle();
		// 初始化,事件监听
		initListener();
		if (codeEt != null) {
			// Registers the code field with the shared SmsReceiverObserver instance.
			SmsReceiverObserver.getInstance().attach(codeEt);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (codeEt != null) {
			// The code input registered in initView is removed again on destroy.
			SmsReceiverObserver.getInstance().detach(codeEt);
		}
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		codeInfo = (TextView) findViewById(R.id.auth_code_info_tv);
		codeEt = (EditTextControlView) findViewById(R.id.auth_code_ex);
		codeTime = (TextView) findViewById(R.id.registrationauthcode_newcode_tv);
		againCodeBtn = (Button) findViewById(R.id.registrationauthcode_newcode_btn);
		// Focuses the code field and opens the keyboard as soon as the screen is built.
		codeEt.requestFocus();
		showSoftkeyboard(codeEt.getEditText());
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		phone = getIntent().getStringExtra("phone");
		verifyCode = getIntent().getStringExtra("verifyCode");
		inPageMark = getIntent().getStringExtra("inRegPageMark");
		// Hides the resend button while the first countdown runs.
		againCodeBtnDis();
		showAuthCode();
	}

	/**
	 * 初始化,事件监听
	 */
	private void initListener() {
		againCodeBtn.setOnClickListener(this);
		codeEt.setWepiTextWatcher(this);
		againCodeBtn.setOnTouchListener(this);
	}

	/**
	 * 设置标题栏
	 */
	private void setTitle() {
		setActionBarTitle(R.string.registrationpage_title, titleNumber);
		// Back reopens phone entry, passes the phone and page mark back, and closes this screen.
		setActionBarBackListener(new BaseActivity.OnActionBarBackListener() {

			@Override
			public void onBack(MenuItem item) {
				// 跳回上级页面
				Intent i = new Intent(AuthCodeActivity.this,
						RegistrationPhoeActivity.class);
				i.putExtra("inRegPageMark", inPageMark);
				i.putExtra("phone", phone);
				startActivity(i);
				finish();
			}
		});
		setRightBtn(R.string.common_next_btntext, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 校验手机号验证码
				checkAutoCode();
			}
		});
		// Next starts disabled; setTitleRightBtn enables it once six characters are entered.
		setRightBtnEnabled(false);
	}

	/**
	 * 提示验证码信息
	 */
	public void showAuthCode() {
		Spanned msg = Html.fromHtml(String.format(
				getResources()
						.getString(R.string.fogetpsw_input_code), phone));
		// Trace: the label shows 60, the value drops to 59, and the first tick is posted one
		// second later. The handler then shows 59, 58 and so on.
		countDownTimeValue = maxCountDownTimeValue;
		codeInfo.setText(msg);
		codeTime.setText(String.format(getResources().getString(
				R.string.registrationauthcode_newcode_text),
				countDownTimeValue));
		countDownTimeValue--;
		mHandler.postDelayed(runnable, RUNNABLE_TIME_O);
	}

	/**
	 * 校验手机号验证码
	 */
	public void checkAutoCode() {
		SimpleProgressDialog.show(this);
		Request req = new Request();
		req.setServiceCode(220002);
		// code is set by setTitleRightBtn, and Next is enabled only when code holds six
		// characters, so it is filled in here. The server receives the lowercased MD5 digest
		// string of the code, not the code itself.
		String codeStr = MD5.digestByMd5(code.toString().getBytes())
				.toLowerCase();
		AutoCodeModel model = new AutoCodeModel(phone, codeStr);
		req.putParam(model);
		asyncMessage(req, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object result) {
				SimpleProgressDialog.dismiss();
				Response resp = (Response) result;
				// A null response only closes the dialog; no message is shown and the user stays
				// on this screen.
				if (resp == null) {
					return;
				}
				if (resp.getResultCode() == SERVER_SUCESS) {
					// 注册密码
					Intent i = new Intent(AuthCodeActivity.this,
							RegistrationDeailActivity.class);
					i.putExtra("phone", phone);
					startActivity(i);
					finish();

				} else {
					WepiToastUtil.showShort(AuthCodeActivity.this,
							getErrorMsg(AuthCodeActivity.this,
									resp.getResultCode()));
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

	/**
	 * 重新获取 验证码
	 */
	public void getAutoCode() {
		SimpleProgressDialog.show(this);
		Request req = new Request();
		req.setServiceCode(220001);
		PhonModel model = new PhonModel(phone);
		// The verifyCode from the intent is sent with the phone when asking for a new code.
		model.setVerifyCode(verifyCode);
		req.putParam(model);
		asyncMessage(req, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object result) {
				Response resp = (Response) result;
				SimpleProgressDialog.dismiss();
				if (resp != null && resp.getResultCode() == SERVER_SUCESS) {
					// On success the old input is cleared and the countdown restarts from 60,
					// exactly as in showAuthCode.
					codeEt.setText("");
					againCodeBtnDis();
					countDownTimeValue = maxCountDownTimeValue;
					codeTime.setText(String.format(getResources().getString(
							R.string.registrationauthcode_newcode_text),
							countDownTimeValue));
					countDownTimeValue--;
					mHandler.postDelayed(runnable, RUNNABLE_TIME_O);
				} else {
					// Any other result, including a null response, closes this screen and returns
					// to phone entry without passing the phone.
					Intent intent = new Intent(AuthCodeActivity.this,
							RegistrationPhoeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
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

	// Posts only a message, so each tick's work runs in mHandler.handleMessage.
	Runnable runnable = new Runnable() {
		public void run() {
			mHandler.sendEmptyMessage(TIME_ONLOAD);
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_ONLOAD:
				codeTime.setText(String.format(getResources().getString(
						R.string.registrationauthcode_newcode_text),
						countDownTimeValue));
				// The tick continues while the value is between 1 and 60. At 1 the label shows 1
				// and the value drops to 0; the next tick shows 0, fails the test and reveals the
				// resend button. The label therefore runs from 60 down to 0.
				if (countDownTimeValue <= maxCountDownTimeValue
						&& countDownTimeValue > CODE_SMALL_TIME) {
					againCodeBtnDis();
					countDownTimeValue--;
					mHandler.postDelayed(runnable, RUNNABLE_TIME_O);
				} else {
					againCodeBtnNor();
				}
				break;
			}
		};
	};

	// The countdown label and the resend button take turns: this method shows the button and
	// againCodeBtnDis shows the label. Resend can therefore be pressed only after a countdown has
	// ended.
	private void againCodeBtnNor() {
		// 设置重新发送按钮可点击
		codeTime.setVisibility(View.GONE);
		againCodeBtn.setVisibility(View.VISIBLE);
	}

	private void againCodeBtnDis() {
		// 设置重新发送不可点击
		codeTime.setVisibility(View.VISIBLE);
		againCodeBtn.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registrationauthcode_newcode_btn:
			// 重新发送
			getAutoCode();
			break;

		default:
			break;
		}
	}

	/**
	 * @description: afterTextChanged
	 * @param s
	 * @see cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView.WepiTextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * @description: beforeTextChanged
	 * @param s
	 * @param start
	 * @param count
	 * @param after
	 * @see cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView.WepiTextWatcher#beforeTextChanged(java.lang.CharSequence,
	 *      int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * @description: onTextChanged
	 * @param s
	 * @param start
	 * @param before
	 * @param count
	 * @see cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView.WepiTextWatcher#onTextChanged(java.lang.CharSequence,
	 *      int, int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Rechecks the input on every change, so the Next button follows the input's length.
		setTitleRightBtn();
	}

	/**
	 * 设置下一步按钮
	 */
	public void setTitleRightBtn() {
		// Trimming means "123456 " counts as six characters and enables Next.
		code = codeEt.getText().trim();
		if (code.length() == CODE_LENGHT) {
			setRightBtnEnabled(true);
		} else {
			setRightBtnEnabled(false);
		}
	}

	/**
	 * 清空验证码
	 */
	public void setEditTextEmpty() {
		codeEt.setText("");
	}

	/**
	 * @description: onTouch
	 * @param v
	 * @param event
	 * @return
	 * @see View.OnTouchListener#onTouch(View,
	 *      MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {
		case R.id.registrationauthcode_newcode_btn:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				againCodeBtn.setTextColor(getResources().getColor(
						cn.mellerex.wepi.mclient.R.color.primary_black_alpha));
				againCodeBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_orange_96_pressed));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				againCodeBtn.setBackgroundResource(R.drawable.btn_orange_96_default);
				againCodeBtn.setTextColor(getResources().getColor(
						cn.mellerex.wepi.mclient.R.color.primary_black));
			}
			break;
		default:
			break;
		}

		// Returning false leaves the touch to the button itself, so its click still reaches
		// onClick and the resend request is made.
		return false;
	}

}
