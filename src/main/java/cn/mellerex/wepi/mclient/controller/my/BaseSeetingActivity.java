/*
 * Settings screen that opens the scanning settings, password change, account protection and
 * enterprise contact sync screens, and asks for confirmation before exiting. initView wires the
 * rows and the button to onClick. It also reads the user's last free WiFi login time, which
 * decides whether the exit dialog shows an extra warning. The exit row and the exit button open
 * the same dialog, and only its btn_exit button calls exit().
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ExitPopupWindow;

import com.umeng.analytics.MobclickAgent;

/**
 * 基本设置
 * 
 */
public class BaseSeetingActivity extends BaseActivity implements View.OnClickListener {
	private Button exit_Btn;
	private RelativeLayout scanningLayout;
	private RelativeLayout updatePasswordLayout;
	private RelativeLayout accountProtectLayout;
	private RelativeLayout entContactsRlyt;
	private RelativeLayout exit_layout;
	// 存放最后一次使用免费WiFi的登录时间
	private long lastLoginTime;
	private ExitPopupWindow exitPopupWindow;

	private RelativeLayout aboutLayout;
	private final static String TAG = "BaseSeetingActivity";
	private String userId;
	private final static int RESULT_SUCCESS = 0;

	@Override
	public void initView() {
		setContentView(R.layout.activity_baseseeting);
		setActionBarTitle("设置");
		exit_Btn = (Button) findViewById(R.id.exitButton);
		exit_Btn.setOnClickListener(this);
		scanningLayout = (RelativeLayout) findViewById(R.id.my_scanning_layout);
		updatePasswordLayout = (RelativeLayout) findViewById(R.id.update_password_layout);
		exit_layout = (RelativeLayout) findViewById(R.id.exit_layout);
		// 企业联系人
		entContactsRlyt = (RelativeLayout) findViewById(R.id.ent_contacts_Rlyt);
		accountProtectLayout = (RelativeLayout) findViewById(R.id.rl_account_protect);
		accountProtectLayout.setOnClickListener(this);

		scanningLayout.setOnClickListener(this);
		updatePasswordLayout.setOnClickListener(this);
		exit_layout.setOnClickListener(this);
		entContactsRlyt.setOnClickListener(this);

		userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		// This is -1 when no time is stored for this user; showExitConfirmDialog adds the warning
		// only for a value above 0, so both 0 and -1 mean no warning.
		lastLoginTime = getSp().getLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", -1);
		UmengEventConfig.collectUmengClickEvent(this, "I_040_060");
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.my_scanning_layout:
			intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.update_password_layout:
			intent = new Intent(this, ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_account_protect:
			intent = new Intent(this, AccountProtectActivity.class);
			startActivity(intent);
			break;
		case R.id.ent_contacts_Rlyt:
			intent = new Intent(this, ManualSyncEntContactsActivity.class);
			startActivity(intent);
			break;
		case R.id.exit_layout:
			showExitConfirmDialog();
			break;
		case R.id.exitButton:
			showExitConfirmDialog();
			break;
		default:
			break;
		}
	}

	private void showExitConfirmDialog() {
		String infoContent = "";
		if (lastLoginTime > 0) {
			infoContent = getString(R.string.myinfo_wifi_exit_warn);
		}
		// Any button in the popup logs the event and dismisses it; only btn_exit goes on to exit,
		// so the other buttons just close it.
		exitPopupWindow = new ExitPopupWindow(BaseSeetingActivity.this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengEventConfig.collectUmengClickEvent(BaseSeetingActivity.this, "I_040_060", "退出");
				exitPopupWindow.dismiss();
				if (v.getId() == R.id.btn_exit) {
					exit();
				}
			}

		}, infoContent);
		// Anchored to the exit button's view and shown at the bottom centre of the window.
		exitPopupWindow.showAtLocation((View) BaseSeetingActivity.this.findViewById(R.id.exitButton), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause under the same page name.
		MobclickAgent.onPageStart("I_040_060");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("I_040_060");
		MobclickAgent.onPause(this);
	}

}
