/*
 * Checks where StartActivity sends the user once the connectivity change is delivered: the guide
 * on first install, login when there is no saved login, and a dialog when there is no network.
 * startAndConnect builds StartActivity, broadcasts a connectivity change, advances the main looper
 * by three seconds, then returns the activity that was started, or null if none was.
 */
package cn.mellerex.wepi.mclient.controller.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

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

    private Intent startAndConnect() {
        Robolectric.buildActivity(StartActivity.class).setup();
        // The broadcast is sent after setup, so any receiver StartActivity registered while
        // starting gets it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Work posted to the main thread within 3 seconds runs here, and anything delayed longer
        // would not have started its activity before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstInstallShowsGuideThenLogin() {
        Intent guide = startAndConnect();
        // This test never sets firstInstallation, so the app sees a first install.
        assertEquals(HelpActivity.class.getName(), guide.getComponent().getClassName());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, guide).setup().get();
        ViewPager pager = (ViewPager) help.findViewById(R.id.imageviewPager);
        View login = help.findViewById(R.id.login_btn);
        // The login button stays hidden until the guide's last page is shown.
        assertEquals(View.INVISIBLE, login.getVisibility());
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(screen.findViewById(R.id.user_text_etcv));
        // the guide is shown once
        assertFalse(BaseSharedPreferences.getInstance(app).getBoolean("firstInstallation", true));
    }

    @Test
    public void noSavedLoginGoesToLogin() {
        // Marking the guide as seen leaves only the saved-login check to decide the next screen.
        BaseSharedPreferences.getInstance(app).setBoolean("firstInstallation", false);
        Intent next = startAndConnect();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noNetworkAsksForSettings() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app shows a dialog instead of moving on.
        shadowOf(cm).setActiveNetworkInfo(null);
        // No activity is started, so startAndConnect returns null.
        assertNull(startAndConnect());
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
