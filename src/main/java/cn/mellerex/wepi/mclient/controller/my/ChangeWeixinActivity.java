/*
 * Lets the user edit their WeChat number and save it to the server. initView fills the field from
 * the "weixin" intent extra and installs an OK button in the action bar. Tapping it runs
 * checkWeixin, which rejects blank input before UpdateWeixin sends the trimmed value with the
 * stored user and company ids through asyncMessage. On success the activity hands the new value
 * back under "data" with result code 400 and finishes. On any other result code, or an error, it
 * stays open and shows a toast.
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

/**
 * 更新微信号
 */
public class ChangeWeixinActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the number being edited; its trimmed text is checked, sent to the server and handed
     * back to the caller.
     */
    private EditTextControlView weixin;

    /**
     * Left empty; the OK button gets its own listener in setTitle.
     */
    @Override
    public void onClick(View v) {
    }

    public void initView() {
        setContentView(R.layout.activity_update_weixin);
        weixin = (EditTextControlView) findViewById(R.id.myinfo_weixin);
        try {
            // If filling the field throws any exception, the field falls back to empty text
            // instead of failing the screen.
            weixin.setText(getIntent().getStringExtra("weixin"));
        } catch (Exception e) {
            weixin.setText("");
        }
        setTitle();
    }

    private void setTitle() {
        setActionBarTitle("修改微信号码");

        setRightBtn(R.string.common_ok_btntext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first and the keyboard is hidden either way, so it also closes
                // when the empty-input toast appears.
                checkWeixin();
                hideSoftkeyboard();
            }
        });
        setRightBtnEnabled(true);
    }

    private void checkWeixin() {
        // Whitespace-only input counts as empty: "   " trims to "", only the toast is shown and no
        // request is made.
        if (weixin.getText().toString().trim().equals("")) {
            WepiToastUtil.showLong(this, "请输入您的微信号码");
            return;
        }
        UpdateWeixin();
    }

    /**
     * 请求服务器 更新微信号
     */
    private void UpdateWeixin() {
        Request request = new Request();
        // The service code selects the server operation; the ids come from shared preferences and
        // default to empty strings when missing.
        request.setServiceCode(550001);
        UpdateQQModel model = new UpdateQQModel();
        model.setUserId(getSp().getString(SPConfig.LOG_USER_ID, ""));
        model.setCompanyId(getSp().getString(SPConfig.LOG_USER_COMPANY_ID, ""));
        model.setWeixin(weixin.getText().toString().trim());
        request.putParam(model);
        // onPreExecute shows a progress dialog and doInBackground performs the request passed as
        // params[0]; both onPostExecute and onError dismiss it.
        asyncMessage(request, new AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {
                SimpleProgressDialog.show(ChangeWeixinActivity.this);
            }

            @Override
            public void onPostExecute(Object result) {
                SimpleProgressDialog.dismiss();
                Response res = (Response) result;
                // Only a result code equal to Config.WEPI_HTTP_STATUS counts as success; any other
                // code is turned into a message by getErrorMsg and the screen stays open for
                // another try.
                if (res.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    WepiToastUtil.showLong(ChangeWeixinActivity.this, "修改成功");
                    // 修改成功后需要的操作，跳转、关闭界面。修改本地数据，更新原界面等等
                    Intent data = new Intent();
                    // The same trimmed text that was sent is returned, so the caller's copy
                    // matches what the server received.
                    data.putExtra("data", weixin.getText().toString().trim());
                    setResult(400, data);
                    finish();// 后退并销毁
                } else {
                    WepiToastUtil.showLong(ChangeWeixinActivity.this, getErrorMsg(ChangeWeixinActivity.this, res.getResultCode()));
                }
            }

            @Override
            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();
                // On an exception the entered text is kept, so the user can retry without
                // retyping.
                WepiToastUtil.showLong(ChangeWeixinActivity.this, "修改失败，请检查网络");
            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage((Request) params[0]);
            }
        });
    }

}
