/*
 * Drives the news screens end to end under Robolectric, against a local server started for each
 * test. Each test logs in through the login screen, taps a home grid tile, then builds
 * NewsFragmentTabsPager from the intent the app recorded. The helpers find a channel's XListView
 * by the fragment argument "type", count its rows through the wrapped adapter, read the header
 * text, tap the footer to load more, fake a pull gesture and open a row's article. Robolectric
 * launches no activity by itself, so each screen step takes the next started intent and builds
 * that activity from it, in the order the app started them.
 */
package cn.mellerex.wepi.mclient.controller.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.banner.BannerWebViewActivity;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.XListView;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import standin.server.StandInServer;

/** News: 资讯 and 企业新闻 from their home tiles, paged through the stand-in's items, an article opened. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and tearDown stops it, so state on the server does not
        // carry into the next test.
        server = TestHost.startServer();
        // With this flag left at its default, the start flow goes to the guide screen, as
        // StartActivityTest shows, so it is cleared here.
        BaseSharedPreferences.getInstance(app).setBoolean("firstInstallation", false);
        // This static field outlives a single test in the shared class loader, so it is reset here
        // as if the app ran in a new process.
        LoginBaseActivity.loginProcessIn = false;
    }

    @After
    public void tearDown() {
        TestHost.stop(server);
    }

    /** Logs in as 13800000003 (星河科技), opens home and taps the tile named tile. */
    private NewsFragmentTabsPager openFromHome(String tile) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditTextControlView) login.findViewById(R.id.user_text_etcv)).setText("13800000003");
        ((EditTextControlView) login.findViewById(R.id.pas_text_etcv)).setText("654321");
        // The click sends the credentials to the server, and the app then starts
        // FragmentTabsPager, which next() waits for.
        login.findViewById(R.id.loginButton).performClick();
        FragmentTabsPager home = Robolectric.buildActivity(FragmentTabsPager.class, next(FragmentTabsPager.class)).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.my_GridView);
        // Tiles arrive asynchronously, so this waits for more than one tile in the adapter before
        // it scans them.
        TestHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Tiles are matched on their app name; if none matches, no activity starts and next()
            // below fails its class assertion.
            if (tile.equals(((SiApp) grid.getAdapter().getItem(i)).getAppName())) {
                grid.performItemClick(grid, i, 0);
            }
        }
        return Robolectric.buildActivity(NewsFragmentTabsPager.class, next(NewsFragmentTabsPager.class)).setup().get();
    }

    private Intent next(Class<?> screen) throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent as it returns it, so intents for other
        // classes are dropped, and polling stops only at one whose component is screen.
        TestHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        // If waitFor gives up, next[0] holds the last poll's result, possibly null, and this
        // assertion reports the class actually seen.
        assertEquals(screen.getName(), next[0] == null ? null : next[0].getComponent().getClassName());
        return next[0];
    }

    /** The news list of the channel (tab) with that id. */
    private XListView list(NewsFragmentTabsPager pager, String channel) throws Exception {
        // A one-element array lets the lambda pass the found list out, because locals captured by
        // a lambda must be effectively final.
        final XListView[] list = new XListView[1];
        TestHost.waitFor(() -> {
            for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
                // Fragments whose view is not created yet are skipped, and the channel id is
                // matched against the "type" argument each fragment carries.
                if (f.getView() != null && channel.equals(f.getArguments().getString("type"))) {
                    list[0] = (XListView) f.getView().findViewById(R.id.list);
                }
            }
            return list[0] != null;
        });
        return list[0];
    }

    private static int rows(XListView list) {
        // Counts only the data adapter's items, leaving out the header and footer views that
        // HeaderViewListAdapter wraps around it.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String header(XListView list) {
        TextView big = (TextView) list.findViewById(R.id.head_text);
        TextView plain = (TextView) list.findViewById(R.id.head_text1);
        // Prefers head_text when it is visible and not empty, and otherwise falls back to
        // head_text1.
        return big.getVisibility() == View.VISIBLE && big.getText().length() > 0 ? big.getText().toString() : plain.getText().toString();
    }

    /**
     * Clicks the parent of the footer's content view, which is how these tests ask the list for
     * its next page.
     */
    private static void loadMore(XListView list) {
        ((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
    }

    /** A finger drags the list down from its top and lets go. */
    private static void pull(XListView list) {
        // All three events share the down time t, and the finger moves from y 10 to y 500 within
        // 100 ms before lifting.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 500, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 500, 0));
    }

    private String openArticle(XListView list, int row) throws Exception {
        // row indexes the data rows, and adding the header count turns it into a list position;
        // with one header, row 10 becomes position 11.
        list.performItemClick(list, row + list.getHeaderViewsCount(), 0);
        Intent intent = next(BannerWebViewActivity.class);
        BannerWebViewActivity web = Robolectric.buildActivity(BannerWebViewActivity.class, intent).setup().get();
        // Robolectric's WebView only records the URL it is given, so the page text is fetched here
        // from that URL.
        String url = shadowOf((WebView) web.findViewById(R.id.banner_webview)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8); // what the web view shows
        }
    }

    @Test
    public void newsChannelsPageThroughTheItemsAndOpenAnArticle() throws Exception {
        NewsFragmentTabsPager pager = openFromHome("资讯");
        LinearLayout tabs = (LinearLayout) pager.findViewById(R.id.news_tab_widget);
        assertEquals("要闻", ((TextView) tabs.getChildAt(0).findViewById(R.id.title)).getText().toString());
        XListView list = list(pager, "1");
        // The first page arrives asynchronously, so this waits until all nine data rows are
        // present.
        TestHost.waitFor(() -> rows(list) == 9);
        assertEquals(9, rows(list)); // 10 of the 12 items: the first one heads the list
        assertEquals("要闻第1条", header(list));

        // The second page brings the last 2 of the 12 items, which makes 11 rows.
        loadMore(list);
        TestHost.waitFor(() -> rows(list) == 11);
        assertEquals(11, rows(list));
        // Row 10 is the last data row, and with the first item in the header, rows 0 to 10 hold
        // items 2 to 12.
        assertTrue(openArticle(list, 10).contains("要闻第12条的正文。"));
    }

    @Test
    public void companyNewsChannelsPageThroughTheArticlesAndOpenOne() throws Exception {
        NewsFragmentTabsPager pager = openFromHome("企业新闻");
        LinearLayout tabs = (LinearLayout) pager.findViewById(R.id.news_tab_widget);
        // The company channels come from the server, so this waits until both tabs exist.
        TestHost.waitFor(() -> tabs.getChildCount() == 2);
        assertEquals("公司动态", ((TextView) tabs.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("entNews", pager.getModelName());
        XListView list = list(pager, "11");
        TestHost.waitFor(() -> rows(list) == 9);
        assertEquals("公司动态12", header(list)); // newest first

        loadMore(list);
        TestHost.waitFor(() -> rows(list) == 11);
        assertEquals(11, rows(list));
        pull(list); // refresh: the first page again
        TestHost.waitFor(() -> rows(list) == 9);
        assertEquals(9, rows(list));
        // After the refresh, the header again holds 公司动态12, so row 0 is the next-newest item,
        // 公司动态11.
        String page = openArticle(list, 0);
        assertTrue(page, page.contains("公司动态11的正文。"));
    }
}
