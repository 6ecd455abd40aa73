package cn.mellerex.wepi.mclient.controller.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import standin.server.StandInServer;

/** What the 我的 jobs share: a logged-in user on the 我的 tab, and following the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class MineTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        BaseSharedPreferences.getInstance(app).setBoolean("firstInstallation", false);
        // The field is static, so it would otherwise keep the previous test's value in the same
        // JVM.
        LoginBaseActivity.loginProcessIn = false; // a new process
    }

    @After
    public void tearDown() {
        // Only the server is stopped; these tests host no services.
        TestHost.stop(server);
    }

    /** Logs in (a user of one company) and shows the 我的 tab of home. */
    protected FragmentTabsPager mineTab(String phone, String password) throws Exception {
        // The phone must belong to a user of one company. With several, login stops at a company
        // picker and no home starts.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditTextControlView) login.findViewById(R.id.user_text_etcv)).setText(phone);
        ((EditTextControlView) login.findViewById(R.id.pas_text_etcv)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // Home is built from the intent that login started, so it sees the same extras.
        FragmentTabsPager home = Robolectric.buildActivity(FragmentTabsPager.class, next(FragmentTabsPager.class)).setup().get();
        home.findViewById(R.id.tab_mine_btn).performClick();
        return home;
    }

    /** The next activity that the program starts, which must be of the class given. */
    protected Intent next(Class<? extends Activity> cls) throws Exception {
        final Intent[] next = new Intent[1];
        // A one-element array, because the lambda can only assign through an effectively final
        // reference.
        TestHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Gives a readable failure, naming the expected screen, when the wait ends with nothing
        // started.
        assertNotNull("nothing started, expected " + cls.getSimpleName(), next[0]);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Taps the view and sets up the screen that it starts. */
    protected <T extends Activity> T open(Activity from, int viewId, Class<T> cls) throws Exception {
        from.findViewById(viewId).performClick();
        // The new screen is built from the intent the tap started, so it receives that intent's
        // extras.
        return Robolectric.buildActivity(cls, next(cls)).setup().get();
    }

    protected static String text(Activity a, int id) {
        View v = a.findViewById(id);
        // EditTextControlView is read through its own getText. Any other view is cast to TextView,
        // so an unsupported view fails with a ClassCastException.
        return v instanceof EditTextControlView ? ((EditTextControlView) v).getText() : ((TextView) v).getText().toString();
    }

    /** Waits until the toast shows the text; returns the latest toast. */
    protected static String toast(String expected) throws Exception {
        TestHost.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        // The latest toast is returned even if the wait ran out, so the caller's assertEquals
        // shows what actually appeared.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitFinished(Activity a) throws Exception {
        TestHost.waitFor(a::isFinishing);
        // Checked again after the wait, so a timeout fails here with the screen's name.
        assertTrue(a.getClass().getSimpleName() + " still open", a.isFinishing());
    }

    /** "to/type/action" requests the server received. */
    protected boolean received(String request) {
        return server.received().contains(request);
    }
}
