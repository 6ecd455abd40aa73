/*
 * Changes the account password using three fields: the old password, the new one, and a repeat of
 * the new one. The confirm button runs checkPass, which requires every entry to be 6 to 16
 * characters, the two new entries to match, and the new one to pass StringUtils.isLetterDigit.
 * Only then does UpdateNickName send MD5 digests of the old and new passwords with the stored
 * login name under service code 370001, closing the screen on the success code. Analytics record a
 * click in initView and bracket the visible period in onResume and onPause, all under one event id
 * and title.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.view.View;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.ChangePassWordReuslModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.security.MD5;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private EditTextControlView oldPwdEt;// 输入旧密码
    private EditTextControlView confirmNewPwdEt;// 输入确认密码
    private EditTextControlView confirmAgainNewPwdEt;// 输入在重复确认密码

    /**
     * Inclusive upper bound used by checkPass: a 16-character entry passes, a 17-character one
     * fails.
     */
    private int PASSWORD_B_LEN = 16;// 密码最大长度
    /**
     * Inclusive lower bound: a 5-character entry fails, a 6-character one passes.
     */
    private int PASSWORD_M_LEN = 6;// 密码最小长度

    /**
     * Shared by the action-bar title and every analytics call, so the page is reported under the
     * same name everywhere.
     */
    private String title = "修改密码";
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_mine_modifypwd);
        oldPwdEt = (EditTextControlView) findViewById(R.id.myinfo_pwd_oldpwd);
        confirmNewPwdEt = (EditTextControlView) findViewById(R.id.myinfo_pwd_newpwd);
        confirmAgainNewPwdEt = (EditTextControlView) findViewById(R.id.againmyinfo_pwd_newpwd);
        setTitle();
        // 友盟更改密码事件
        UmengEventConfig.collectUmengClickEvent(this, "I_040_060", title);

    }

    private void UpdateNickName() {
        Request request = new Request();
        request.setServiceCode(370001);

        ChangePassWordReuslModel model = new ChangePassWordReuslModel();
        // The stored login name is sent in the mobile field, or "" if nothing is stored.
        model.setMobile(getSp().getString(SPConfig.LOG_USER_NAME, ""));
        // Both passwords go into the request as MD5 digests of the trimmed text. The new one is
        // taken from the first new-password field, which checkPass has already compared with the
        // repeat.
        model.setNewPwd(MD5.digestByMd5(confirmNewPwdEt.getText().toString().trim()));
        model.setOldPwd(MD5.digestByMd5(oldPwdEt.getText().toString().trim()));
        request.putParam(model);

        asyncMessage(request, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
                SimpleProgressDialog.show(ChangePasswordActivity.this);
            }

            @Override
            public void onPostExecute(Object result) {
                SimpleProgressDialog.dismiss();
                Response res = (Response) result;
                if (res.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    WepiToastUtil.showLong(ChangePasswordActivity.this, getString(R.string.myinfo_pwd_change_ok));
                    // Runs only on the success code, after the toast and before finish; a failure
                    // code leaves the stored value untouched.
                    getSp().setString("USER_PASSWORD_KEY", confirmNewPwdEt.getText().toString().trim());

                    finish();
                } else {
                    WepiToastUtil.showLong(ChangePasswordActivity.this, getErrorMsg(ChangePasswordActivity.this, res.getResultCode()));
                }
            }

            @Override
            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();
                WepiToastUtil.showLong(ChangePasswordActivity.this, "网络异常，请稍后重试");
            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage((Request) params[0]);
            }
        });
    }

    public void checkPass() {
        // The old-password length is measured without trimming, while both new-password lengths
        // are trimmed. For example, five letters plus a trailing space count as 6 here but as 5
        // for a new entry.
        int nPwdL = oldPwdEt.getText().toString().length();
        int cPwdL = confirmNewPwdEt.getText().toString().trim().length();
        int cPwdaL = confirmAgainNewPwdEt.getText().toString().trim().length();
        // All three lengths must lie within 6..16. If any one falls outside, only the length toast
        // is shown and the match and character checks do not run.
        if (nPwdL >= PASSWORD_M_LEN && nPwdL <= PASSWORD_B_LEN && cPwdL >= PASSWORD_M_LEN && cPwdL <= PASSWORD_B_LEN && cPwdaL >= PASSWORD_M_LEN && cPwdaL <= PASSWORD_B_LEN) {
            // The match check compares the untrimmed texts, so two new entries that differ only by
            // a trailing space are rejected here even though both passed the trimmed length check.
            if (!confirmNewPwdEt.getText().toString().equals(confirmAgainNewPwdEt.getText().toString())) {
                WepiToastUtil.showLong(this, "两次输入的新密码不一致，请重新输入");
            } else if (!StringUtils.isLetterDigit(confirmNewPwdEt.getText().toString())) {
                WepiToastUtil.showShort(this, getResources().getString(R.string.registrationdeail_password_error));
            } else {
                UpdateNickName();
            }
        } else {
            WepiToastUtil.showLong(this, "密码长度最低不少于6位最高不多余16位，请重新输入");
        }
    }

    private void setTitle() {
        setActionBarTitle(title);
        setRightBtn(R.string.common_ok_btntext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPass();
                hideSoftkeyboard();
            }
        });

        setRightBtnEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Begin and end calls pair up on each resume and pause, so the recorded page time covers
        // only the periods when this screen is in front.
        UmengEventConfig.beginPageEvent(this, "I_040_060", title);
    }
    @Override
    protected void onPause() {
        super.onPause();
        UmengEventConfig.endPageEvent(this, "I_040_060", title);
    }
    @Override
    public void onClick(View v) {

    }

}
