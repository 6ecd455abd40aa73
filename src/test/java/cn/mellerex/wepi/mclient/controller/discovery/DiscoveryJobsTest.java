/*
 * Robolectric tests that log in through the login screen and open the discovery tab against a
 * server that each test starts and stops. They check the two app rows and one category list, the
 * app search and its empty state, and the scroll states a row reports when a running fling is
 * caught by a new touch. Screens started by clicks are built from the intent Robolectric recorded,
 * and asynchronous results are awaited with TestHost.waitFor before the assertions read them.
 */
package cn.mellerex.wepi.mclient.controller.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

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
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.hlv.widget.AbsHListView;
import cn.mellerex.wepi.mclient.controller.common.view.hlv.widget.HListView;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.model.vo.PromoteSiAppModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import standin.server.StandInServer;

/** The 发现 tab: rows and categories from the server, and the app search. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        // Stored before any activity is built, so every screen in the test reads firstInstallation
        // as false.
        BaseSharedPreferences.getInstance(app).setBoolean("firstInstallation", false);
    }

    @After
    public void tearDown() {
        TestHost.stop(server);
    }

    /** Logs in as 张伟 and shows the 发现 tab. */
    private FragmentTabsPager discovery() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditTextControlView) login.findViewById(R.id.user_text_etcv)).setText("13800000001");
        ((EditTextControlView) login.findViewById(R.id.pas_text_etcv)).setText("123456");
        login.findViewById(R.id.loginButton).performClick();
        // Home is built from the intent the login click started, so it carries whatever extras
        // that intent holds.
        FragmentTabsPager home = Robolectric.buildActivity(FragmentTabsPager.class, next(FragmentTabsPager.class))
                .setup().get();
        home.findViewById(R.id.tab_discovery_btn).performClick();
        return home;
    }

    /**
     * Waits until Robolectric records a started activity, then asserts it is the expected class.
     * Each recorded intent is consumed, so each call takes the next one. If none was recorded, the
     * assertion fails against null instead of throwing a NullPointerException.
     */
    private Intent next(Class<?> expected) throws Exception {
        final Intent[] started = new Intent[1];
        TestHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0] == null ? null : started[0].getComponent().getClassName());
        return started[0];
    }

    private static List<String> names(AdapterView<?> list) {
        return names(list == null ? null : list.getAdapter());
    }

    /**
     * Reads each item as PromoteSiAppModel and collects its app name. A null list or adapter gives
     * an empty list, which the waits treat as not loaded yet.
     */
    private static List<String> names(Adapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((PromoteSiAppModel) adapter.getItem(i)).getAppName());
        }
        return names;
    }

    /**
     * Each row holds its HListView under the same id, so the lookup first finds the row by its own
     * id and then the list inside it.
     */
    private static Adapter row(Activity home, int rowId) {
        return ((HListView) home.findViewById(rowId).findViewById(R.id.common_app_row_hlv)).getAdapter();
    }

    @Test
    public void discoveryShowsTheServersRowsAndACategoryListsItsApps() throws Exception {
        FragmentTabsPager home = discovery();
        // Waits until the popular row has items, so the comparisons below run on loaded data.
        TestHost.waitFor(() -> !names(row(home, R.id.discovery_popular)).isEmpty());
        // 热门排行 by downloads; 免费应用 only the free apps
        assertEquals(Arrays.asList("外勤日报", "客户拜访", "轻松阅读"), names(row(home, R.id.discovery_popular)));
        assertEquals(Arrays.asList("外勤日报", "随手记账"), names(row(home, R.id.discovery_free)));
        // Also requires the server's request log to include this exact entry.
        assertTrue(server.received().contains("S2013/2013/7"));

        home.findViewById(R.id.discovery_category_enterprise).performClick();
        CategoryListActivity category = Robolectric.buildActivity(CategoryListActivity.class,
                next(CategoryListActivity.class)).setup().get();
        // The category screen's list is found by walking the window's views and taking the first
        // AdapterView.
        TestHost.waitFor(() -> !names(findList(category.getWindow().getDecorView())).isEmpty());
        AdapterView<?> list = findList(category.getWindow().getDecorView());
        // 商务办公: the enterprise catalogs only
        assertEquals(Arrays.asList("外勤日报", "客户拜访"), names(list));
    }

    @Test
    public void searchFindsAppsByNameAndShowsTheEmptyViewWhenNoneMatch() throws Exception {
        FragmentTabsPager home = discovery();
        home.findViewById(R.id.discovery_search_keyword).performClick();
        AppSearchActivity search = Robolectric.buildActivity(AppSearchActivity.class, next(AppSearchActivity.class))
                .setup().get();
        EditText keyword = (EditText) search.findViewById(R.id.search_input);
        AdapterView<?> results = (AdapterView<?>) search.findViewById(R.id.discovery_app_search_list);

        // Setting the text alone must start the search, since nothing is submitted.
        keyword.setText("记账");
        TestHost.waitFor(() -> !names(results).isEmpty());
        assertEquals(Arrays.asList("随手记账"), names(results));

        keyword.setText("天气");
        View empty = search.findViewById(R.id.empty_result_view);
        TextView hint = (TextView) search.findViewById(R.id.empty_result_hint);
        // Waits for both the empty view and its hint, then checks that the results list is hidden.
        TestHost.waitFor(() -> empty.getVisibility() == View.VISIBLE
                && hint.getText().toString().equals(search.getString(R.string.common_search_result_empty)));
        assertEquals(search.getString(R.string.common_search_result_empty), hint.getText().toString());
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void aRowCaughtInItsFlingIsDraggedAndTheFlingReportsNoStopMidDrag() throws Exception {
        FragmentTabsPager home = discovery();
        TestHost.waitFor(() -> !names(row(home, R.id.discovery_popular)).isEmpty());
        HListView apps = (HListView) home.findViewById(R.id.discovery_popular).findViewById(R.id.common_app_row_hlv);
        List<Integer> states = new ArrayList<Integer>();
        apps.setOnScrollListener(new AbsHListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsHListView view, int scrollState) {
                states.add(scrollState);
            }

            @Override
            public void onScroll(AbsHListView view, int first, int visible, int total) {
            }
        });
        // Every event shares the first down time t. The five samples, 10 ms apart, move from 200
        // to 80 in 30 px steps, about 3000 px/s to the left. The first sample is a down, the last
        // an up, and the rest are moves.
        long t = SystemClock.uptimeMillis();
        float[] fling = { 200, 170, 140, 110, 80 };
        for (int i = 0; i < fling.length; i++) {
            touch(apps, t, i == 0 ? MotionEvent.ACTION_DOWN : i == fling.length - 1 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE, t + 10 * i, fling[i]);
        }
        // A new down 20 ms after the up, while the fling is still running, must switch straight to
        // dragging through onInterceptTouchEvent.
        touch(apps, t + 60, MotionEvent.ACTION_DOWN, t + 60, 80); // the fling is caught and dragged on
        touch(apps, t + 60, MotionEvent.ACTION_MOVE, t + 70, 120);
        // Running the main looper's queued work gives any fling frame still posted a chance to
        // run. The expected list then has no idle state, so none may be reported between the fling
        // and the new drag.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(AbsHListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
                AbsHListView.OnScrollListener.SCROLL_STATE_FLING, AbsHListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL),
                states);
    }

    /**
     * Builds an event at mid-height and dispatches it through the normal path, so interception
     * runs as for a real touch. The event is recycled afterwards.
     */
    private static void touch(View view, long downTime, int action, long time, float x) {
        MotionEvent ev = MotionEvent.obtain(downTime, time, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /**
     * Depth-first search that returns the first AdapterView, or null when there is none.
     */
    private static AdapterView<?> findList(View v) {
        if (v instanceof AdapterView) {
            return (AdapterView<?>) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                AdapterView<?> found = findList(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
