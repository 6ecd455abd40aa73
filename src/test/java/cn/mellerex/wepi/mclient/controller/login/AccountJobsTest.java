/*
 * Covers registration, password reset and new-device checks against a local test server, driving
 * real screens with Robolectric. Helpers type into fields, click title-bar and dialog buttons, and
 * take the next started Intent to build its screen. They also wait until the server log shows a
 * request and no progress dialog is showing. SMS codes are read back from the server through
 * Sms.code. Each test starts a fresh server, marks the app as run before, and clears the
 * login-in-progress flag.
 */
package cn.mellerex.wepi.mclient.controller.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.CustomProgressDialog;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import standin.server.Sms;
import standin.server.StandInServer;

/** Register, reset a password and verify a new device, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** In the data: one company, logged in before from another device. */
    private static final String NEW_DEVICE_USER = "13800000011";

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        BaseSharedPreferences.getInstance(app).setBoolean("firstInstallation", false);
        LoginBaseActivity.loginProcessIn = false; // a new process
    }

    @After
    public void tearDown() {
        TestHost.stop(server);
    }

    private Intent nextStarted(Class<?> cls) throws Exception {
        final Intent[] next = new Intent[1];
        // Takes the very next started Intent, so any other screen started first fails the
        // assertion below.
        TestHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Reports the class seen, or null when nothing was started before the wait ended.
        assertEquals(cls.getName(), next[0] == null ? null : next[0].getComponent().getClassName());
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Class<T> cls) throws Exception {
        // Each screen is built from the Intent the app started, so extras such as a prefilled
        // phone number reach it.
        return Robolectric.buildActivity(cls, nextStarted(cls)).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditTextControlView) a.findViewById(id)).setText(text);
    }

    /** The title bar's right button (next / ok). */
    private static View right(Activity a) {
        // Searched from the window's decor view rather than the content view.
        return a.getWindow().getDecorView().findViewById(R.id.right_ab_btn);
    }

    /** The view of a shown dialog (progress dialogs aside). */
    private static View inDialog(int id) throws Exception {
        final View[] found = new View[1];
        // Each poll checks every shown dialog; the last one that is showing and holds the view
        // wins, and a view found earlier is kept when none holds it.
        TestHost.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                found[0] = d.isShowing() && d.findViewById(id) != null ? d.findViewById(id) : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String dialogText(int id) throws Exception {
        return ((TextView) inDialog(id)).getText().toString();
    }

    /** Waits until the server has answered "S2001/2001/action" count times. */
    private void answered(String action, int count) throws Exception {
        // Counts log entries equal to S2001/2001/ plus the action, so at least count such requests
        // must have reached the server.
        TestHost.waitFor(() -> server.received().stream().filter(("S2001/2001/" + action)::equals).count() >= count);
        // and the screen has handled the reply (which empties the code field)
        TestHost.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof CustomProgressDialog && d.isShowing()));
    }

    private LoginActivity loginScreen(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_text_etcv, phone);
        type(login, R.id.pas_text_etcv, password);
        return login;
    }

    private RegistrationPhoeActivity registration(String phone) throws Exception {
        // A fresh login screen is built each time; its register button starts the registration
        // screen.
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.registerButton).performClick();
        RegistrationPhoeActivity reg = open(RegistrationPhoeActivity.class);
        type(reg, R.id.registrationpage_phonenumber_ex, phone);
        // Asking for a code brings up a dialog: a send prompt for a new phone, a refusal for a
        // registered one.
        reg.findViewById(R.id.getcodeButton).performClick();
        return reg;
    }

    private ForgotPwdActivity forgotPassword(String phone) throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.fogetPassword).performClick();
        ForgotPwdActivity forgot = open(ForgotPwdActivity.class);
        type(forgot, R.id.photo_tv, phone);
        // The right button submits the phone number to start the reset.
        right(forgot).performClick();
        return forgot;
    }

    private DeviceValidateActivity deviceCheck(String phone, String password) throws Exception {
        // A login from a device the server does not know is expected to lead to the device check
        // screen.
        loginScreen(phone, password).findViewById(R.id.loginButton).performClick();
        return open(DeviceValidateActivity.class);
    }

    @Test
    public void registerWithSmsCodeLogsInToHome() throws Exception {
        RegistrationPhoeActivity reg = registration("13900000001");
        inDialog(R.id.negativeButton).performClick(); // send the code to this phone
        // Waits for the code request to be answered before the texted code is read.
        answered("1", 1);
        type(reg, R.id.registrationDeail_code_et, Sms.code("13900000001"));
        type(reg, R.id.registrationDeail_password_et, "abc123");
        reg.findViewById(R.id.registrationPage_clause_privacy2_tv).performClick();
        // The terms link opens a web view that loads the terms page from the server's address.
        WebView terms = open(ClausePrivacyActivity.class).findViewById(R.id.clausePrivacy_wv);
        assertEquals(server.url() + "/wepi/xieyi/terms.html", shadowOf(terms).getLastLoadedUrl());

        reg.findViewById(R.id.registerButton).performClick();
        Robolectric.buildActivity(FragmentTabsPager.class, nextStarted(FragmentTabsPager.class)).setup();
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(app);
        assertEquals("13900000001", sp.getString("LOG_USER_NAME", ""));
        String userId = sp.getString("LOG_USER_ID", "");
        // A null default tells a value not yet stored from one stored as an empty string.
        TestHost.waitFor(() -> sp.getStringByUserId(userId, "USER_CONTACT_PERMISSION_BY_USERID", null) != null);
        assertEquals("", sp.getStringByUserId(userId, "USER_CONTACT_PERMISSION_BY_USERID", null)); // no company yet
    }

    @Test
    public void registeredPhoneIsRefusedAndOffersPasswordReset() throws Exception {
        registration("13800000001");
        // The registration screen shows this title for a phone that already has an account.
        assertEquals("手机号已注册", dialogText(R.id.tvTitle));
        inDialog(R.id.positiveButton).performClick(); // 找回密码
        ForgotPwdActivity forgot = open(ForgotPwdActivity.class);
        // The reset screen arrives with the phone number already filled in.
        assertEquals("13800000001", ((EditTextControlView) forgot.findViewById(R.id.photo_tv)).getText());
    }

    @Test
    public void passwordOfOtherSignsIsRefusedBeforeAnyRequest() throws Exception {
        RegistrationPhoeActivity reg = registration("13900000002");
        // The password holds a sign that is neither a letter nor a digit, so the screen refuses it
        // without a request.
        type(reg, R.id.registrationDeail_password_et, "abc12!");
        reg.findViewById(R.id.registerButton).performClick();
        assertEquals("密码为6至16位字母或数字", ShadowToast.getTextOfLatestToast());
        // No entry for action 2 reached the server.
        assertTrue(!server.received().contains("S2001/2001/2"));
    }

    @Test
    public void resetPasswordWithSmsCodeThenOnlyTheNewOneWorks() throws Exception {
        ForgotPwdActivity forgot = forgotPassword("13800000003");
        // The reset asks the server to text a code before the code field appears.
        answered("1", 1);
        TestHost.waitFor(() -> forgot.findViewById(R.id.auth_code_ex).isShown());
        type(forgot, R.id.auth_code_ex, Sms.code("13800000003"));
        right(forgot).performClick();
        // Once the code is accepted, the two password fields are shown.
        TestHost.waitFor(() -> forgot.findViewById(R.id.eto_passWord).isShown());
        type(forgot, R.id.eto_passWord, "newpw1");
        type(forgot, R.id.ett_passWord, "newpw2");
        right(forgot).performClick();
        // Mismatched passwords are refused by a toast and the form stays open.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.ett_passWord, "newpw1");
        right(forgot).performClick();
        // A matching pair ends the flow on the login screen.
        nextStarted(LoginActivity.class);

        loginScreen("13800000003", "654321").findViewById(R.id.loginButton).performClick();
        // The old password is refused once the reset has been saved.
        TestHost.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        loginScreen("13800000003", "newpw1").findViewById(R.id.loginButton).performClick();
        nextStarted(FragmentTabsPager.class);
    }

    @Test
    public void resetForUnregisteredPhoneOffersRegistration() throws Exception {
        forgotPassword("13900000003");
        // An unregistered phone gets this question instead of a code.
        assertEquals("该手机号尚未注册，是否立即注册？", dialogText(R.id.tvMsg));
        assertTrue(!server.received().contains("S2001/2001/1")); // no code is sent
        inDialog(R.id.negativeButton).performClick(); // 注册
        RegistrationPhoeActivity reg = open(RegistrationPhoeActivity.class);
        // The registration screen arrives with that phone filled in.
        assertEquals("13900000003", ((EditTextControlView) reg.findViewById(R.id.registrationpage_phonenumber_ex)).getText());
    }

    @Test
    public void newDeviceProvedBySmsCodeGoesOnToHome() throws Exception {
        String earlier = Sms.code(NEW_DEVICE_USER); // a code texted in an earlier test, if any
        deviceCheck(NEW_DEVICE_USER, "pass11").findViewById(R.id.btn_device_validate).performClick();
        DeviceValidateCodeActivity code = open(DeviceValidateCodeActivity.class);
        answered("1", 1);
        // the new code texted: the log has the request before the server makes it, and no progress shows for it
        TestHost.waitFor(() -> !Sms.code(NEW_DEVICE_USER).equals(earlier));
        type(code, R.id.sms_tv, Sms.code(NEW_DEVICE_USER));
        right(code).performClick();
        nextStarted(FragmentTabsPager.class);
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        deviceCheck(NEW_DEVICE_USER, "pass11").findViewById(R.id.btn_device_validate).performClick();
        DeviceValidateCodeActivity code = open(DeviceValidateCodeActivity.class);
        answered("1", 1);
        // Picks a six-digit code that surely differs from the one texted.
        type(code, R.id.sms_tv, Sms.code(NEW_DEVICE_USER).equals("000000") ? "111111" : "000000");
        right(code).performClick();
        TestHost.waitFor(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // A refused code starts no screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void newDeviceProvedByThreeColleaguesThenLogsInDirectly() throws Exception {
        deviceCheck(NEW_DEVICE_USER, "pass11").findViewById(R.id.btn_device_phone_less).performClick();
        DeviceValidateByPhoneLessActivity pick = open(DeviceValidateByPhoneLessActivity.class);
        GridView grid = pick.findViewById(R.id.gv_device_validate_staff);
        // The server's data lists three colleagues for this user.
        TestHost.waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Before each pick, submitting is refused with the toast; only after the third pick
            // does it go through.
            right(pick).performClick();
            assertEquals("请选择三位同事！", ShadowToast.getTextOfLatestToast());
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        right(pick).performClick();
        nextStarted(FragmentTabsPager.class);

        loginScreen(NEW_DEVICE_USER, "pass11").findViewById(R.id.loginButton).performClick();
        nextStarted(FragmentTabsPager.class); // this device is known now
    }

    @Test
    public void newDeviceOfUserWithoutCompanyOffersOnlyTheSmsCode() throws Exception {
        // Setting ANDROID_ID changes the device id the app reports, so the second login below
        // comes from a different device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        loginScreen("13800000004", "qwerty").findViewById(R.id.loginButton).performClick();
        nextStarted(FragmentTabsPager.class); // the first device is recorded
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "b2");
        DeviceValidateActivity check = deviceCheck("13800000004", "qwerty");
        // A user with no company gets no colleague option, leaving only the SMS code.
        assertEquals(View.GONE, check.findViewById(R.id.btn_device_phone_less).getVisibility());
    }
}
