/*
 * Robolectric tests that drive the login, start, home and settings screens through their views
 * against a server that TestHost starts anew for each test. Each test then checks the stored
 * preferences, the next activity started and what the server recorded. setUp marks the install as
 * not first and resets loginProcessIn before any screen is built. tearDown destroys the hosted
 * services, then ends the push channel, then stops the server. Robolectric only records activity
 * starts, so nextStarted polls the application's queue for the next intent, and the test builds
 * that screen itself from the intent.
 */
package cn.mellerex.wepi.mclient.controller.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.my.BaseSeetingActivity;
import cn.mellerex.wepi.mclient.controller.start.StartActivity;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.platform.service.AndroidHeartBeatService;
import cn.mellerex.wepi.mclient.utils.FileCacheUtil;
import standin.server.StandInServer;

/** Log in, auto-login, tourist entry and log out, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The same Application the screens use, so preferences and started intents read through it are
     * the program's own.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /**
     * Service controllers keyed by class name, filled by TestHost.hostServices as the program
     * starts services; only the logout test fills it.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        // Written before any screen is built, so every screen in the test reads false.
        BaseSharedPreferences.getInstance(app).setBoolean("firstInstallation", false);
        LoginBaseActivity.loginProcessIn = false; // a new process
    }

    @After
    public void tearDown() {
        // Services are destroyed before the push channel is ended and the server stopped, so none
        // of them outlives its test.
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        TestHost.endPushChannel(services); // its delayed fetch would ask the next test's server
        TestHost.stop(server);
    }

    private LoginActivity loginScreen(String phone, String password) {
        // setup() runs create, start and resume, so the input views exist before their text is
        // set.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditTextControlView) login.findViewById(R.id.user_text_etcv)).setText(phone);
        ((EditTextControlView) login.findViewById(R.id.pas_text_etcv)).setText(password);
        return login;
    }

    /** The next activity that the program starts (progress and dialog pages aside). */
    private Intent nextStarted(String className) throws Exception {
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand back the intent it took from the queue, since
        // a lambda can only capture effectively final locals.
        TestHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // If the wait ends with no intent, null is compared, so the assertion fails naming the
        // expected class instead of throwing a NullPointerException.
        assertEquals(className, next[0] == null ? null : next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void loginWithSeveralCompaniesPicksOneAndReachesHome() throws Exception {
        loginScreen("13800000002", "abc123").findViewById(R.id.loginButton).performClick();
        final ListView[] list = new ListView[1];
        // Scans every dialog shown so far, because earlier ones may be dismissed, and stops at the
        // first still showing that holds the company list.
        TestHost.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                list[0] = d.isShowing() ? (ListView) d.findViewById(R.id.lv_company) : null;
                if (list[0] != null) {
                    return true;
                }
            }
            return false;
        });
        ListView companies = list[0];
        assertEquals(2, companies.getAdapter().getCount());
        // getView builds a fresh row for position 1 (the second of the two companies), and its
        // company layout is clicked directly.
        companies.getAdapter().getView(1, null, companies).findViewById(R.id.ll_company).performClick();

        Intent home = nextStarted(FragmentTabsPager.class.getName());
        Robolectric.buildActivity(FragmentTabsPager.class, home).setup();
        // Row 1 is company c2001, so picking it stores that id. The request address stored is the
        // one this test's server serves.
        assertEquals("c2001", BaseSharedPreferences.getInstance(app).getString("LOG_USER_COMPANY_ID", ""));
        assertEquals(server.url(), BaseSharedPreferences.getInstance(app).getString("LOG_REQUEST_URL", ""));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyFieldTheScreensOwn() throws Exception {
        LoginActivity login = loginScreen("13800000001", "wrong");
        // Waiting here keeps the code table fetch from racing the login request, so the toast
        // carries the server's text for the error.
        TestHost.waitFor(() -> FileCacheUtil.existsFile(app, Config.URL_CODE_ERROR)); // the code table is fetched when the screen opens
        login.findViewById(R.id.loginButton).performClick();
        TestHost.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

        // No wait before the assertion: an empty phone number is refused on the click itself,
        // before any request.
        loginScreen("", "123456").findViewById(R.id.loginButton).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedLoginStartsStraightToHome() throws Exception {
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(app);
        // A saved name and password are what let the start screen skip the login screen.
        sp.setString("USER_NAME_KEY", "13800000001");
        sp.setString("USER_PASSWORD_KEY", "123456");
        Robolectric.buildActivity(StartActivity.class).setup();
        // Sent after the start screen is set up, so the connectivity change reaches a screen that
        // already exists.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        nextStarted(FragmentTabsPager.class.getName());
    }

    @Test
    public void touristEntersHome() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.btn_tourist).performClick();
        nextStarted(FragmentTabsPager.class.getName());
        // The user name stored for a tourist is one that LoginUtile recognizes as a tourist
        // account.
        assertTrue(LoginUtile.isTouristAccount(BaseSharedPreferences.getInstance(app).getString("USER_NAME_KEY", "")));
    }

    @Test
    public void logoutGoesBackToLoginAndTheNextStartToo() throws Exception {
        loginScreen("13800000001", "123456").findViewById(R.id.loginButton).performClick();
        Robolectric.buildActivity(FragmentTabsPager.class, nextStarted(FragmentTabsPager.class.getName())).setup();
        TestHost.hostServices(services); // the push channel, as home starts it
        assertTrue(services.containsKey(AndroidHeartBeatService.class.getName()));
        // Read after home is set up, since the session and long poll are tracked on the server by
        // this id.
        String userId = BaseSharedPreferences.getInstance(app).getString("LOG_USER_ID", "");
        // its long poll held, and home's last start-up request (the apps' layout, S2011/2011/24) sent: a
        // request still under way at logout would be answered "log in again" and log in with the saved password
        TestHost.waitFor(() -> server.holdsPoll(userId) && server.received().contains("S2011/2011/24"));
        // A session exists before logout, so the null check after it shows that logout ended it.
        assertTrue(server.sessionId(userId) != null);

        Activity settings = Robolectric.buildActivity(BaseSeetingActivity.class).setup().get();
        // The exit button only opens a confirmation popup; its own exit button does the logout.
        settings.findViewById(R.id.exitButton).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_exit).performClick();
        final Intent[] next = new Intent[1];
        // Hosting services on each poll lets the stop requested at logout run while the test waits
        // for the login screen.
        TestHost.waitFor(() -> {
            TestHost.hostServices(services); // the channel's stop
            return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // The condition is never true, so this waits the whole given time, leaving room for any
        // late request to reach the server.
        TestHost.waitFor(() -> false, 1500);
        assertEquals(null, server.sessionId(userId)); // not logged in again by the push channel

        // the login screen, left, saves the typed name again; the password stays cleared
        Robolectric.buildActivity(LoginActivity.class).setup().pause();
        // Started after the login screen was left, so the start screen finds the typed name but no
        // password and goes to login.
        Robolectric.buildActivity(StartActivity.class).setup();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        nextStarted(LoginActivity.class.getName());
    }
}
