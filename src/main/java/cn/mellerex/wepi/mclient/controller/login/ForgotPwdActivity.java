/*
 * Runs a three-step password reset in one activity: phone entry, then auth code, then new
 * password. All three fragments sit in one container and are switched by hiding the others and
 * showing one. The stack records the pages shown so far, and currPageNumber records the step for
 * the hardware back key. The fragments call forgotPwdPhoneOk, then forgotPwdAuthCode, then
 * forgotPwdPwd to move forward. Leaving the flow opens LoginActivity with the phone number and
 * finishes this activity.
 */
package cn.mellerex.wepi.mclient.controller.login;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;

import java.util.Stack;

public class ForgotPwdActivity extends BaseActivity {
	/**
	 * Pages in the order they were shown, with the visible page on top; onBackFragment pops the
	 * top and shows the next one down.
	 */
	private Stack<Fragment> stack = new Stack<Fragment>();
	/**
	 * 1 is phone entry, 2 is auth code and 3 is new password; 0 makes the next back key open login
	 * directly.
	 */
	private int currPageNumber = 1;
	/** 电话号码 */
	private ForgotPwdPhoneFragment mPhoneFragment;
	/**
	 * The phone number handed to the auth code page, LoginActivity and registration.
	 */
	private String phone;

	/** 修改密码 */
	private ForgotPwdPwdFragment mPwdFragment;
	/** 验证码 */
	private AuthCodeFragment mAutonFragment;

	@Override
	public void initView() {
		// The layout must be set before initUi adds fragments to forgot_pwd_llyt, and initData
		// must run before initUi so the fragments exist.
		setContentView(R.layout.activity_forgotpwd);
		initData();
		initUi();
		initTitle();
	}

	private void initTitle() {
		setPhoneTitle();
	}

	private void initUi() {
		// Each fragment is added once; later steps only hide and show them, so a fragment keeps
		// its state when the user steps back to it.
		addFragment(R.id.forgot_pwd_llyt, mPhoneFragment);
		addFragment(R.id.forgot_pwd_llyt, mAutonFragment);
		addFragment(R.id.forgot_pwd_llyt, mPwdFragment);
		FragmentTransaction ft = getFt();
		hideFragment(ft);
		ft.show(mPhoneFragment);
		ft.commit();
		// The phone page is the bottom of the stack, so onBackFragment never needs to go below it.
		stack.push(mPhoneFragment);
	}

	private void initData() {
		mPhoneFragment = new ForgotPwdPhoneFragment();
		mPwdFragment = new ForgotPwdPwdFragment();
		mAutonFragment = new AuthCodeFragment();
		mPhoneFragment.setContext(this);
		mAutonFragment.setContext(this);
		mPwdFragment.setContext(this);
		String temPhone = getIntent().getStringExtra("phone");
		if (temPhone != "") {
			setPhone(temPhone);
		}
	}

	/**
	 * Only hides the pages in the given transaction; the caller must show one page and commit.
	 */
	private void hideFragment(FragmentTransaction ft) {

		if (mPhoneFragment != null) {
			ft.hide(mPhoneFragment);
		}

		if (mPwdFragment != null) {
			ft.hide(mPwdFragment);
		}
		if (mAutonFragment != null) {
			ft.hide(mAutonFragment);
		}

	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setTitleRightBtnEnable(boolean isEnable) {
		setRightBtnEnabled(isEnable);
	}

	public void onBackFragment() {
		// Stack.pop throws EmptyStackException on an empty stack, and peek throws it when only one
		// page was left.
		stack.pop();
		Fragment fragment = stack.peek();
		showFragment(fragment);
	}

	/**
	 * 设置手机输入界面头部
	 */
	public void setPhoneTitle() {
		setActionBarTitle(R.string.forgot_password_title, currPageNumber);
		setRightBtn(R.string.auto_code_title_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftkeyboard();
				// The step moves to 2 only when the phone fragment accepts the number.
				if (mPhoneFragment.submitForgotPwdPhone()) {
					currPageNumber = 2;
				}
			}
		});
		setActionBarBackListener(new OnActionBarBackListener() {
			@Override
			public void onBack(MenuItem item) {
				// Set to 0 before the dialog opens, so if the dialog is dismissed, the next
				// hardware back key leaves without asking.
				currPageNumber = 0;
				hideSoftkeyboard();
				backForgotPwd();

			}
		});
		// The right button stays disabled until setTitleRightBtnEnable(true) is called.
		setTitleRightBtnEnable(false);
	}

	/**
	 * 设置当前页码
	 */
	public void setCurrPageNumber(int pageNumber) {
		currPageNumber = pageNumber;
	}

	/**
	 * 设置验证码界面头部
	 */
	public void setAuthTitle() {
		// The title takes currPageNumber as it is when this method is called.
		setActionBarTitle(R.string.forgot_password_title, currPageNumber);
		setRightBtn(R.string.common_next_btntext, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftkeyboard();
				if (mAutonFragment.checkAutoCode()) {
					currPageNumber = 3;
				}
			}

		});
		setActionBarBackListener(new OnActionBarBackListener() {
			@Override
			public void onBack(MenuItem item) {
				hideSoftkeyboard();
				currPageNumber = 1;
				backAutoCode();
			}
		});
		setTitleRightBtnEnable(false);
	}

	/**
	 * 设置修改密码输入界面头部
	 */
	public void setPwdTitle() {
		setActionBarTitle(R.string.forgot_password_title, currPageNumber);
		setRightBtn(R.string.common_ok_btntext,
				new android.view.View.OnClickListener()

				{
					@Override
					public void onClick(View v) {
						hideSoftkeyboard();
						if (!mPwdFragment.updatePwd()) {

							return;
						}

					}
				});
		setActionBarBackListener(new OnActionBarBackListener() {
			@Override
			public void onBack(MenuItem item) {
				// Backing out of the password page does not return to the auth code page; it asks
				// whether to leave the whole flow.
				currPageNumber = 0;
				hideSoftkeyboard();
				backForgotPwd();
			}
		});
		setTitleRightBtnEnable(false);
	}

	/**
	 * 监听系统按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true marks the back key as handled here; all other keys go to the superclass.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: on page 2 back sets 1 and returns to phone entry; a second press sets 0 and
			// opens the dialog; a third press, with the dialog dismissed, opens login directly.
			if (currPageNumber == 3) {
				currPageNumber = 0;
				backForgotPwd();
			} else if (currPageNumber == 2) {
				currPageNumber = 1;
				backAutoCode();
			} else if (currPageNumber == 1) {
				currPageNumber = 0;
				backForgotPwd();
			} else if (currPageNumber == 0) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("phoneNumber", getPhone());
				startActivity(intent);
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 返回到输入手机号界面
	 */
	private void backAutoCode() {
		// Focuses the phone field and opens the keyboard, then pops back to the phone page and
		// restores its title.
		EditTextControlView edcv = mPhoneFragment.getEditText();
		edcv.setFocusable(true);
		edcv.setFocusableInTouchMode(true);
		edcv.requestFocus();
		edcv.requestFocusFromTouch();
		showSoftkeyboard(edcv.getEditText());
		onBackFragment();
		setPhoneTitle();
		mPhoneFragment.setTitleRightBtn();
	}

	/**
	 * 点击返回
	 */
	private void backForgotPwd() {
		hideSoftkeyboard();
		ConfirmDialog dialog = new ConfirmDialog(this, getResources().getString(R.string.common_info),
				getResources().getString(R.string.reset_pass_back_info), true);
		dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {

			@Override
			public void onResult() {
				// Only the OK button leaves, passing the phone under "phoneNumber".
				Intent intent = new Intent(ForgotPwdActivity.this, LoginActivity.class);
				intent.putExtra("phoneNumber", getPhone());
				startActivity(intent);
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * 验证手机号正确
	 */
	public void forgotPwdPhoneOk() {
		// The auth code page receives the phone number before it is shown.
		mAutonFragment.showAuthCodePage(getPhone());
		EditTextControlView edcv = mAutonFragment.getEditText();
		edcv.setFocusable(true);
		edcv.setFocusableInTouchMode(true);
		edcv.requestFocus();
		edcv.requestFocusFromTouch();
		showSoftkeyboard(edcv.getEditText());
		FragmentTransaction ft = getFt();
		hideFragment(ft);
		ft.show(mAutonFragment);
		ft.commit();
		// The stack now holds the phone and auth pages, so back returns to phone entry.
		stack.push(mAutonFragment);
		setAuthTitle();
		// Resets the auth page's display and clears its input each time it is entered.
		mAutonFragment.setSimulationView();
		mAutonFragment.setEditTextEmpty();
	}

	/**
	 * 验证验证码正确
	 */
	public void forgotPwdAuthCode() {
		// 验证码已输入完成
		EditTextControlView edcv = mPwdFragment.getEditText();
		edcv.setFocusable(true);
		edcv.setFocusableInTouchMode(true);
		edcv.requestFocus();
		edcv.requestFocusFromTouch();
		showSoftkeyboard(edcv.getEditText());

		FragmentTransaction ft = getFt();
		hideFragment(ft);
		ft.show(mPwdFragment);
		ft.commit();
		// The stack becomes phone, auth, password.
		stack.push(mPwdFragment);
		setPwdTitle();
		mPwdFragment.setEditTextEmpty();

	}

	/**
	 * 修改密码成功，登录
	 */
	public void forgotPwdPwd() {
		Intent intent = new Intent(this, LoginActivity.class);
		// On success, opens login with the phone under "phone" and finishes this activity.
		intent.putExtra("phone", getPhone());
		startActivity(intent);
		finish();
	}

	/**
	 * 去注册页面
	 */
	public void goRegPage() {
		Intent intent = new Intent(this, RegistrationPhoeActivity.class);
		// Registration receives the phone number under "username".
		intent.putExtra("username", phone);
		startActivity(intent);
		finish();
	}

}
