/*
 * Runs the shortcut flow under Robolectric against a StandInServer. The test logs in, runs the
 * user-info sync so the app list is stored, and checks the built-in shortcut. It then adds an app
 * function through SIMenuActivity and confirms it was persisted through DatabaseOperationsSI.
 * Finally it rebuilds the shortcut screen and taps icons to check the intents each one launches.
 * setUp starts a fresh server for every test and tearDown stops it. next reads started activities
 * from the shadow application one at a time, so each launch must be read before the following one
 * is expected.
 */
package cn.mellerex.wepi.mclient.controller.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.LoginToHome;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.controller.timetracking.MemoNewActivity;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.dao.greendao.SubSiApp;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.platform.service.SIMessageService;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.si.activity.SiMainActivity;
import standin.server.StandInServer;

/** Shortcuts: an SI app's functions picked in SIMenuActivity, then opened from 快捷方式. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutJobsTest {

    /**
     * Robolectric's application; its shadow records every activity start, which next reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        // The flag is cleared before any activity is built, so every test starts from a state
        // where first installation is already done.
        BaseSharedPreferences.getInstance(app).setBoolean("firstInstallation", false);
    }

    @After
    public void tearDown() {
        TestHost.stop(server);
    }

    /**
     * Polls until an activity start is recorded, then asserts its component class and returns the
     * intent. getNextStartedActivity removes the intent it returns, so calls see launches strictly
     * in order.
     */
    private Intent next(Class<?> expected) throws Exception {
        // A one-element array lets the lambda store the intent, because lambdas can only capture
        // effectively final locals.
        final Intent[] started = new Intent[1];
        TestHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // If the wait ends with nothing started, the null guard turns the failure into an
        // assertion on the class name instead of a NullPointerException.
        assertEquals(expected.getName(), started[0] == null ? null : started[0].getComponent().getClassName());
        return started[0];
    }

    /** 周洁 logs in and the host runs the app sync the home starts (her 外勤日报 comes in). */
    private void loginWithApps() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditTextControlView) login.findViewById(R.id.user_text_etcv)).setText("13800000005");
        ((EditTextControlView) login.findViewById(R.id.pas_text_etcv)).setText("zxcvbn");
        login.findViewById(R.id.loginButton).performClick();
        // The home screen is built from the intent the login click launched, so it receives
        // whatever login put in it.
        FragmentTabsPager home = Robolectric.buildActivity(FragmentTabsPager.class, next(FragmentTabsPager.class))
                .setup().get();
        // Robolectric only records service starts, so the sync is driven by building
        // SIMessageService and calling startCommand by hand.
        Intent sync = new Intent(app, SIMessageService.class).setAction("ACTION_USER_INFO");
        Robolectric.buildService(SIMessageService.class, sync).create().startCommand(0, 1);
        // Two waits in order: first for the request to reach the server, then for the app to be
        // stored locally, where the shortcut menu later finds it.
        TestHost.waitFor(() -> server.received().contains("S2001/2001/13"));
        TestHost.waitFor(() -> LoginToHome.storedApp("外勤日报") != null);
    }

    /**
     * Returns an empty list while no adapter is set, so callers can poll before loading finishes.
     * Every item must be a SubSiApp, or the cast throws.
     */
    private static List<String> names(AdapterView<?> list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((SubSiApp) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void aPickedFunctionShowsInShortcutsAndOpensTheAppAtIt() throws Exception {
        loginWithApps();
        ShortcutManagerActivity shortcuts = Robolectric.buildActivity(ShortcutManagerActivity.class).setup().get();
        AdapterView<?> list = (AdapterView<?>) shortcuts.findViewById(R.id.myGridView);
        // The grid loads asynchronously; before anything is picked it holds only the built-in memo
        // entry.
        TestHost.waitFor(() -> !names(list).isEmpty());
        assertEquals(Arrays.asList(shortcuts.getString(R.string.lable_title_memonew)), names(list));

        shortcuts.findViewById(R.id.add_shortcut).performClick();
        SIMenuActivity menu = Robolectric.buildActivity(SIMenuActivity.class, next(SIMenuActivity.class)).setup().get();
        AdapterView<?> apps = (AdapterView<?>) menu.findViewById(R.id.menuListView);
        // the first answer (推荐) handled: its functions in the grid, or the error view when none
        TestHost.waitFor(() -> ((AdapterView<?>) menu.findViewById(R.id.myGridView)).getAdapter() != null
                || menu.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        // at stays -1 when the app is missing, and the loop keeps the last match.
        int at = -1;
        for (int i = 0; apps.getAdapter() != null && i < apps.getAdapter().getCount(); i++) {
            if ("外勤日报".equals(((SiApp) apps.getAdapter().getItem(i)).getAppName())) {
                at = i;
            }
        }
        // The check rejects both cases: -1 when the app is missing, and 0 when it would sit in the
        // first slot.
        assertTrue(at > 0); // after 推荐
        apps.performItemClick(null, at, at);
        AdapterView<?> functions = (AdapterView<?>) menu.findViewById(R.id.myGridView);
        TestHost.waitFor(() -> names(functions).contains("写日报"));
        assertEquals(Arrays.asList("写日报", "日报列表"), names(functions));
        // getView builds a row for that position that is not taken from the screen. Clicking its
        // btn_add is what adds the function.
        View row = functions.getAdapter().getView(names(functions).indexOf("写日报"), null, functions);
        row.findViewById(R.id.btn_add).performClick();
        // stored as a shortcut: ShortcutManagerActivity reads it
        String user = BaseSharedPreferences.getInstance(app).getString("LOG_USER_ID", "");
        TestHost.waitFor(() -> new DatabaseOperationsSI().getAddFastShotcut(user, "1").stream()
                .anyMatch(f -> "写日报".equals(f.getName())));

        // A fresh instance reads the stored shortcuts again; the first instance would still show
        // its earlier list.
        shortcuts = Robolectric.buildActivity(ShortcutManagerActivity.class).setup().get();
        AdapterView<?> added = (AdapterView<?>) shortcuts.findViewById(R.id.myGridView);
        TestHost.waitFor(() -> names(added).contains("写日报"));
        // The built-in entry stays first and the picked function follows it.
        assertEquals(Arrays.asList(shortcuts.getString(R.string.lable_title_memonew), "写日报"), names(added));

        at = names(added).indexOf("写日报");
        added.getAdapter().getView(at, null, added).findViewById(R.id.iv_icon).performClick();
        // A function shortcut opens SiMainActivity flagged as a shortcut entry, with the app id
        // and the action of that function.
        Intent si = next(SiMainActivity.class);
        assertTrue(si.getBooleanExtra("IS_SIMAIN_SHORTCUT_ENTRY", false));
        assertEquals("S3100", si.getStringExtra("SIMAIN_APPID"));
        assertEquals("wepi://:S3100001", si.getStringExtra("SIMAIN_ACTION"));

        // Position 0 is the built-in memo entry, which opens MemoNewActivity directly instead of
        // going through SiMainActivity.
        added.getAdapter().getView(0, null, added).findViewById(R.id.iv_icon).performClick();
        next(MemoNewActivity.class);
    }
}
