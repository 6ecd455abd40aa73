/*
 * Lets the logged-in user set a new WiFi password. initView builds the screen, binds the two
 * password inputs and loads the saved user id. The title bar's confirm button calls modPwd, which
 * checks that both entries are non-empty and equal. It then sends the new password and user id in
 * an asynchronous request and shows a toast for the outcome.
 */
package cn.mellerex.wepi.mclient.controller.freewifi.component;

import android.view.View;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.SearchInsitituteWifiPwdModModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;

/**
 * 修改高校WIFI自己设置的账号密码
 */
public class SearchInsitituteWifiModPwdActivity extends BaseActivity {

	private EditTextControlView newPwd1Tv;
	private EditTextControlView newPwd2Tv;
	
	/**
	 * Read once in initData from shared preferences and sent with every change request.
	 */
	private String userId;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_search_insititute_wifi_mod_pwd);
		initTitle();
		initUI();
		initData();
	}
	
	private void initData() {
		// Falls back to an empty string when no id is stored.
		userId = getSp().getString(SPConfig.LOG_USER_ID, "");
	}
	
	private void initUI() {
		newPwd1Tv = (EditTextControlView)findViewById(R.id.insititute_new_pwd1);
		newPwd2Tv = (EditTextControlView)findViewById(R.id.insititute_new_pwd2);
	}
	
	private void initTitle() {
		setActionBarTitle("WiFi密码修改");
		setRightBtn(R.string.common_ok_btntext, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// modPwd returns as soon as the request is queued, and the keyboard is hidden even
				// when validation fails.
				SearchInsitituteWifiModPwdActivity.this.modPwd();
				SearchInsitituteWifiModPwdActivity.this.hideSoftkeyboard();
			}
		});
		setRightBtnEnabled(true);
	}
	
	private void modPwd() {
		String newPwd1 = newPwd1Tv.getText().toString();
		String newPwd2 = newPwd2Tv.getText().toString();
		// Empty input and mismatched input show the same toast and send nothing.
		if (StringUtils.isEmpty(newPwd1) 
				|| StringUtils.isEmpty(newPwd2)) {
			showToastLong("密码不能为空，且两次输入应一致！");
			return;
		}
		//如果两次密码不一样
		if (newPwd1 == null) {
			newPwd1 = "1";
		}
		if (newPwd2 == null) {
			newPwd2 = "2";
		}
		
		// For example, "abc" and "abd" fail here, so no request is made.
		if (!newPwd1.equals(newPwd2)) {
			showToastLong("密码不能为空，且两次输入应一致！");
			return;
		}
		final Request request = new Request();
		SearchInsitituteWifiPwdModModel model = new SearchInsitituteWifiPwdModModel();
		model.setNewPwd(newPwd1);
		model.setUserId(userId);
		request.putParam(model);
		request.setServiceCode(540029);
		asyncMessage(request, new AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object result) { // result为Response
				// Success needs a non-null response whose result code equals
				// Config.WEPI_HTTP_STATUS.
				Response response = (Response) result;
				if (response != null
						&& response.getResultCode() == Config.WEPI_HTTP_STATUS) {
					showToastLong("修改密码成功！");
					// The screen closes only on success, so a failed attempt can be retried.
					finish();
				} else {
					showToastLong("修改密码失败！");
				}
			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage(request);
			}

			@Override
			public void onError(Exception result) {
				// A thrown exception shows the same failure toast as a rejected response.
				showToastLong("修改密码失败！");
			}
		});
	}
}
