/*
 * Lets the user change their email address. initView fills the field from the launching intent,
 * and the action-bar confirm button runs checkEmail. checkEmail rejects blank or malformed input
 * with a toast; otherwise UpdateEmail sends the trimmed address, with the stored user and company
 * ids, through asyncMessage under service code 570001. On the success code the address goes back
 * to the caller under "data" with result code 300 and the screen closes. Any other code, or an
 * exception, leaves the screen open and shows a toast.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.content.Intent;
import android.view.View;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.UpdateQQModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改邮箱功能
 */
public class ChangeEmailActivity extends BaseActivity implements View.OnClickListener {
    private EditTextControlView email; // 输入邮箱

    @Override
    public void initView() {
        setContentView(R.layout.activity_update_email);
        email = (EditTextControlView) findViewById(R.id.myinfo_email);

        try {
            // The extra is read under the key "eamil", so a caller must put the address under
            // exactly that key for the field to be prefilled; if the read throws, the field is
            // cleared.
            email.setText(getIntent().getStringExtra("eamil"));
        } catch (Exception e) {
            email.setText("");
        }

        setTitle();
    }

    private void setTitle() {
        setActionBarTitle("修改邮箱地址");
        setRightBtn(R.string.common_ok_btntext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkEmail();
                // The keyboard is hidden after the check runs, so it closes even when validation
                // fails and a toast is shown.
                hideSoftkeyboard();
            }
        });

        setRightBtnEnabled(true);
    }

    private void checkEmail() {
        // Both tests use the trimmed text, so leading or trailing spaces never cause a rejection.
        // The empty test comes first, though isEmail would also reject an empty string because its
        // local part needs at least one character.
        if (email.getText().toString().trim().equals("") || !isEmail(email.getText().toString().trim())) {
            WepiToastUtil.showLong(this, "您输入的邮箱地址为空或者输入的不是一个邮箱地址");
        } else {
            UpdateEmail();
        }

    }

    private void UpdateEmail() {
        Request request = new Request();
        request.setServiceCode(570001);

        UpdateQQModel model = new UpdateQQModel();
        // Ids come from shared preferences with "" as the default, so a missing login value is
        // sent as an empty string rather than failing here.
        model.setUserId(getSp().getString(SPConfig.LOG_USER_ID, ""));
        model.setCompanyId(getSp().getString(SPConfig.LOG_USER_COMPANY_ID, ""));
        model.setEmail(email.getText().toString().trim());
        request.putParam(model);

        asyncMessage(request, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
                SimpleProgressDialog.show(ChangeEmailActivity.this);
            }

            @Override
            public void onPostExecute(Object result) {
                // The progress dialog is dismissed first on both the result path and the error
                // path, so it is closed whatever the outcome.
                SimpleProgressDialog.dismiss();
                Response res = (Response) result;
                if (res.getResultCode() == Config.WEPI_HTTP_STATUS) {

                    WepiToastUtil.showLong(ChangeEmailActivity.this, "修改成功");

                    Intent data = new Intent();
                    // The address is re-read from the field when the request completes, and that
                    // trimmed text is what the caller receives.
                    data.putExtra("data", email.getText().toString().trim());
                    setResult(300, data);
                    finish();
                } else {
                    WepiToastUtil.showLong(ChangeEmailActivity.this, getErrorMsg(ChangeEmailActivity.this, res.getResultCode()));
                }
            }

            @Override
            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();
                WepiToastUtil.showLong(ChangeEmailActivity.this, "修改失败");

            }

            @Override
            public Object doInBackground(Object... params) {
                // Runs off the UI thread; params[0] is expected to be the Request handed to
                // asyncMessage above.
                return requestMessage((Request) params[0]);
            }
        });
    }

    public boolean isEmail(String email) {
        // The pattern needs a local part of letters, digits, '_', '-' or '.', then '@', then
        // either a bracketed dotted prefix of three 1–3 digit groups or one or more dot-terminated
        // labels, then a final part of 2–4 letters or 1–3 digits, then an optional ']'. For
        // example, a domain ending in a six-letter final label fails, while one ending in a
        // three-letter label passes.
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    @Override
    public void onClick(View v) {

    }
}
