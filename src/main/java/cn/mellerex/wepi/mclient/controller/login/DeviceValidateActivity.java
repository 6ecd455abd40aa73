/*
 * Lets a user whose device failed validation choose how to prove the phone number: by an SMS code
 * or through a phone-less path. The phone and pas extras are passed on unchanged to whichever
 * activity is chosen, and this screen then finishes. A resultCode extra of 200122 hides the
 * phone-less choice, and a false phoneValidateResult extra shows a toast asking the user to choose
 * again.
 */
package cn.mellerex.wepi.mclient.controller.login;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.PhonModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;

public class DeviceValidateActivity extends BaseActivity implements View.OnClickListener {

	private String phone;
	private String pas;
	private Button sendSmsBtn;
	private Button phoneLessBtn;
	/**
	 * Result code that removes the phone-less option in initView.
	 */
	private final int DEVICE_INVALIDATE_NO_COMP = 200122;
	private boolean phoneValidateResult;
	private static final int SERVER_SUCESS = 0;
	private int resultCode;

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.btn_device_validate:
			// Starts the asynchronous send of the SMS code (service 220001) and opens the
			// code-entry screen without waiting for its result.
			requestSmsValidate();
			intent = new Intent(this, DeviceValidateCodeActivity.class);
			intent.putExtra("phone", phone);
			intent.putExtra("pas", pas);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_device_phone_less:
			intent = new Intent(this, DeviceValidateByPhoneLessActivity.class);
			intent.putExtra("phone", phone);
			intent.putExtra("pas", pas);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		phone = getIntent().getStringExtra("phone");
		pas = getIntent().getStringExtra("pas");
		resultCode = getIntent().getIntExtra("resultCode", 0);

		setContentView(R.layout.activity_device_validate);
		sendSmsBtn = (Button) findViewById(R.id.btn_device_validate);
		sendSmsBtn.setOnClickListener(this);
		phoneLessBtn = (Button) findViewById(R.id.btn_device_phone_less);
		phoneLessBtn.setOnClickListener(this);
		if (resultCode == DEVICE_INVALIDATE_NO_COMP) {
			phoneLessBtn.setVisibility(View.GONE);
		}
		setTitle();
		// Defaults to true, so a missing extra shows no toast.
		phoneValidateResult = getIntent().getBooleanExtra("phoneValidateResult", true);
		if (!phoneValidateResult) {
			WepiToastUtil.showShort(this, "您的选择有误，请重新选择验证方式！");
		}

		// Action-bar back starts LoginActivity.
		setActionBarBackListener(new BaseActivity.OnActionBarBackListener() {
			@Override
			public void onBack(MenuItem item) {
				Intent _intent = new Intent(DeviceValidateActivity.this, LoginActivity.class);
				startActivity(_intent);
			}
		});
	}

	private void setTitle() {
		setActionBarTitle("验证手机号码");
	}

	/**
	 * 请求发送短信验证码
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
				Response resp = (Response) result;
				SimpleProgressDialog.dismiss();
				// Only a response with a non-zero result code produces a toast; success, a null
				// response and exceptions stay silent.
				if (resp != null && resp.getResultCode() != SERVER_SUCESS) {
					WepiToastUtil.showShort(DeviceValidateActivity.this, getErrorMsg(DeviceValidateActivity.this , resp.getResultCode()));
				}
			}

			@Override
			public void onError(Exception result) {
			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage(req);
			}
		});
	}
}
