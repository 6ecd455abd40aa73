package cn.mellerex.wepi.mclient.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;

/**
 * The person's steps shared by the 小派+, WiFi, handy-service and attendance tests: log in, open
 * home; and, for the tests that run the app sync, the app it stored.
 */
public final class LoginToHome {

    private LoginToHome() {
    }

    /** Logs in on the login screen and opens the home screen; returns its tile grid. */
    public static GridView login(String phone, String password) throws Exception {
        FragmentTabsPager home = Robolectric.buildActivity(FragmentTabsPager.class, loginOnly(phone, password)).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.my_GridView);
        TestHost.waitFor(() -> grid.getAdapter().getCount() > 0);
        return grid;
    }

    /** Logs in on the login screen; returns the home screen's intent (not opened). */
    public static Intent loginOnly(String phone, String password) throws Exception {
        BaseSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setBoolean("firstInstallation", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditTextControlView) login.findViewById(R.id.user_text_etcv)).setText(phone);
        ((EditTextControlView) login.findViewById(R.id.pas_text_etcv)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return next(FragmentTabsPager.class);
    }

    /** Taps the home tile named; returns the intent the program starts. */
    public static Intent tapTile(GridView grid, String name, Class<?> expected) throws Exception {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((SiApp) grid.getAdapter().getItem(i)).getAppName())) {
                grid.performItemClick(null, i, i);
                return next(expected);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** The next activity that the program starts, checked to be of the class expected. */
    public static Intent next(Class<?> expected) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        TestHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0] == null ? null : started[0].getComponent().getClassName());
        return started[0];
    }

    /** The logged-in user's app of that name as the app sync stored it (what home and the menus read), or null. */
    public static SiApp storedApp(String name) {
        String user = BaseSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).getString("LOG_USER_ID", "");
        for (SiApp a : new DatabaseOperationsSI().selectSiApp(user)) {
            if (name.equals(a.getAppName())) {
                return a;
            }
        }
        return null;
    }
}
