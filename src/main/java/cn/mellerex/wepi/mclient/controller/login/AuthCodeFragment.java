/*
 * Drives the SMS verification-code step of a password reset. It shows the phone number and a
 * resend countdown, enables the host's title button once six characters are typed, and sends the
 * code to the server for checking. The host must call setContext with a ForgotPwdActivity, since
 * callbacks and the text watcher cast context to it, and then call showAuthCodePage to start the
 * countdown. One Handler and Runnable pair drives the one-second ticks, switching between a
 * visible timer and a visible resend button. Server calls go through asyncMessage: requestMessage
 * runs in the background and onPostExecute handles the Response.
 */
package cn.mellerex.wepi.mclient.controller.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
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
 * 
 * @description: 验证码Fragment
 *
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class AuthCodeFragment extends BaseFragment implements View.OnClickListener,EditTextControlView.WepiTextWatcher,View.OnTouchListener{
	
	//成功代码
    private static final int SERVER_SUCESS = 0;
	
	//验证码
	private EditTextControlView codeEt;
	
	private TextView codeInfo;
	
	// Trimmed contents of the edit box, refreshed on every text change by setTitleRightBtn;
	// checkAutoCode hashes it, so it is null until the user has typed at least once.
	private String code; //验证码
	
	private String phone; //电话号码
	
	// Must be a ForgotPwdActivity: checkAutoCode, getAutoCode and setTitleRightBtn cast it without
	// checking.
	public Context context ;
	
    /**
     * 上下文对象
     * @param context 
     */
    public void setContext(Context context){
            this.context = context ;
    }
	
	//验证码校验结果
	private boolean checkCodeSucess = false;
	
	//倒计时刷新消息
	private static final int TIME_ONLOAD = 100;
	//验证码位数
	private static final int CODE_LENGHT = 6;
	//剩余验证码时间
	private static final int CODE_SMALL_TIME = 0;
	//定时计数器值
	private static final int RUNNABLE_TIME_O = 1000;
	//提示时间
	private TextView codeTime;
	//倒计时控制器秒
	private int countDownTimeValue=10;
	//设置最大倒计时秒数
	private int maxCountDownTimeValue = 60;
	
	//重发验证码按钮
	private Button againCodeBtn;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_auth_code, container, false);
		
		initUI(view);
		
		initListener();
		
		return view;
	}
	
	/**
	 * 初始化UI
	 */
	private void initUI(View view){
		codeInfo = (TextView)view.findViewById(R.id.auth_code_info_tv);
		codeEt = (EditTextControlView)view.findViewById(R.id.auth_code_ex);
		codeTime = (TextView)view.findViewById(R.id.registrationauthcode_newcode_tv);
		againCodeBtn = (Button)view.findViewById(R.id.registrationauthcode_newcode_btn);
	}
	
	// Registers this fragment for resend clicks, touch styling and text changes, and attaches the
	// edit box to the SmsReceiverObserver singleton; onDestroy detaches it so the singleton stops
	// referencing this view.
	private void initListener(){
		againCodeBtn.setOnClickListener(this);
		againCodeBtn.setOnTouchListener(this);
		codeEt.setWepiTextWatcher(this);
		if(codeEt != null){
			//注册短信监听
			SmsReceiverObserver.getInstance().attach(codeEt);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(codeEt != null){
			//删除短信监听注册
			SmsReceiverObserver.getInstance().detach(codeEt);
		}
	}
	
	/**
	 * 获取短信验证码编辑框
	 * 
	 * @return
	 */
	public EditTextControlView getEditText(){
		// Null until onCreateView has run initUI.
		return (codeEt != null ? codeEt : null);
	}
	
	
	// Stores the phone number used by both server requests, fills the HTML-formatted prompt with
	// it, shows the current countdown value and starts the first tick.
	public void showAuthCodePage(String phone){
		this.phone = phone;
		Spanned msg = Html.fromHtml(String.format(getResources().getString(R.string.fogetpsw_input_code), phone));
		codeInfo.setText(msg);
		codeTime.setText(String.format(getResources().getString(R.string.registrationauthcode_newcode_text),countDownTimeValue));
		AutoCodeCountDownTimeValue();
	}
	
	/**
	 * 校验验证码
	 */
	public boolean checkAutoCode(){
		// Asynchronous check: the spinner opens here and is closed in onPostExecute or onError.
		SimpleProgressDialog.show(context);
		final Request req = new Request();
		req.setServiceCode(220002);
		// The server receives the lowercased MD5 digest of the code's bytes in the platform
		// default charset, not the plain code; this line throws if code is still null.
		String codeStr = MD5.digestByMd5(code.toString().getBytes()).toLowerCase(); //客户端统一小写md5
		AutoCodeModel model = new AutoCodeModel(phone, codeStr);
		req.putParam(model);
		// Service 220002 checks phone and hashed code. On result code 0 the host's
		// forgotPwdAuthCode runs; any other code is mapped by the host to a toast message; a null
		// response or an exception only clears the flag.
		asyncMessage(req, new AsyncTask.TaskCallback() {
			
			@Override
			public void onPreExecute() {
			}
			
			@Override
			public void onPostExecute(Object result) {
				Response resp = (Response) result;
				SimpleProgressDialog.dismiss();
				if(resp != null && resp.getResultCode() == SERVER_SUCESS) {
					((ForgotPwdActivity) context).forgotPwdAuthCode();
					checkCodeSucess = true;
				}else{
					if(resp != null){
						WepiToastUtil.showShort((ForgotPwdActivity) context,((ForgotPwdActivity) context).getErrorMsg(context, resp.getResultCode()));
					}
					checkCodeSucess = false;
				}
			}
			
			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
				checkCodeSucess = false;
			}
			
			@Override
			public Object doInBackground(Object... params) {
				return requestMessage(req);
			}
		});
		
		return checkCodeSucess;
	}
	
	/**
	 * 重新获取验证码
	 */
	public void getAutoCode(){
		// Requests a new SMS code (service 220001) for the stored phone. On result code 0 the box
		// is cleared and the countdown restarts from 60. On any other result, a null response or
		// an exception, the resend button is shown again so the user can retry, with a toast only
		// when a response came back.
		SimpleProgressDialog.show(context);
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
				if(resp != null && resp.getResultCode() == SERVER_SUCESS) {
					//验证码按钮状态
					codeEt.setText("");
					againCodeBtnDis();
					countDownTimeValue= maxCountDownTimeValue;
					codeTime.setText(String.format(getResources().getString(R.string.registrationauthcode_newcode_text),countDownTimeValue));
					AutoCodeCountDownTimeValue();
				}else{
					againCodeBtnNor();
					if(resp != null){
						WepiToastUtil.showShort(context,((ForgotPwdActivity) context).getErrorMsg(context, resp.getResultCode()));
					}
				}
			}
			
			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
				againCodeBtnNor();
			}
			
			@Override
			public Object doInBackground(Object... params) {
				return requestMessage(req);
			}
		});
	}
	
	// Posted with a one-second delay by AutoCodeCountDownTimeValue; it only forwards to mHandler,
	// which does the UI work on the main thread.
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			//更新倒计时
			mHandler.sendEmptyMessage(TIME_ONLOAD);
		}
	};
	
	/**
	 * 60秒计时器
	 */
	private void AutoCodeCountDownTimeValue(){
		// Each call schedules exactly one tick; the handler calls back here to chain the next, so
		// only the handler's stop condition ends the loop.
		countDownTimeValue--;
		mHandler.postDelayed(runnable, RUNNABLE_TIME_O);
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Skips all UI work once the fragment is detached, which also ends the chain because
			// no further tick is scheduled.
			if(isAdded()){
				switch (msg.what) {
				case TIME_ONLOAD:	
					codeTime.setText(String.format(getResources().getString(R.string.registrationauthcode_newcode_text),countDownTimeValue));
					// Stops at zero or below and shows the resend button: a count of 1 is
					// decremented to 0, that tick shows 0 and ends the loop. A count above
					// maxCountDownTimeValue also stops it.
					if(countDownTimeValue > maxCountDownTimeValue || countDownTimeValue <= CODE_SMALL_TIME){
						//显示重发验证码按钮
						againCodeBtnNor();
					}else{
						//隐藏验证码按钮
						againCodeBtnDis();
						//重复执行计时器
						AutoCodeCountDownTimeValue();
					}
					break;
				
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * 隐藏验证码倒计时
	 */
	private void againCodeBtnNor(){
		// Idle state: hides the timer text and shows the resend button in its default colours and
		// background.
		codeTime.setVisibility(View.GONE);
		againCodeBtn.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.primary_black));
		againCodeBtn.setText(getResources().getText(R.string.registrationauthcode_newcode_button));
		againCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange_96_default));
		againCodeBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 *显示验证码倒计时
	 */
	private void againCodeBtnDis(){
		// Countdown state: timer visible, resend button hidden so it cannot be pressed.
		codeTime.setVisibility(View.VISIBLE);
		againCodeBtn.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registrationauthcode_newcode_btn:
			//获取验证码
			getAutoCode();
			break;
		}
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
		setTitleRightBtn();
	}
	
	// Keeps code in sync with the trimmed input and enables the host's title button only at
	// exactly CODE_LENGHT characters, so 5 or 7 characters leave it disabled.
	public void setTitleRightBtn(){
		code = codeEt.getText().trim();
		if(code.length() == CODE_LENGHT){ //验证码6位
			((ForgotPwdActivity)context).setTitleRightBtnEnable(true);
		}else{
			((ForgotPwdActivity)context).setTitleRightBtnEnable(false);
		}
	}
	
	/**
	 * 还原页面样式
	 */
	public void setSimulationView(){
		// Shows the timer at 60 with the resend button hidden, but schedules no tick, so the
		// number stays until showAuthCodePage or a successful resend starts a countdown.
		againCodeBtnDis();
		countDownTimeValue= maxCountDownTimeValue;
		codeTime.setText(String.format(getResources().getString(R.string.registrationauthcode_newcode_text),countDownTimeValue));
	
	}
	
	/**
	 * EditText置空
	 */
	public void setEditTextEmpty(){
		codeEt.setText("");
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Swaps in the pressed background and faded text on ACTION_DOWN and restores the defaults
		// on ACTION_UP; other actions leave the look unchanged.
		switch (v.getId()) {
		case R.id.registrationauthcode_newcode_btn:
			// 按鈕触摸效果
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				againCodeBtn.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.primary_black_alpha));
				againCodeBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_orange_96_pressed));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				againCodeBtn.setBackgroundResource(R.drawable.btn_orange_96_default);
				againCodeBtn.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.primary_black));
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the button's click listener still fires
		// after the press styling.
		return false;
	}
}
