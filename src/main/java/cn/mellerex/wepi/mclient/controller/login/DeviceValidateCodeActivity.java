/*
 * Runs the SMS-code step of device verification. It shows which phone the code went to, checks the
 * entered code with the server, and offers a resend button after a countdown. The countdown is a
 * loop between runnable and mHandler that ticks once a second on countDownTimeValue; showCounter
 * starts it, and the button appears when the value reaches zero. Submitting sends an MD5 digest of
 * the code with device identifiers, and a success code leads to loginSubmit.
 */
package cn.mellerex.wepi.mclient.controller.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.AutoCodeModel;
import cn.mellerex.wepi.mclient.model.vo.PhonModel;
import cn.mellerex.wepi.mclient.utils.AndroidDeviceUtils;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.security.MD5;

public class DeviceValidateCodeActivity extends LoginBaseActivity implements android.view.View.OnClickListener {

	private EditTextControlView smsEt;
	private TextView validateLabel;
	private TextView newcodeTv;
	private Button newcodeBtn;

	/**
	 * 正常
	 */
	private final int SERVER_SUCESS = 0;
	/**
	 * Seconds left before a resend is offered: showCounter resets it to 60, mHandler decrements
	 * it, and a failed resend forces it to 0.
	 */
	private int countDownTimeValue = 60;
	/**
	 * The message code that runnable sends to mHandler for each countdown tick.
	 */
	private final int TIME_ONLOAD = 100;

	private String phone;
	private String pas;
	private int resultCode;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deviceauthcode_newcode_btn:
			// Starts a new SMS request and restarts the countdown. The button is visible only
			// after the previous countdown reached 0, so only one tick chain runs at a time.
			requestSmsValidate();
			showCounter();
			break;
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_device_validate_code);

		setTitle();
		smsEt = (EditTextControlView) findViewById(R.id.sms_tv);
		validateLabel = (TextView) findViewById(R.id.tv_device_validate_input_label);
		newcodeTv = (TextView) findViewById(R.id.device_authcode_newcode_tv);
		newcodeBtn = (Button) findViewById(R.id.deviceauthcode_newcode_btn);
		// Kept hidden until the first countdown finishes.
		newcodeBtn.setVisibility(View.INVISIBLE);
		newcodeBtn.setOnClickListener(this);

		showCounter();

		initData();
	}

	/**
	 * 获取数据
	 */
	private void initData() {
		phone = getIntent().getStringExtra("phone");
		pas = getIntent().getStringExtra("pas");
		resultCode = getIntent().getIntExtra("resultCode", 0);

		// The label string is formatted with the phone number and parsed as HTML before display.
		Spanned span = Html.fromHtml(String.format(getString(R.string.device_validate_input_label), phone));
		validateLabel.setText(span);
	}

	private void setTitle() {
		setActionBarTitle("填写验证码");
		setActionBarBackListener(new BaseActivity.OnActionBarBackListener() {

			@Override
			public void onBack(MenuItem item) {

				// Back opens a new DeviceValidateActivity carrying phone, pas and resultCode, then
				// closes this screen.
				Intent intent = new Intent(DeviceValidateCodeActivity.this, DeviceValidateActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("pas", pas);
				intent.putExtra("resultCode", resultCode);
				startActivity(intent);

				DeviceValidateCodeActivity.this.finish();				
			}
		});

		setRightBtn(R.string.common_next_btntext, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftkeyboard();

				validateCode();

			}
		});
	}

	private void validateCode() {
		String code = smsEt.getText();// 验证码

		SimpleProgressDialog.show(this);

		final Request req = new Request();
		req.setServiceCode(220002);
		// The code is sent as a lowercased MD5 digest of its bytes, not as typed.
		String codeStr = MD5.digestByMd5(code.toString().getBytes()).toLowerCase();
		AutoCodeModel model = new AutoCodeModel(phone, codeStr, AndroidDeviceUtils.getIMEI(DeviceValidateCodeActivity.this), AndroidDeviceUtils.UID,
				"Android " + AndroidDeviceUtils.PLATVERSION);
		req.putParam(model);

		asyncMessage(req, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object result) {

				SimpleProgressDialog.dismiss();

				// 处理返回值
				Response _resp = (Response) result;
				// A null response ends here with the dialog dismissed and no message shown.
				if (_resp == null) {
					return;
				}

				// 返回操作成功
				if (_resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
					loginSubmit(pas, phone);
				} else {
					WepiToastUtil.showShort(DeviceValidateCodeActivity.this, getErrorMsg(DeviceValidateCodeActivity.this, _resp.getResultCode()));
				}

			}

			@Override
			public void onError(Exception result) {
				// A failed request only closes the dialog, with no message.
				SimpleProgressDialog.dismiss();
			}

			@Override
			public Object doInBackground(Object... params) {
				// 业务请求
				return requestMessage(req);
			}

		});

	}

	/**
	 * 请求动态验证码
	 */
	private void requestSmsValidate() {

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
				Response _resp = (Response) result;
				SimpleProgressDialog.dismiss();
				
				// A null or failing response sets the countdown to 0, so the next tick shows the
				// resend button early; for example, a failure with 45 s left makes the button
				// appear about a second later.
				if (_resp == null || _resp.getResultCode() != Config.WEPI_HTTP_STATUS) {
					if (_resp != null) {
						WepiToastUtil.showShort(DeviceValidateCodeActivity.this, getErrorMsg(DeviceValidateCodeActivity.this, _resp.getResultCode()));
					}
					countDownTimeValue = 0;
				}
			}

			@Override
			public void onError(Exception result) {
			}

			@Override
			public Object doInBackground(Object... params) {
				// 业务请求
				return requestMessage(req);
			}

		});
	}

	// 重新获取展示
	private void showCounter() {
		countDownTimeValue = 60;
		newcodeTv.setVisibility(View.VISIBLE);
		newcodeBtn.setVisibility(View.INVISIBLE);

		newcodeTv.setText(String.format(getResources().getString(R.string.device_validate_newcode_text), countDownTimeValue));

		// Trace: the text shows 60, the first tick after 1 s shows 60 again and drops the value to
		// 59, and the tick that shows 0 reveals the button, about 61 s after the start.
		mHandler.postDelayed(runnable, 1000);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case TIME_ONLOAD:
				// The text is set before decrementing, so each tick displays the value the
				// previous tick left.
				newcodeTv.setText(String.format(getResources().getString(R.string.device_validate_newcode_text), countDownTimeValue));
				if (countDownTimeValue > 0) {
					countDownTimeValue--;
					mHandler.postDelayed(runnable, 1000);
				} else {
					newcodeBtn.setVisibility(View.VISIBLE);
					newcodeTv.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	};

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Each tick goes through mHandler's TIME_ONLOAD case, which reposts this runnable
			// while time remains.
			mHandler.sendEmptyMessage(TIME_ONLOAD);
		}
	};

}
