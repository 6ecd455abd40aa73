package cn.mellerex.wepi.mclient.controller.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;

/** The way to the task screens in tests: log in through the login screen, then a home tile. */
public final class TaskHome {

    /**
     * Static helpers only; never instantiated.
     */
    private TaskHome() {
    }

    /** Logs in (one-company user) and returns the home screen. */
    public static FragmentTabsPager login(String phone, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the guide as seen so the flow goes straight to login.
        BaseSharedPreferences.getInstance(app).setBoolean("firstInstallation", false);
        LoginBaseActivity.loginProcessIn = false; // a new process
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditTextControlView) login.findViewById(R.id.user_text_etcv)).setText(phone);
        ((EditTextControlView) login.findViewById(R.id.pas_text_etcv)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // The login click must start the home screen next, or next fails.
        Intent home = next(FragmentTabsPager.class);
        return Robolectric.buildActivity(FragmentTabsPager.class, home).setup().get();
    }

    /** Taps the home grid's tile of the app type and returns the screen it starts. */
    public static <T extends Activity> T openTile(Activity home, int appType, Class<T> screen) throws Exception {
        final GridView grid = (GridView) home.findViewById(R.id.my_GridView);
        // A one-element array because the lambda cannot assign a local; -1 means no tile found
        // yet.
        final int[] at = { -1 };
        TestHost.waitFor(() -> {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // Stops at the first tile of that type.
                if (((SiApp) grid.getAdapter().getItem(i)).getAppType() == appType) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The position is passed as the row id as well.
        grid.performItemClick(null, at[0], at[0]);
        return Robolectric.buildActivity(screen, next(screen)).setup().get();
    }

    /** The next activity the program starts, which must be of the given class. */
    public static Intent next(Class<?> screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = new Intent[1];
        // Polls until the app starts an activity; the intent is taken off Robolectric's queue, so
        // each one is returned only once.
        TestHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        // Fails on any other class, so started screens have to be consumed in the order the app
        // starts them.
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }
}
