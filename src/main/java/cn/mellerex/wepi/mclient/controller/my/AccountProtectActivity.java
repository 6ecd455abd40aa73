/*
 * Shows the account protection switch and the list of devices the server reports for the user.
 * initData restores the switch from the SWITCHKEY preference, binds the device list to listItem
 * and calls loadDevice. loadDevice fetches the devices and the server's protection setting, which
 * replaces the stored one. A tap flips the switch locally and saveSwitch sends the new value. If
 * the reply is missing, has another status, or the request fails, the switch is flipped back.
 * switchBtnbackground keeps switchStatu, the stored preference and the button drawable in step.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.login.LoginUtile;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.UserInfoDeatilModel;
import cn.mellerex.wepi.mclient.model.vo.UserInformResult;
import cn.mellerex.wepi.mclient.model.vo.UserInformUpdateReq;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountProtectActivity extends BaseActivity implements
		View.OnClickListener {

	private SimpleAdapter deviceAdapter;
	private ListView deviceListView;
	private Button switchBtn;
	private final static int SUCCESS = 0;
	/**
	 * Current switch state; on corresponds to protectAccount "1" in saveSwitch.
	 */
	private Boolean switchStatu = true;
	/**
	 * Rows for the device list, each mapping "model" and "sysVer" to the two text views of
	 * activity_device_items; the adapter reads this same list.
	 */
	private List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
	public static final String SWITCHKEY = "accountProttected.switchStatu";
	private UserInformResult inform;
	private String title = "账号保护";

	@Override
	public void initView() {
		setContentView(R.layout.activity_account_protect);
		deviceListView = (ListView) findViewById(R.id.device_listView);
		switchBtn = (Button) findViewById(R.id.btn_pwd_protected_switch);

		initData();
		initTitle();
		initListener();
		UmengEventConfig.collectUmengClickEvent(this,
				"I_040_060", title);
	}

	private void initData() {
		// Defaults to on when nothing is stored.
		switchStatu = getSp().getBoolean(SWITCHKEY, true);
		switchBtnbackground(switchBtn, switchStatu);
		deviceAdapter = new SimpleAdapter(this, listItem,
				R.layout.activity_device_items, new String[] { "model",
						"sysVer" }, new int[] { R.id.device_model,
						R.id.sys_ver });
		deviceListView.setAdapter(deviceAdapter);
		loadDevice();
	}

	private void initTitle() {
		setActionBarTitle(title);
	}

	private void initListener() {
		String tel = getSp().getString("USER_NAME_KEY", null);
		// Tourist accounts never get the click listener, so for them the switch only shows its
		// state.
		if (!LoginUtile.isTouristAccount(tel))
			switchBtn.setOnClickListener(this);
	}

	private void switchBtnbackground(Button btn, boolean statu) {
		switchStatu = statu;
		getSp().setBoolean(SWITCHKEY, switchStatu);
		if (statu) {
			btn.setBackgroundResource(R.drawable.switch_on);
		} else {
			btn.setBackgroundResource(R.drawable.switch_off);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pwd_protected_switch:
			// Flips the switch and its stored value first, so saveSwitch sends the new state.
			if (switchStatu) {
				switchBtnbackground(switchBtn, false);
			} else {
				switchBtnbackground(switchBtn, true);
			}
			saveSwitch(switchStatu);
			break;
		default:
			break;
		}
	}

	private void loadDevice() {
		Request request = new Request();
		// Service 350001 is sent with the logged-in user id as both person and user id, and its
		// result is read as a UserInformResult.
		request.setServiceCode(350001);
		UserInfoDeatilModel userinfo = new UserInfoDeatilModel();
		userinfo.setPersonId(getSp().getString(SPConfig.LOG_USER_ID, ""));
		userinfo.setUserId(getSp().getString(SPConfig.LOG_USER_ID, ""));
		request.putParam(userinfo);
		asyncMessage(request, new AsyncTask.TaskCallback() {

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage((Request) params[0]);
			}

			@Override
			public void onPreExecute() {
				// The progress dialog is dismissed in both onPostExecute and onError.
				SimpleProgressDialog.show(AccountProtectActivity.this);
			}

			@Override
			public void onPostExecute(Object result) {
				SimpleProgressDialog.dismiss();
				Response res = (Response) result;
				if (res.getResultCode() == SUCCESS) {
					inform = (UserInformResult) res.getResult();
					// Each validated device becomes one row, appended to listItem after any rows
					// already there.
					if (inform.validatedMechine != null) {
						for (int i = 0; i < inform.validatedMechine.size(); i++) {
							UserInformResult.ValidatedMechine validatedMachine = inform.validatedMechine
									.get(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("model", validatedMachine.model);
							map.put("sysVer", validatedMachine.os);
							listItem.add(map);
						}
						deviceAdapter.notifyDataSetChanged();
					}
					// A non-empty protectAccount replaces the stored switch state: "0" turns it
					// off and any other value turns it on, and the choice is saved back to the
					// preference.
					if (!StringUtils.isNull(inform.protectAccount)) {
						if (inform.protectAccount.equals("0")) {
							switchBtnbackground(switchBtn, false);
						} else {
							switchBtnbackground(switchBtn, true);
						}
					}
				} else {
					getErrorMsg(AccountProtectActivity.this,
							res.getResultCode());
				}
			}

			@Override
			public void onError(Exception ex) {
				SimpleProgressDialog.dismiss();
			}
		});
	}

	private void saveSwitch(boolean statu) {
		getSp().setBoolean(SWITCHKEY, switchStatu);
		Request req = new Request();
		// Service 350003 updates the protection flag: "1" when switchStatu is on and "0" when it
		// is off.
		req.setServiceCode(350003);
		UserInformUpdateReq updateReq = new UserInformUpdateReq();
		updateReq.userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		if (switchStatu) {
			updateReq.protectAccount = "1";
		} else {
			updateReq.protectAccount = "0";
		}
		req.putParam(updateReq);
		asyncMessage(req, new AsyncTask.TaskCallback() {

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage(req);
			}

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(Object result) {
				Response resp = (Response) result;
				SimpleProgressDialog.dismiss();
				// A null reply or a result code other than Config.WEPI_HTTP_STATUS undoes the flip
				// in both the UI and the preference, then shows an error toast; onError does the
				// same.
				if (resp == null || Config.WEPI_HTTP_STATUS != resp.getResultCode()) {
					if (switchStatu) {
						switchBtnbackground(switchBtn, false);
					} else {
						switchBtnbackground(switchBtn, true);
					}
					WepiToastUtil.showShort(AccountProtectActivity.this,
							getString(R.string.pwd_protected_switch_error));
				}
			}

			@Override
			public void onError(Exception ex) {
				if (switchStatu) {
					switchBtnbackground(switchBtn, false);
				} else {
					switchBtnbackground(switchBtn, true);
				}
				WepiToastUtil.showShort(AccountProtectActivity.this,
						getString(R.string.pwd_protected_switch_error));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengEventConfig.beginPageEvent(this, "I_040_060", title);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengEventConfig.endPageEvent(this, "I_040_060", title);
	}
}
