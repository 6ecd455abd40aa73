/*
 * Lets the signed-in user create a company from a typed name, then switches the session to that
 * company and logs in again. The flow runs in order: clickMethod validates the name,
 * reqCompanyCreateData sends the create request, changeCompany saves the new company locally,
 * createCompanyToLogin writes the company id into preferences and reads the saved credentials, and
 * createCompanyLoginSubmit performs the login in the background. On a successful login, a
 * single-button dialog hands off to InviteActivity and closes this screen with result 888. A
 * progress dialog is shown at the start of the request and dismissed on every completion path.
 */
package cn.mellerex.wepi.mclient.controller.mycompany;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.SingleBtDialogView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.contacts.InviteActivity;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.controller.login.LoginUtile;
import cn.mellerex.wepi.mclient.dao.CompanyDao;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.CompanyCreateModel;
import cn.mellerex.wepi.mclient.model.vo.CompanyModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.CompanyChangeUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 创建企业
 */
public class CreateCompanyActivity extends LoginBaseActivity {

    @SuppressWarnings("unused")
    private static final String TAG = CreateCompanyActivity.class.getSimpleName();
    @ViewInject(R.id.bt_create_ok)
    private Button bt_create_ok;
    @ViewInject(R.id.et_company_name)
    private EditText et_company_name;
    /**
     * Filled from preferences each time a create request is built; it stays "" until then.
     */
    private String userId = "";

    @Override
    public void initView() {
        // The content view must be set before ViewUtils.inject, because injection looks the
        // annotated fields up in this layout. The listener setup that follows needs
        // et_company_name to be already injected.
        setContentView(R.layout.activity_create_company);
        ViewUtils.inject(this);
        initTitle();
        setTextChangedListener();
    }

    private void initTitle() {
        setActionBarTitle(R.string.company_create);
        // 点击返回
        setActionBarBackListener(new BaseActivity.OnActionBarBackListener() {

            @Override
            public void onBack(MenuItem item) {
                finish();
            }
        });
    }

    private void setTextChangedListener() {
        et_company_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the button's look changes here, and it stays clickable. clickMethod repeats
                // the empty-name check on click.
                if(editable.length() == 0){
                    bt_create_ok.setBackgroundResource(R.drawable.btn_grey_96_default);
                }else{
                    bt_create_ok.setBackgroundResource(R.drawable.btn_blue_90_selector);
                }
            }
        });
    }

    /**
     * 创建企业
     */
    private void reqCompanyCreateData() {
        // Every branch of the callback dismisses this dialog, including the error branch. On
        // success it is dismissed after changeCompany has already started the login task.
        SimpleProgressDialog.show(this);
        Request request = new Request();
        // The service code selects the create-company operation on the server.
        request.setServiceCode(640058);
        userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        // The name is read from the field at send time, after clickMethod has rejected an empty
        // name or one that fails the character check.
        CompanyCreateModel model = new CompanyCreateModel(userId, et_company_name.getText().toString());
        request.putParam(model);

        asyncMessage(request, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage((Request) params[0]);
            }

            @Override
            public void onPostExecute(Object result) {
                Response resp = (Response) result;
                // The call counts as a success only when the result code equals
                // Config.WEPI_HTTP_STATUS and a CompanyModel comes back. A success code with a
                // null result shows a generic error. A null response shows no message and only
                // closes the dialog.
                if (null != resp && resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    CompanyModel companyModel = (CompanyModel) resp.getResult();
                    if (null != companyModel) {
                        String companyId = companyModel.companyId;
                        String companyName = companyModel.companyName;
                        changeCompany(companyId, companyName);
                    } else {
                        WepiToastUtil.showShort(CreateCompanyActivity.this, getString(R.string.notice_error));
                    }
                } else if (null != resp) {
                    WepiToastUtil.showLong(CreateCompanyActivity.this, getErrorMsg(CreateCompanyActivity.this, resp.getResultCode()));
                }
                SimpleProgressDialog.dismiss();
            }

            @Override
            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();
            }
        });

    }

    /**
     * Clears the company-scoped preferences for the new id before anything is saved for it. It
     * then stores the company through CompanyDao and continues to the re-login step.
     */
    private void changeCompany(String companyId, String companyName) {
        CompanyChangeUtil.clearCompanySharedPreferences(companyId);
        CompanyDao companyDao = (CompanyDao) DaoFactory.getInstance().getDao(CompanyDao.class);
        // This is the database CompanyModel, which is a different class from the imported response
        // CompanyModel, so it is written with its full name.
        cn.mellerex.wepi.mclient.model.db.CompanyModel companyModel = new cn.mellerex.wepi.mclient.model.db.CompanyModel();
        companyModel.setOrgId(companyId);
        companyModel.setOrgName(companyName);
        companyDao.addEnterpriseInform(companyModel, true);
        createCompanyToLogin(companyId);
    }


    /**
     * 切换到新建的企业并重新登录
     */
    public void createCompanyToLogin(String companyId) {
        // These preference writes happen before the credential check below. If the stored name or
        // password is empty, the new company id is still saved even though no login follows.
        getSp().setString(SPConfig.LOG_USER_COMPANY_ID, companyId);
        getSp().setString(SPConfig.SUCCESS_GET_COMPANY_ID, "Y");

        // The login credentials come from these two fixed preference keys, not from the SPConfig
        // constants used elsewhere.
        String name = getSp().getString("USER_NAME_KEY", "");
        String pwd = getSp().getString("USER_PASSWORD_KEY", "");

        this.user = getSp().getString(SPConfig.LOG_USER_NAME, "");
        // The per-user entry for SUCCESS_GET_COMPANY_ID is keyed by the inherited user field and
        // stores the company id itself, whereas the global entry above stores "Y".
        getSp().setStringByUserId(this.user, SPConfig.SUCCESS_GET_COMPANY_ID, companyId);

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            WepiToastUtil.showShort(this, "切换错误请重试");
            SimpleProgressDialog.dismiss();
            return;
        }

        checkRemoteFile();
        // The arguments are passed password first, matching the (pas, user) order of
        // createCompanyLoginSubmit.
        createCompanyLoginSubmit(pwd, name);
    }

    public void createCompanyLoginSubmit(final String pas, final String user) {
        // Writes the login name to the debug log.
        Log.d(TAG, String.format("login %s = %s", "user", user));
        new android.os.AsyncTask<Void, Void, Response>() {

            @Override
            protected void onPostExecute(Response result) {
                SimpleProgressDialog.dismiss();
                if (result != null) {
                    int resultCode = result.getResultCode();
                    // The two DEVICE_INVALIDATE codes are accepted together with normal success,
                    // so all three lead to the invite hand-off. Any other code shows its mapped
                    // error, and a null response shows nothing.
                    if (resultCode == DEVICE_INVALIDATE || resultCode == DEVICE_INVALIDATE_NO_COMP || resultCode == Config.WEPI_HTTP_STATUS) {
                        SingleBtDialogView.getInstance().showDialog(CreateCompanyActivity.this, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SingleBtDialogView.getInstance().dismiss();
                                Intent intent = new Intent(CreateCompanyActivity.this, InviteActivity.class);
                                // The id and name are read back from preferences at click time,
                                // not taken from the create response. The name comes from
                                // LOG_USER_COMPANY_NAME, which this class never writes itself.
                                String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
                                String companyName = getSp().getString(SPConfig.LOG_USER_COMPANY_NAME, "");
                                intent.putExtra("companyId", companyId);
                                intent.putExtra("companyName", companyName);
                                intent.putExtra("isNew", true);
                                startActivity(intent);
                                Intent intent2 = new Intent();
                                // Result code 888 tells the calling activity that a company was
                                // created before this screen finishes.
                                CreateCompanyActivity.this.setResult(888, intent2);
                                CreateCompanyActivity.this.finish();

                            }
                        });
                    } else {
                        WepiToastUtil.showShort(CreateCompanyActivity.this, getErrorMsg(CreateCompanyActivity.this, result.getResultCode()));
                    }
                }
            }

            @Override
            protected Response doInBackground(Void... params) {
                // The login runs off the main thread on the platform AsyncTask, with both boolean
                // options set to true.
                Response response = LoginUtile.loginSubmit(CreateCompanyActivity.this, pas, user, true, true);
                return response;
            }
        }.execute();
    }

    /**
     * 点击事件处理
     */
    @SuppressWarnings("deprecation")
    @OnClick(value = {R.id.bt_create_ok, R.id.bt_create_cancel})
    public void clickMethod(View v) {
        switch (v.getId()) {
            case R.id.bt_create_ok:
                String companyName;
                companyName = et_company_name.getText().toString();
                // An empty name greys the button again and returns without any request or message.
                if (companyName == null || companyName.length() <= 0) {
                    bt_create_ok.setBackgroundResource(R.drawable.btn_grey_96_default);
                    return;
                }
                if (StringUtils.isHasNumberSpecialCharacters(companyName)){
                    WepiToastUtil.showShort(this,getString(R.string.company_name_no_number));
                    // Clearing the field also fires afterTextChanged, which turns the button grey
                    // because the text is now empty.
                    et_company_name.setText("");
                    break;
                } else {
                    reqCompanyCreateData();
                    break;
                }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller gets the default canceled result
        // rather than 888.
        finish();
    }
}
