/*
 * Collects the phone number for a password reset and checks it with the server before the flow
 * moves on. Each edit trims the input and enables the host's title button only at exactly eleven
 * characters. submitForgotPwdPhone sends the number, and the result code picks one of three paths:
 * prompt to register, request a verification code through getAutoCode, or show the server message.
 * All host calls cast context to ForgotPwdActivity, so setContext must be given that activity
 * before the view is created.
 */
package cn.mellerex.wepi.mclient.controller.login;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.PhonModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;

public class ForgotPwdPhoneFragment extends BaseFragment implements EditTextControlView.WepiTextWatcher {
	private static final int SERVER_SUCESS = 0;
	private static final int CHECK_PHONE_UNREG_OK = 200107;
	private Context context;
	private EditTextControlView phoneEt;
	/**
	 * Last trimmed input, refreshed by checkPhone on every edit; both requests send this value.
	 */
	private String phone;
	private final int PHONE_LENGTH = 11;
	public void setContext(Context context)
	{
		this.context=context;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_forgotpwd_phone, container,
				false);
		initUI(view);
		initListener();
		// Runs after initUI because it writes into phoneEt and would fail on a null field.
		initData();
		return view;
	}
	private void initUI(View view)
	{
		phoneEt=(EditTextControlView)view.findViewById(R.id.photo_tv);
	}
    private void initData()
    {
       phone= ((ForgotPwdActivity)context).getPhone();
       // Prefills the number the activity kept, so going back to this page shows the earlier
       // entry.
       if (phone!=null&&phone!="") {
    	   phoneEt.setText(phone);
	}
    }
    /**
     * 获得输入框
     */
    public EditTextControlView getEditText() {
    	return phoneEt != null ? phoneEt : null;
    }
    private void initListener()
    {
       // The fragment is its own watcher, so each keystroke reaches onTextChanged and re-checks
       // the title button.
       phoneEt.setWepiTextWatcher(this);
       
       
     
    }
    
    @Override
	public void onResume() {
    	super.onResume();
    	// Focus and the soft keyboard are requested on every resume, not only on first creation.
    	phoneEt.setFocusable(true);
		phoneEt.setFocusableInTouchMode(true);
		phoneEt.requestFocus();
		phoneEt.requestFocusFromTouch();
		((ForgotPwdActivity)context).showSoftkeyboard(phoneEt.getEditText());
		TelephonyManager phoneMgr=(TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
	    String phoneNumber = phoneMgr.getLine1Number();
		// The SIM line number is used only when neither the activity nor an earlier edit supplied
		// a phone.
		if (phone == null || phone.equals("")) {
			phoneEt.setText(phoneNumber);
		}
	}
    
    
    /**
     * Shared by checkPhone and both request callbacks; the last writer wins.
     */
    private boolean checkPhoneSucess =false;
    
	private boolean checkPhone(){
		phone=phoneEt.getText().trim();
		// Counts characters after trimming and does not check for digits, so eleven characters
		// with surrounding spaces pass.
		if (phone.length() == PHONE_LENGTH) {
			checkPhoneSucess=true;
		}else{
			checkPhoneSucess=false;
		}
	    return checkPhoneSucess;	
			}

	/**
	 * 判断这个号码是否已经注册
	 */
	public boolean submitForgotPwdPhone() {
		// Dismissed in every branch except 200106, where it stays open until getAutoCode's
		// callbacks close it.
		SimpleProgressDialog.show(context);
		Request request = new Request();
		PhonModel model = new PhonModel(phone);
		request.setServiceCode(210002);
		request.putParam(model);
		asyncMessage(request, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object result) {
				Response resp = (Response) result;
				if (resp == null) {
					SimpleProgressDialog.dismiss();
					checkPhoneSucess = false;
					return;
				}
				// Unregistered number: the phone is stored, the register prompt is shown and the
				// activity's page number is set to 1.
				if (resp.getResultCode() == CHECK_PHONE_UNREG_OK) {
					SimpleProgressDialog.dismiss();
					((ForgotPwdActivity) context).setPhone(phone);
					regMethod();
					checkPhoneSucess = false;
					((ForgotPwdActivity) context).setCurrPageNumber(1);
				}else if (resp.getResultCode()==200106) {
					//已经注册，请求验证码
					getAutoCode();
			
				}else{
					SimpleProgressDialog.dismiss();
					checkPhoneSucess = false;
					// Any other code shows the message the server put in the "msg" extend.
					WepiToastUtil.showShort(context, resp.getExtend("msg"));
				}

			}

			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
				checkPhoneSucess = false;
			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage(request);
			}
		});
		// The request runs asynchronously, so this returns the flag's value at call time; the
		// callbacks set it later.
		return checkPhoneSucess;
	}
	/**
	 * 获取验证码
	 */
	public void getAutoCode() {
		Request req = new Request();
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
				// Closes the dialog opened by submitForgotPwdPhone, whether the code request
				// succeeded or not.
				SimpleProgressDialog.dismiss();
				if (resp != null && resp.getResultCode() == SERVER_SUCESS) {
					((ForgotPwdActivity) context).setPhone(phone);
					((ForgotPwdActivity) context).forgotPwdPhoneOk();
					checkPhoneSucess = true;
				} else {
					if (resp != null) {
						WepiToastUtil.showShort(context, resp.getExtend("msg"));
					}
					checkPhoneSucess = false;
				}
			}

			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
				checkPhoneSucess = false;
			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage(req);
			}
		});
	}
	
	
	// 处理没有注册的提示msg
	private void regMethod() {
		((ForgotPwdActivity) context).hideSoftkeyboard();
		// The keyboard is hidden first so it does not cover the dialog; only the OK button leads
		// to the register page, and cancel just closes it.
		ConfirmDialog dialog = new ConfirmDialog(context,
				getString(R.string.common_info),
				getString(R.string.reset_pass_reg_info), true,
				getString(R.string.register_btn_text),
				getString(R.string.common_cancle));
		dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
			@Override
			public void onResult() {
				((ForgotPwdActivity) context).goRegPage();
			}
		});
		dialog.show();

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {	
		setTitleRightBtn();	
	}
	/**
	 * 根据电话号码正确与否，控制右上角按钮是否能点击
	 */
	public void setTitleRightBtn() {
		if (checkPhone()) {
			((ForgotPwdActivity)context).setTitleRightBtnEnable(true);
		} else {
			((ForgotPwdActivity)context).setTitleRightBtnEnable(false);
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}


	

	

	
}
