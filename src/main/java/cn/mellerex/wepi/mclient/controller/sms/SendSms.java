/*
 * Screen for composing a free SMS. Recipients come from the launching Intent, and the text can be
 * typed or dictated by voice. As the text changes, the screen shows the typed length and an
 * estimated number of billed messages, and it enables the send button only when there is both text
 * and a recipient. Sending posts service request 530001 asynchronously and branches on the result
 * code. Success with a short or empty hint closes the screen; a longer hint, or code 201202, shows
 * an info dialog. Code 201201 offers to hand the recipients to the system SMS app. Any other
 * result shows a failure toast.
 */
package cn.mellerex.wepi.mclient.controller.sms;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.personpicker.PersonContentView;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.BaseUserModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.model.vo.SendSMSReqModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.Base64;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.iflytek.voicedemo.IatDemo;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 类功能说明 免费短信
 */
public class SendSms extends BaseActivity implements EditTextControlView.WepiTextWatcher,
		PersonContentView.PersonContentReturnValueListener {
	private TextView typedCounter;
	private TextView consumeSizeCounter;
	private EditTextControlView contentEt;
	private PersonContentView recipient;
	private String loginUserName;
	private List<UserModel> mSelectPerson;
	/** 单条短信的最大长度 **/
	private final int PRE_SMS_LENGTH = 70;
	/** 超过PRE_SMS_LENGTH 后每条短信计费的长度 **/
	private final int PRE_SMS_PRICE = 64;
	/**
	 * Set while a send is in flight so a second tap does not send again; reset in onPostExecute and onError.
	 */
	private boolean isProcessSendSms = false;//屏蔽发送短信监听事件
	
	
	/**
	 * Dictation writes recognised speech into the content edit text. Cancelling before starting
	 * makes a repeated tap restart recognition rather than overlap it.
	 */
	IatDemo iatDemo;

	@Override
	public void initView() {
		setContentView(R.layout.activity_sendsms);
		initUI();
		initTitle();
		initListener();
		initData();
		UmengEventConfig.collectUmengClickEvent(this, "F_080");
	}

	private void initUI() {
		recipient = (PersonContentView) findViewById(R.id.sendsms_participants);
		contentEt = (EditTextControlView) findViewById(R.id.sendsms_context);
		typedCounter = (TextView) findViewById(R.id.sendsms_typed_counter);
		consumeSizeCounter = (TextView) findViewById(R.id.sendsms_consume_size);

		iatDemo = new IatDemo(this,contentEt.getEditText());
		iatDemo.onCreate(null);

		contentEt.getVoice().setVisibility(View.VISIBLE);
		// 激活说话事件
		contentEt.getVoice().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iatDemo.cancel();
				iatDemo.start();
			}
		});

	}

	private void initTitle() {
		setActionBarTitle(R.string.freesms_sendsms_tile);
		setRightBtn(R.string.dotogether_reply_submit_title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap sets the flag and sends. A tap while a send is still pending only
				// disables the button.
				if(!isProcessSendSms){
					isProcessSendSms = true;
					sendSms();
				}else{
					setRightBtnEnabled(false);
				}
			}
		});
		setActionBarBackListener(new OnActionBarBackListener() {
			@Override
			public void onBack(MenuItem item) {
				backSendSmsDiglog();
			}

		});
		// The button starts disabled; initData enables it once text and recipients are both
		// present.
		setRightBtnEnabled(false);
	}

	private void initListener() {
		contentEt.setWepiTextWatcher(this);
		recipient.setReturnValueListener(this, 0);
	}

	/**
	 * <li>传入的是基础人员列表时，需要转换为完整的人员模型。</li>
	 * <li>需要判断是否有短信文本内容需要传递</li>
	 */
	private void initData() {
		// A base-person list takes priority and is converted to full user models. Otherwise a full
		// list is read directly.
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("SEND_SMS_SELECT_PERSON_BASE")) {
			List<BaseUserModel> baseModelList = (List<BaseUserModel>) getIntent().getSerializableExtra(
					"SEND_SMS_SELECT_PERSON_BASE");
			mSelectPerson = BaseUserModel.complexList(baseModelList);
		} else {
			mSelectPerson = (List<UserModel>) getIntent().getSerializableExtra("SEND_SMS_SELECT_PERSON");
		}
		String smsbody = getIntent().getStringExtra("smsbody"); // 如果有传递过来的短信文本，则直接添加到短信编辑框中
		if (smsbody != null && !smsbody.equals("")) {
			contentEt.setText(smsbody);
		}
		// With no recipient list from either extra, the screen closes at once.
		if (mSelectPerson == null) {
			finish();
		} else {
			recipient.setDSHumanBase(mSelectPerson);
			// Re-evaluated after the recipients are set, so the button reflects both the text and
			// the recipient list.
			isEnabledRightBtn();
		}
	}

	/**
	 * Enabled only when the text is non-empty and at least one recipient is selected.
	 */
	private void isEnabledRightBtn() {
		if (StringUtils.isEmpty(contentEt.getText())) {
			setRightBtnEnabled(false);
		} else if (recipient.getPersonUserModelList().size() == 0) {
			setRightBtnEnabled(false);
		} else {
			setRightBtnEnabled(true);
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		isEnabledRightBtn();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 用户名+分隔符+短信标记+发送内容
		if (StringUtils.isEmpty(loginUserName)) {
			// The sender's real name is read once and reused on later keystrokes.
			loginUserName = getSp().getString("LOG_USER_REALNAME", "");
		}
		// The counted length is the sender name, one separator character, the mark string plus
		// two, and the typed text. So the estimate counts more than the typed text alone.
		int consumeLength = loginUserName.length()
				+ 1
				+ (getString(R.string.freesms_sendsms_mark).length() + 2) + s.length();
		String typedText = getString(R.string.freesms_typed_counter, s.length());
		String consumeText = null;
		// Up to 70 counts as one message. Above that, billing is per 64 characters rounded up. For
		// example, 71 gives 71/64 = 1 remainder 7, so 2; 128 gives 2 remainder 0, so 2.
		if (consumeLength <= PRE_SMS_LENGTH) {
			consumeText = getString(R.string.freesms_consume_counter, 1);
		} else {
			int count1 = consumeLength / PRE_SMS_PRICE;
			int count2 = consumeLength % PRE_SMS_PRICE;
			consumeText = getString(R.string.freesms_consume_counter, count1 + ((count2 > 0) ? 1 : 0));
		}
		typedCounter.setText(typedText);
		consumeSizeCounter.setText(consumeText);
	}

	@Override
	public void returnValueListener(List<String> list, int requestCode) {
		isEnabledRightBtn();
	}

	/** 发送短信并处理响应，并根据响应结果处理对话框 */
	private void sendSms() {
		// The message sent is the sender's real name, a colon, and the typed text.
		String loginUserName = getSp().getString("LOG_USER_REALNAME", "") + ":"; // /昵称：名字
		SimpleProgressDialog.show(SendSms.this);
		final Request req = new Request();
		String[] recipients = setRecipientValue();
		final String smg = loginUserName + contentEt.getText();
		String loginName = getSp().getString(SPConfig.LOG_USER_NAME, "");
		// The sender falls back to the login name when no phone number is stored.
		String sender = getSp().getString(SPConfig.LOG_USER_PHONE, loginName);
		req.setServiceCode(530001);
		String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		SendSMSReqModel model = new SendSMSReqModel(sender, recipients, smg, companyId);
		req.putParam(model);

		asyncMessage(req, new AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage(req);
			}

			@Override
			public void onPostExecute(Object result) {
				SimpleProgressDialog.dismiss();
				isProcessSendSms = false;
				final Response resp = (Response) result;
				// Here the hint is Base64-decoded only when non-empty; the 201202 and 201201
				// branches below decode the "msg" extension directly.
				if (resp != null && Config.WEPI_HTTP_STATUS == resp.getResultCode()) {
					String msg = StringUtils.optValue(resp.getExtend("msg"), "");
					String messageHint = "";
					if (!StringUtils.isEmpty(msg)) {
						messageHint = Base64.decodeString(msg);
					}
					// A decoded hint longer than two characters is shown in a dialog, which closes
					// the screen on OK. Otherwise a success toast is shown and the screen closes.
					if (messageHint.length() > 2) {
						timeHint(messageHint);
					} else {
						WepiToastUtil.showLong(SendSms.this, getString(R.string.freesms_sendsms_success));
						SendSms.this.finish();
					}
				} else if (resp != null && 201202 == resp.getResultCode()) {
					// 当前时间段不允许发送
					timeHint(Base64.decodeString(resp.getExtend("msg")));
				} else if (resp != null && 201201 == resp.getResultCode()) {
					// 本月免费短信已超额，是否通过手机终端发送
					exceedHint(Base64.decodeString(resp.getExtend("msg")));
				} else {
					WepiToastUtil.showLong(SendSms.this, getString(R.string.freesms_sendsms_fail));
				}
			}

			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
				isProcessSendSms = false;
				// Unlike onPostExecute, the error path recomputes the button state so the user can
				// retry.
				isEnabledRightBtn();
				WepiToastUtil.showLong(SendSms.this, getString(R.string.freesms_sendsms_fail));
			}
		});

	}
	/**
	 * 对话框提示方法
	 * @param message 提示内容
	 */
	private void timeHint(String message) {
		// A built-in time-restriction text is used when the server message is empty.
		if (StringUtils.isEmpty(message)) {
			message = "这个时间段大家都在休息呢，请在8:00-12:00再发吧！";
		}
		ConfirmDialog mConfirmDialog = new ConfirmDialog(SendSms.this, getResources().getString(R.string.common_info),
				message, false);
		mConfirmDialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
			@Override
			public void onResult() {
				SendSms.this.finish();
			}
		});
		mConfirmDialog.show();
	}
	/**
	 * 对话框提示方法
	 * @param message 提示内容
	 */
	private void exceedHint(String message) {
		// A built-in quota text is used when the server message is empty.
		if (StringUtils.isEmpty(message)) {
			message = "很抱歉，本月您的单位免费短信已超额了！您可以使用手机终端发送！";
		}
		// The OK button opens the system SMS app with the recipients; the cancel button closes
		// this screen.
		ConfirmDialog mConfirmDialog2 = new ConfirmDialog(SendSms.this, getResources().getString(R.string.common_info),
				message, true, "使用手机终端", "取消");
		mConfirmDialog2.setOKListener(new ConfirmDialog.ButtonOKListener() {
			@Override
			public void onResult() {
				sysSms();
			}
		});
		mConfirmDialog2.setCancelListener(new ConfirmDialog.ButtonCancelListener() {
			@Override
			public void onResult() {
				SendSms.this.finish();
			}
		});
		mConfirmDialog2.show();
	}
	/**调取系统自带短信发送介面，发送短信*/
	private void sysSms() {
		mSelectPerson = recipient.getPersonUserModelList();
		String separateSpor =",";
		// Numbers are joined with commas, except on that one device model, which gets semicolons.
		if("HTC 802d".equalsIgnoreCase(Build.MODEL)){// HTC 802d 手机使用分号分隔号码
			separateSpor =";";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mSelectPerson.size(); i++) {
			sb.append(mSelectPerson.get(i).getAccount()).append(separateSpor);
		}
		// Removes the separator appended after the last number.
		sb.deleteCharAt(sb.length() - 1);
		Uri smsToUri = Uri.parse("smsto:" + sb);
		// Only the recipient numbers go into the smsto URI; the typed text is not passed to the
		// system app, and this screen then closes.
		Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		startActivity(mIntent);
		this.finish();
	}

	/** 获取接收人 */
	private String[] setRecipientValue() {
		List<UserModel> recipientList = recipient.getPersonUserModelList();
		// Accounts are kept in the same order as the recipient view's list.
		String[] recipients = new String[recipientList.size()];
		for (int i = 0; i < recipientList.size(); i++) {
			recipients[i] = recipientList.get(i).getAccount();
		}
		return recipients;
	}

	/** 返回退出编辑短信页面的对话框公共方法 */
	private void backSendSmsDiglog() {
		// 如果没有编辑状态，就退出
		if ("".equals(contentEt.getText().toString()) && recipient.getPersonUserModelList().size() == 0) {
			finish();
		} else {
			// When text or recipients exist, the keyboard is hidden first and leaving needs
			// confirmation.
			hideSoftkeyboard();
			ConfirmDialog mConfirmDialog = new ConfirmDialog(SendSms.this, getResources()
					.getString(R.string.common_info), getResources().getString(R.string.freesms_back_prompt), true);
			mConfirmDialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
				@Override
				public void onResult() {
					finish();
				}
			});
			mConfirmDialog.show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The hardware back key takes the same confirm-before-leaving path as the action bar back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backSendSmsDiglog();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	protected void onResume() {
		super.onResume();
		// Page tracking uses the same "F_080" id as the click event recorded in initView.
		MobclickAgent.onPageStart("F_080");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("F_080");
		MobclickAgent.onPause(this);
	}
}
