/*
 * Screen for the second step of sign-up, which collects a nickname and a password typed twice for
 * the phone number passed in the intent. Text watchers on all three fields call checkValue, which
 * turns the OK button on only while the lengths are in range. Pressing OK runs reg, which checks
 * the nickname pattern, that both passwords match, and the letter-and-digit rule. It then sends
 * service 210001 off the main thread and logs in on success. A result code of 200106 opens a
 * dialog offering login or password recovery instead. Back, from the key or the action bar, asks
 * for confirmation before leaving for the login screen.
 */
package cn.mellerex.wepi.mclient.controller.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.RegistrationModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.security.MD5;

import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class RegistrationDeailActivity extends LoginBaseActivity {

    private EditTextControlView nicknameEt;
    private EditTextControlView passwordEt;
    private EditTextControlView passwordEtt;

    private String phoneNumber;

    private String pwd;
    private String pwdAgain;
    private String nickName;
    /**
     * Nickname length bounds used only by checkValue: more than 0 and at most 20 characters. reg
     * later applies the stricter 2 to 16 pattern.
     */
    private int NICKNAME_B_LEN = 20;
    private int NICKNAME_M_LEN = 0;
    /**
     * Password length bounds for both fields in checkValue: 6 to 16 characters inclusive.
     */
    private int PASSWORD_B_LEN = 16;
    private int PASSWORD_M_LEN = 6;
    private int titleNumber = 3;
    
    private final int SERVICE_SUCESS = 0;
    /**
     * Result code that opens phoneAlreadyRegDialog instead of a generic error toast.
     */
    private final int REGISTERED_MSG = 200106;

    @Override
    public void initView() {
        setContentView(R.layout.activity_registration_deail);
        // Views are bound first so that initTitle and intListeners can use them.
        initUI();
        initTitle();
        // 初始化数据
        initDate();
        // 监听器
        intListeners();

    }

    private void initUI() {
        this.nicknameEt = (EditTextControlView) findViewById(R.id.registrationDeail_nickname_et);
        this.passwordEt = (EditTextControlView) findViewById(R.id.registrationDeail_password_et);
        this.passwordEtt = (EditTextControlView) findViewById(R.id.registrationDeail_passwordt_et);
        // 光标在用户名和密码框
        this.nicknameEt.requestFocus();
        // 启动软键盘
        showSoftkeyboard(nicknameEt.getEditText());

    }

    private void initTitle() {
        this.setActionBarTitle(R.string.registrationpage_title ,titleNumber);

        this.setActionBarBackListener(new BaseActivity.OnActionBarBackListener() {
            @Override
            public void onBack(MenuItem item) {
                backRegDiglog();
            }
        });
        this.setRightBtn(R.string.common_ok_btntext, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 关闭软键盘
                hideSoftkeyboard();
                
                // 检查注册
                reg();
            }
        });
        // right button
        this.setRightBtnEnabled(false);

    }

    private void intListeners() {
        this.passwordEt.setWepiTextWatcher(new MyTextWatcher(passwordEt));
        this.passwordEtt.setWepiTextWatcher(new MyTextWatcher(passwordEtt));
        this.nicknameEt.setWepiTextWatcher(new MyTextWatcher(nicknameEt));
        
    }

    private void initDate() {
        // Filled from the earlier step; it becomes the account name in both the registration
        // request and the login that follows.
        phoneNumber = getIntent().getStringExtra("phone");
    }

    /**
     * 检查注册数据
     */
    private void reg() {
        // Checks run in order and stop at the first failure: the nickname pattern, then matching
        // passwords, then the letter-and-digit rule, so only one message shows per press.
        if (!this.checkLegalNickname()) {
            this.showToastShort("用户名只能用 中文、英文、数字、下划线，限2-16个字符！");
        } else if (!this.checkPwdIdentical()) {
            this.showToastShort("两次输入密码不相同！");
        } else if(!StringUtils.isLetterDigit(pwd)) {
            this.showToastShort(this.getResources().getString(R.string.registrationdeail_password_error));
        } else {
            
            Request req = new Request();
            req.setServiceCode(210001);
            // Lowercase hex MD5, the same form LoginUtile sends when hashing is on.
            String pwsStr = MD5.digestByMd5(pwd.toString().getBytes())
                    .toLowerCase();

            RegistrationModel rm = new RegistrationModel(phoneNumber, pwsStr, nickName, "");
            req.putParam(rm);
            this.asyncMessage(req, new AsyncTask.TaskCallback() {
                @Override
                public void onPreExecute() {
                    SimpleProgressDialog.show(RegistrationDeailActivity.this);
                }

                @Override
                public void onPostExecute(Object result) {
                     Response res = (Response) result;
                     if (res != null && res.getResultCode() == SERVICE_SUCESS) {
                     // 登录
                     loginSubmit(pwd, phoneNumber, true, true);
                     } else {
                     SimpleProgressDialog.dismiss();
                     // A null response returns quietly with no message.
                     if (res == null) {
                     return;
                     }
                     if (REGISTERED_MSG == res.getResultCode()) {
                     phoneAlreadyRegDialog();
                     } else {
                     WepiToastUtil.showShort(RegistrationDeailActivity.this,
                             getErrorMsg(RegistrationDeailActivity.this,
                             res.getResultCode()));
                     }
                     }
                }

                @Override
                public Object doInBackground(Object... params) {
                    // Runs off the main thread; its return value reaches onPostExecute as result.
                    return requestMessage(req);
                }

                @Override
                public void onError(Exception result) {
                    SimpleProgressDialog.dismiss();
                    showToastShort("注册失败，请检查网络后重试！");
                }
            });
        }
    }

    public static Boolean checkName(String str) {
        Boolean matched = false;
        // Allows 2 to 16 characters, each a CJK ideograph from the two listed Unicode ranges or a
        // letter, digit or underscore. For example "ab_1" matches, "a" is too short and "a-b"
        // fails on the hyphen.
        String reg = "^[\\u4E00-\\u9FA5\\uf900-\\ufa2d\\w]{2,16}$";

        if (Pattern.matches(reg, str)) {
            System.out.println("合法");
            matched = true;
        } else {
            System.out.println("非法");
        }
        return matched;
    }

    /**
     * 检查输入的用户名
     */
    private boolean checkLegalNickname() {
        boolean b = true;
        // Reads the field again rather than the cached nickName, so it checks the current text.
        if (StringUtils.isEmpty(nicknameEt.getText())) {
            b = false;
        } else if (!checkName(nicknameEt.getText())) {
            b = false;
        }
        return b;
    }

    /**
     * 注册失败提示，此号码已经被注册
     */
    private void phoneAlreadyRegDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this,
                getResources().getString(R.string.registrationgage_phone_ok_title),
                this.getString(R.string.registrationgage_phone_ok_content), true,
                this.getString(R.string.registrationgage_phone_ok_btnright), this
                        .getString(R.string.registrationgage_phone_ok_btnlefe));
        dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
            @Override
            public void onResult() {
                // The dialog's confirm button opens login and its cancel button opens password
                // recovery, both with the number under the "phone" extra.
                Intent i = new Intent(RegistrationDeailActivity.this, LoginActivity.class);
                i.putExtra("phone", phoneNumber);
                startActivity(i);
            }
        });
        dialog.setCancelListener(new ConfirmDialog.ButtonCancelListener() {
            @Override
            public void onResult() {
                Intent i = new Intent(RegistrationDeailActivity.this, ForgotPwdActivity.class);
                i.putExtra("phone", phoneNumber);
                startActivity(i);
            }
        });
        dialog.show();
    }

    /**
     * 返回提示对话框
     */
    private void backRegDiglog() {
        ConfirmDialog dialog = new ConfirmDialog(this, getResources().getString(R.string.common_info), getResources()
                .getString(R.string.reg_back_info), true);
        dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
            @Override
            public void onResult() {
                Intent i = new Intent(RegistrationDeailActivity.this, LoginActivity.class);
                // Here the number goes under the "phoneNumber" extra, and this activity finishes
                // only when the user confirms.
                i.putExtra("phoneNumber", phoneNumber);
                startActivity(i);
                RegistrationDeailActivity.this.finish();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (keyCode) {
        // Back is always consumed here, so leaving depends only on the dialog's confirm button.
        case KeyEvent.KEYCODE_BACK:
            this.backRegDiglog();
            consumed = true;
            break;

        default:
            consumed = super.onKeyDown(keyCode, event);
            break;
        }
        return consumed;
    }

    public class MyTextWatcher implements EditTextControlView.WepiTextWatcher {

        private EditTextControlView et;

        public MyTextWatcher(EditTextControlView et) {
            super();
            this.et = et;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // All three fields lead to the same check; events from any other view id are ignored.
            switch (et.getId()) {
            case R.id.registrationDeail_nickname_et:
                checkValue();
                break;
            case R.id.registrationDeail_password_et:
                checkValue();
                break;
            case R.id.registrationDeail_passwordt_et:
                checkValue();
                break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable text) {
        }

    }

    /**
     * 获取编辑框的数据
     */
    private void checkValue() {
        pwd = passwordEt.getText();
        pwdAgain = passwordEtt.getText();
        nickName = nicknameEt.getText();
        // Any bound outside its range disables OK. For example, a 5-character password, or one of
        // 17, keeps it off even when the rest is valid. A one-letter nickname enables OK, but reg
        // then rejects it.
        if (pwd.length() < PASSWORD_M_LEN || pwd.length() > PASSWORD_B_LEN || pwdAgain.length() < PASSWORD_M_LEN
                || pwdAgain.length() > PASSWORD_B_LEN || nickName.length() <= NICKNAME_M_LEN || nickName.length() > NICKNAME_B_LEN) {
            this.setRightBtnEnabled(false);
        } else {
            this.setRightBtnEnabled(true);
        }
    }

    /**
     * 检查密码是否一致
     */
    private boolean checkPwdIdentical() {
        boolean result = false;

        // Besides returning false, this shows its own toast when the passwords differ.
        if (pwd.equals(pwdAgain)) {
            result = true;
        } else {
            WepiToastUtil.showShort(this, getResources().getString(R.string.reset_pass_notIdentical_info));
        }

        return result;
    }
}
