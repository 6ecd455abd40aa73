/*
 * Tests the Tianyi login screen, started directly with TIANYI_APP_CODE set to "cloud" after a
 * normal app login through TaskHome. With the right password it starts TianyiyunActivity with a
 * redirectUrl on the test server's wapLogin.action that carries a token. The web view loads that
 * URL, and the server answers it with 200. A wrong password shows a toast, still reaches the
 * server, and starts nothing.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.task.TaskHome;
import cn.mellerex.wepi.mclient.controller.tianyi.auth.TianyiLoginActivity;
import standin.server.StandInServer;

/** Tianyi cloud: the login screen in its cloud mode (started by the host: nothing in the app does) → the cloud page. */
@RunWith(RobolectricTestRunner.class)
public class TianyiCloudTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        TestHost.stop(server);
    }

    private TianyiLoginActivity cloudLogin() throws Exception {
        // Only the effects of logging in are needed here, so the returned home screen is
        // discarded.
        TaskHome.login("13800000001", "123456");
        Intent cloud = new Intent(app, TianyiLoginActivity.class).putExtra("TIANYI_APP_CODE", "cloud");
        TianyiLoginActivity login = Robolectric.buildActivity(TianyiLoginActivity.class, cloud).setup().get();
        // The form page becomes visible only after the screen finishes its setup, so the test
        // waits for it before typing.
        TestHost.waitFor(() -> login.findViewById(R.id.tianyi_login_layout_page).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, login.findViewById(R.id.tianyi_login_layout_page).getVisibility());
        return login;
    }

    @Test
    public void loginOpensTheCloudPageTheServerNames() throws Exception {
        TianyiLoginActivity login = cloudLogin();
        ((EditTextControlView) login.findViewById(R.id.tianyi_pas_text_etcv)).setText("ty1234");
        login.findViewById(R.id.tianyi_loginButton).performClick();
        // TaskHome.next asserts that the very next started intent is for this class, so nothing
        // else may be started in between.
        Intent page = TaskHome.next(TianyiyunActivity.class);
        String url = page.getStringExtra("redirectUrl");
        // The URL must begin with server.url(), which shows that the page address came from the
        // test server's reply.
        assertTrue(url, url.startsWith(server.url() + "/wapLogin.action?") && url.contains("token="));
        TianyiyunActivity cloud = Robolectric.buildActivity(TianyiyunActivity.class, page).setup().get();
        assertEquals(url, shadowOf((WebView) cloud.findViewById(R.id.tianyiyun_web)).getLastLoadedUrl());
        // Requesting the URL directly confirms that the server serves the page the web view was
        // told to load, because Robolectric's WebView fetches nothing.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        TianyiLoginActivity login = cloudLogin();
        ((EditTextControlView) login.findViewById(R.id.tianyi_pas_text_etcv)).setText("nope");
        login.findViewById(R.id.tianyi_loginButton).performClick();
        TestHost.waitFor(() -> "您输入的账号或密码有误，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("您输入的账号或密码有误，请重新输入！", ShadowToast.getTextOfLatestToast());
        // The refusal came from the server: its recorded requests contain this text.
        assertTrue(server.received().contains("S2024/2024/1"));
        // A refused login leaves no activity started.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
