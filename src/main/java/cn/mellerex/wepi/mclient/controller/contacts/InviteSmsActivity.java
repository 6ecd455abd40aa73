/*
 * Lets the user type a phone number and sends that number an SMS invitation through a server
 * request, using the share link from the launching intent. initView sets up the layout and the
 * send button. The button checks the input with isPhoneNumber before calling sendSms. sendSms
 * builds the message text from stored login details and posts it asynchronously. The response code
 * then picks one outcome: a success toast and close, a sending-time dialog, a quota dialog, or a
 * generic error toast. initView must run before any send, because it sets shareURL and the input
 * view that sendSms reads.
 */
package cn.mellerex.wepi.mclient.controller.contacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.SendSMSReqModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.Base64;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.regex.Matcher;

/**
 * 手机号码短信邀请页
 * 
 */

public class InviteSmsActivity extends BaseActivity implements View.OnClickListener{

    EditTextControlView user_text_etcv;
	Button loginButton;
    /**
     * Share link read from the intent's "shareURL" extra. If the extra is absent the field stays
     * null, and String.format then writes the text "null" into the message.
     */
    String shareURL;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}
	
	@Override
	public void onClick(View v) {
	
	}

    @Override
    public void initView() {
        setTitle();

        setContentView(R.layout.invite_sms);
        shareURL = getIntent().getStringExtra("shareURL");
        user_text_etcv = (EditTextControlView)findViewById(R.id.user_text_etcv);
        loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input moves focus to the field and shows a long toast. Non-empty input
                // must still match the phone pattern before anything is sent.
                if(user_text_etcv.getText().equals("")){
                    user_text_etcv.requestFocus();
                    WepiToastUtil.showLong(getApplicationContext(),getResources().getString(R.string.label_input_not_username));
                }else {
                    if(isPhoneNumber(user_text_etcv.getText())){
                        sendSms();
                    }else{
                        WepiToastUtil.showShort(getApplicationContext(),"请输入正确的手机号码");
                    }
                }
            }
        });
    }

    /**
     * The whole string must match Android's Patterns.PHONE, so a partial match fails. Null or
     * empty input returns false before a matcher is built. The pattern needs at least three
     * characters in its digit run, so "123" passes and "12" does not. Separators such as spaces,
     * dots and dashes are allowed.
     */
    public static boolean isPhoneNumber(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) return false;
        Matcher matcher = Patterns.PHONE.matcher(mobiles);
        return matcher.matches();
    }


    /**
     * The back arrow hides the soft keyboard and then closes the screen. The right-hand cancel
     * button closes it without hiding the keyboard.
     */
    private void setTitle() {
		setActionBarTitle("手机号码邀请");
        setActionBarBackListener(new BaseActivity.OnActionBarBackListener() {
            @Override
            public void onBack(MenuItem item) {
                hideSoftkeyboard();
                finish();
            }
        });

        setRightBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, true);

	}

    /**
     * The progress dialog shown here is dismissed only in onPostExecute or onError. Every branch
     * of the callback must therefore reach one of them.
     */
    private void sendSms() {
        SimpleProgressDialog.show(InviteSmsActivity.this);
        final Request req = new Request();
        // A one-element recipient array holding exactly the number that was typed.
        String[] to = new String[1];
        to[0] = user_text_etcv.getText();
        String log_user_id = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_ID, "");
        String log_user_name = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString("LOG_USER_REALNAME", "");
        String user_company_id = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
        String user_company_name = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_NAME, "");
        // The placeholders take the inviter's real name, the unit name and the share link, in that
        // order. Preferences that are missing become empty strings in the message.
        String smsbody = "尊敬的用户，您的好友%s邀请您加入单位[%s]。点击以下链接即可加入：%s ";
        String smg = String.format(smsbody, log_user_name,user_company_name,shareURL);

        String auth = getSp().getString(SPConfig.LOG_USER_NAME, "");
        // The sender is the stored phone number. If no phone is saved, it falls back to the stored
        // login name, and then to an empty string.
        String from = getSp().getString(SPConfig.LOG_USER_PHONE, auth);
        req.setServiceCode(530004); // 短信邀请
        String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
        SendSMSReqModel model = new SendSMSReqModel(from, to, smg, companyId);
        req.putParam(model);

        // The callback captures req as a final local, and doInBackground sends it through
        // requestMessage.
        asyncMessage(req, new AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {

            }
            @Override
            public void onPostExecute(Object result) {
                SimpleProgressDialog.dismiss();
                Response resp = (Response) result;
                // A null response only dismisses the dialog, so the screen stays open and no
                // message appears. The two special codes each decode the Base64 "msg" extra and
                // show it in their own dialog.
                if (resp != null && Config.WEPI_HTTP_STATUS == resp.getResultCode()) {
                    WepiToastUtil.showLong(InviteSmsActivity.this,getString(R.string.freesms_sendsms_success));
                    finish();
                } else if (resp != null && 201202 == resp.getResultCode()) {
                    // 发送时间段不对
                    timeHint(Base64.decodeString(resp.getExtend("msg")));
                } else if (resp != null && 201201 == resp.getResultCode()) {
                    // 额度超额了
                    exceedHint(Base64.decodeString(resp.getExtend("msg")));
                } else if (resp != null) {
                    // Any other result code is turned into text by getErrorMsg and shown as a long
                    // toast. The screen stays open so the user can retry.
                    WepiToastUtil.showLong(InviteSmsActivity.this,getErrorMsg(InviteSmsActivity.this, resp.getResultCode()));
                }
            }

            @Override
            public void onError(Exception result) {
                // A failure only removes the progress dialog. No message is shown and the user can
                // press send again.
                SimpleProgressDialog.dismiss();
            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage(req);
            }
        });
    }

    /**
     * Uses the server's message, or a built-in default when that message is empty. In the
     * two-button dialog, cancel closes the whole screen.
     */
    private void exceedHint(String msg) {
        if (StringUtils.isEmpty(msg)) {
            msg = "很抱歉，本月您的单位免费短信已超额了！您可以使用手机终端发送！";
        }
        final ConfirmDialog dialog = new ConfirmDialog(this, getResources().getString(R.string.common_info), msg,
                true, "使用手机终端", "取消");// 去使用手机短信
        dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
            @Override
            public void onResult() {
            }
        });

        dialog.setCancelListener(new ConfirmDialog.ButtonCancelListener() {
            @Override
            public void onResult() {
                finish();
            }
        });
        dialog.show();
    }


    /**
     * Shows the server's message, or a built-in default when it is empty. Confirming the dialog
     * closes the screen.
     */
    private void timeHint(String msg) {
        if (StringUtils.isEmpty(msg)) {
            msg = "这个时间段大家都在休息呢，请在8:00-12:00再发吧！";
        }
        final ConfirmDialog dialog = new ConfirmDialog(this, getResources().getString(R.string.common_info), msg, false);// 时间不对的
        dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
            @Override
            public void onResult() {
                finish();
            }
        });

        dialog.show();
    }

}
