/*
 * Takes the new password twice and sends it to the server for the phone chosen earlier. Both
 * fields share one watcher class, which calls checkPwdLen. That check copies both texts into pwd
 * and pwdAgin and enables the title button only when each is 6 to 16 characters long. updatePwd
 * reads those copied values, so it depends on at least one earlier edit. It then checks for
 * letters and digits only, checks that the two entries match, and sends a lowercase MD5 hex digest
 * with service code 230002.
 */
package cn.mellerex.wepi.mclient.controller.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.ForgotPwdModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.security.MD5;

@SuppressLint("DefaultLocale")
public class ForgotPwdPwdFragment extends BaseFragment {
	private static final int SERVER_SUCESS = 0;
	private Context context;
	/**
	 * pwd and pwdAgin are refreshed only inside checkPwdLen, never when the fields are read
	 * directly.
	 */
	private String phone, pwd, pwdAgin;
	private EditTextControlView pwdEt, pwdAgainEt;
	

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_forgotpwd_pwd, container,
				false);
		initUI(view);
		initListener();
		return view;
	}

	private void initUI(View view) {

		pwdEt = (EditTextControlView) view.findViewById(R.id.eto_passWord);
		pwdAgainEt = (EditTextControlView) view.findViewById(R.id.ett_passWord);
	}

	private void initListener() {
		// Each watcher keeps its own field so onTextChanged can tell the two apart by view id.
		pwdEt.setWepiTextWatcher(new MyTextWatcher(pwdEt));
		pwdAgainEt.setWepiTextWatcher(new MyTextWatcher(pwdAgainEt));
	}

	/**
	 * 获得输入框
	 */
	public EditTextControlView getEditText() {
		return pwdEt != null ? pwdEt : null;
	}
	
	
	private boolean checkPwdIdentical(){
		boolean identical=false;
		// The comparison is exact and case-sensitive; a mismatch shows a toast before returning
		// false.
		if (pwd.equals(pwdAgin)) {
			identical=true;
		}else{
			
			WepiToastUtil.showShort(context, getResources().getString(R.string.reset_pass_notIdentical_info));
			identical=false;
		}
		return  identical;
	}
	
	
	private boolean checkPwdLen(){
		pwd = pwdEt.getText();
		pwdAgin = pwdAgainEt.getText();
		// Both bounds are inclusive and the text is not trimmed: 6 characters pass, while 5 or 17
		// disable the button.
		if (pwd.length() >= 6 && pwd.length() <= 16 && pwdAgin.length() >= 6
				&& pwdAgin.length() <= 16) {
			return true;
		}
		return false;	
	}
	
	
	
	
	

	private boolean checkPwdSucess = false;

	public boolean updatePwd() {
		// Runs before the progress dialog opens, so this early return has no dialog to dismiss.
		if (!StringUtils.isLetterDigit(pwd)) {
			WepiToastUtil.showShort(context,getResources()
					.getString(R.string.registrationdeail_password_error));

			return checkPwdSucess;
		}
		
		// Phone comes from the activity, where the phone fragment stored it after a successful
		// check.
		phone=((ForgotPwdActivity)context).getPhone();
		SimpleProgressDialog.show(context);
		
		if (!checkPwdIdentical()) {
			// Needed here because the dialog was already shown two steps above.
			SimpleProgressDialog.dismiss();
		return checkPwdSucess;
		}
		Request req = new Request();
		req.setServiceCode(230002);
		// Only the digest is sent, never the typed password.
		String pwsStr=MD5.digestByMd5(pwd.toString().getBytes()).toLowerCase();
		ForgotPwdModel model= new ForgotPwdModel(phone, pwsStr);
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
					((ForgotPwdActivity) context).forgotPwdPwd();
					WepiToastUtil.showLong(context, getResources().getString(R.string.myinfo_pwd_change_ok));
					checkPwdSucess = true;
				} else {
					if (resp != null) {
						// Error text is looked up by the activity from the result code, not taken
						// from the response.
						WepiToastUtil.showLong(context, ((ForgotPwdActivity) context).getErrorMsg(context, resp.getResultCode()));
					}
					checkPwdSucess = false;
				}
			}

			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
				checkPwdSucess = false;
			}
			@Override
			public Object doInBackground(Object... params) {
				return requestMessage(req);
			}
			
		});
		// Returns the flag as it stands now; the asynchronous callbacks set it afterwards.
		return checkPwdSucess;
	}
	
	public void setEditTextEmpty()
	{
		pwdAgainEt.setText("");
		pwdEt.setText("");
	}

	/**
	 * 监听输入框
	 * 
	 */
	public class MyTextWatcher implements EditTextControlView.WepiTextWatcher {
		EditTextControlView et;

		public MyTextWatcher(EditTextControlView et) {
			this.et = et;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Both ids run the same check, since button state depends on both fields; any other id
			// does nothing.
			switch (et.getId()) {
			case R.id.eto_passWord:// 输入密码
				setTitleBtn();
				break;
			case R.id.ett_passWord: // 再次输入密码
				setTitleBtn();

				break;
			default:
				break;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

     /**
      * 控制头部修改密码按钮事否可以点击
      */
		private void setTitleBtn() {
			if (checkPwdLen()) {
				((ForgotPwdActivity) context).setTitleRightBtnEnable(true);
			} else {
				((ForgotPwdActivity) context).setTitleRightBtnEnable(false);
			}
		}

	}
}
