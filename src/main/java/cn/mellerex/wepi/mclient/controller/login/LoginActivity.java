/*
 * Login screen where a user signs in with a typed username and password, or as a tourist using an
 * account fetched from the server, and from which the registration and forgot-password screens are
 * opened. initView builds the layout, action bar and listeners in order, onResume pre-fills the
 * fields, and onPause saves the typed username to preferences. Both login paths set the base
 * class's static loginProcessIn flag before handing the credentials to base-class submission
 * methods, so that a second login cannot start while one is running. Preferences from getSp hold
 * the last username, an optional saved password and the tourist account.
 */
package cn.mellerex.wepi.mclient.controller.login;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.TouristRequestModel;
import cn.mellerex.wepi.mclient.model.db.TouristResultModel;
import cn.mellerex.wepi.mclient.utils.AndroidDeviceUtils;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.CompanyChangeUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.SystemUtils;

public class LoginActivity extends LoginBaseActivity implements View.OnClickListener, View.OnTouchListener
{
    /**
     * 登陆按钮
     */
    private Button loginBtn;

    /**
     * 注册按钮
     */
    private Button regBtn;

    /**
     * 忘记密码
     */
    private TextView fogetPasTv;

    /**
     * 用户名输入框
     */
    private EditTextControlView userEt;

    /**
     * 密码输入框
     */
    private EditTextControlView pasEt;

    private TextView touristBtn;

    private static final String TAG = "LoginActivity";

    /**
     * Result code a tourist-account Response must carry for its result to be read.
     */
    private static final int RESULT_SUCCESS = 0x00;

    public enum UserType
    {
        UNKNOW, TOURIST
    }

    /**
     * The order matters: initUI must find the views before initData fills pasEt and initListener
     * attaches the handlers.
     */
    @Override
    public void initView()
    {
        setContentView(R.layout.activity_login);
        initUI();
        initTitle();
        initData();
    }

    private void initUI()
    {
        loginBtn = (Button) findViewById(R.id.loginButton);
        regBtn = (Button) findViewById(R.id.registerButton);
        fogetPasTv = (TextView) findViewById(R.id.fogetPassword);
        userEt = (EditTextControlView) findViewById(R.id.user_text_etcv);
        pasEt = (EditTextControlView) findViewById(R.id.pas_text_etcv);
        touristBtn = (TextView) findViewById(R.id.btn_tourist);
    }

    /**
     * Replaces the default action bar title with a custom left-aligned view whose text is 登录 and
     * whose icon is hidden; the up indicator is set to a BitmapDrawable with no bitmap.
     */
    private void initTitle()
    {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(new BitmapDrawable(getResources()));

        View view = getLayoutInflater().inflate(R.layout.custom_actionbar_home_title, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT);
        TextView tv = (TextView) view.findViewById(R.id.titleTv);
        ImageView iv = (ImageView) view.findViewById(R.id.iconIv);
        iv.setVisibility(View.GONE);
        tv.setText("登录");
        getSupportActionBar().setCustomView(view, lp);
        hideRightView(true);
    }

    /**
     * The saved password is filled in only when the launching intent sets isAutoGetPwd to true;
     * when it is absent, the default is false and the field stays empty.
     */
    private void initData()
    {
        // 按需填充已保存的密码
        boolean isAutoGetPwd = getIntent().getBooleanExtra("isAutoGetPwd", false);
        if (isAutoGetPwd)
        {
            String password = getSp().getString("USER_PASSWORD_KEY", "");
            pasEt.setText(password);
        }

        initListener();
        checkRemoteFile();
    }

    private void onPageBack()
    {
        finish();
    }

    private void initListener()
    {
        fogetPasTv.setOnClickListener(this);
        fogetPasTv.setOnTouchListener(this);
        loginBtn.setOnClickListener(this);
        regBtn.setOnClickListener(this);
        regBtn.setOnTouchListener(this);
        touristBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.loginButton:
                login();
                break;
            case R.id.btn_tourist:
                getTouristUser();
                break;
            case R.id.registerButton:
                // The inRegPageMark extra tells the registration screen that it was opened from
                // the login page.
                Intent i = new Intent(this, RegistrationPhoeActivity.class);
                i.putExtra("inRegPageMark", "login");
                startActivity(i);
                break;
            case R.id.fogetPassword:

                startActivity(new Intent(this, ForgotPwdActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Gives press feedback by swapping the background and text colour on ACTION_DOWN and restoring
     * it on ACTION_UP; returning false leaves the event unconsumed, so the click listener still
     * fires.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        switch (view.getId())
        {
            case R.id.registerButton:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    regBtn.setBackgroundResource(R.drawable.btn_registration_pressed);
                    regBtn.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.pure_white));
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    regBtn.setBackgroundResource(R.drawable.btn_registration_default);
                    regBtn.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_green_byte));
                }

                break;
            case R.id.fogetPassword:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    fogetPasTv.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_green_byte_alpha));
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    fogetPasTv.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_green_byte));
                }
            default:
                break;
        }
        return false;
    }

    /**
     * Intent extras take priority over preferences: with both phone and pwd present, both fields
     * are filled, and with only phone present, just the username is filled. In every other case,
     * including a pwd without a phone, the last saved username is used.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        String user = getIntent().getStringExtra("phone");
        String pwd = getIntent().getStringExtra("pwd");

        if (!StringUtils.isEmpty(user) && !StringUtils.isEmpty(pwd))
        {
            userEt.setText(user);
            pasEt.setText(pwd);
        }
        else if (!StringUtils.isEmpty(user) && StringUtils.isEmpty(pwd))
        {
            userEt.setText(user);
        }
        else
        {
            // USER_NAME_KEY decides the tourist check, but the field is filled from LOG_USER_NAME;
            // onPause writes the same value to both keys, so a tourist name is never shown as a
            // pre-filled username.
            String name = getSp().getString("USER_NAME_KEY", "");
            boolean isTourist = LoginUtile.isTouristAccount(name);
            if (!isTourist)
            {
                userEt.setText(getSp().getString(SPConfig.LOG_USER_NAME, ""));
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Only a non-empty trimmed name overwrites the saved keys, so clearing the field before
        // leaving keeps the previous username.
        user = userEt.getText().trim();
        if (!StringUtils.isEmpty(user))
        {
            getSp().setString(SPConfig.LOG_USER_NAME, user);
            getSp().setString("USER_NAME_KEY", user);// 保存上次登陆的用户名
        }
    }

    private void login()
    {
        // 清空游客临时账号信息
        getSp().setString("tourist.phone", "");
        getSp().setString("tourist.password", "");
        // 隐藏键盘
        hideSoftkeyboard();
        user = userEt.getText().trim();
        pas = pasEt.getText().trim();

        // Trimmed input is checked in order, username first then password; the first empty one
        // gets focus and a toast, and the method returns before any request is made.
        if (user.equals(""))
        {
            userEt.requestFocus();
            WepiToastUtil.showLong(getApplicationContext(), getResources().getString(R.string.label_input_not_username));
            return;
        }
        else if (pas.equals(""))
        {
            pasEt.requestFocus();
            WepiToastUtil.showLong(getApplicationContext(), getResources().getString(R.string.label_input_not_pwd));
            return;
        }
        else
        {
            // The progress dialog is shown before the flag check, so a second tap during a running
            // login shows the dialog again but starts no new submission.
            SimpleProgressDialog.show(this);
            if (!loginProcessIn)
            {
                loginProcessIn = true;
                // Argument order is password then username; the false marks this as a regular,
                // non-tourist login.
                getUserCompanyAll(pas, user, false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed here and simply finishes the activity, so super.onKeyDown never sees
        // it.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onPageBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取设备型号和手机系统版本
     */
    private String getHandSetInfo()
    {
        // For example, model X1 with release 9 gives 手机型号:X1,系统版本:9.
        String handSetInfo = "手机型号:" + Build.MODEL + ",系统版本:" + Build.VERSION.RELEASE;
        return handSetInfo;
    }

    /**
     * 获取游客身份
     */
    private void getTouristUser()
    {
        // Checked before sending, so no tourist request goes out while a login is already running.
        if (!loginProcessIn)
        {
            Request request = new Request();
            request.setServiceCode(200027);
            // The request carries the device IMEI, the app version name and Config.OS under
            // service code 200027.
            TouristRequestModel model = new TouristRequestModel(AndroidDeviceUtils.getIMEI(getBaseContext()), SystemUtils.getCurrentVersionName(getBaseContext()), Config.OS);
            request.putParam(model);

            // 显示等待框
            SimpleProgressDialog.show(this);

            asyncMessage(request, new AsyncTask.TaskCallback()
            {
                @Override
                public void onPreExecute()
                {

                }

                @Override
                public Object doInBackground(Object... params)
                {
                    // Runs off the main thread; the Response it returns, possibly null, is passed
                    // to onPostExecute.
                    return requestMessage(request);
                }

                @Override
                public void onPostExecute(Object obj)
                {
                    Response resp = (Response) obj;
                    TouristResultModel touristResultModel = null;
                    // The result is read only from a non-null Response whose result code equals
                    // RESULT_SUCCESS; anything else leaves the model null and takes the failure
                    // branch.
                    if (resp != null && resp.getResultCode() == RESULT_SUCCESS)
                    {
                        touristResultModel = (TouristResultModel) resp.getResult();
                    }
                    if (touristResultModel == null)
                    {
                        WepiToastUtil.showLong(getBaseContext(), "获取游客身份失败！");
                        SimpleProgressDialog.dismiss();
                    }
                    else if (StringUtils.isEmpty(touristResultModel.account))
                    {
                        WepiToastUtil.showLong(getBaseContext(), "没有游客账号。");
                        SimpleProgressDialog.dismiss();
                    }
                    else if (!LoginBaseActivity.loginProcessIn)
                    {
                        // Clears company preferences, claims the login flag, and stores the
                        // tourist account and password in both the base-class fields and
                        // preferences; login later clears those preferences if the user signs in
                        // manually.
                        CompanyChangeUtil.clearCompanySharedPreferences(null);
                        LoginBaseActivity.loginProcessIn = true;
                        user = touristResultModel.account;
                        pas = touristResultModel.pwd;
                        userEt.setText(touristResultModel.account);
                        // 保存游客账号信息
                        getSp().setString("tourist.phone", user);
                        getSp().setString("tourist.password", pas);

                        // Password comes before account, as in getUserCompanyAll; the true
                        // argument marks this as a tourist login.
                        loginSubmit(touristResultModel.pwd, touristResultModel.account, true, 0, false);
                    }
                }

                @Override
                public void onError(Exception result)
                {
                    // On an exception the dialog is closed and the same failure toast is shown as
                    // for an empty result.
                    SimpleProgressDialog.dismiss();
                    WepiToastUtil.showLong(getBaseContext(), "获取游客身份失败！");
                }

            });

        }
    }

}
