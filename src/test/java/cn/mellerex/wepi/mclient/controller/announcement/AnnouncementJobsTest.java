/*
 * Drives the announcement screens end to end under Robolectric, against a server started for each
 * test. A member logs in, sees the 公告 tile's unread badge, opens the list and a detail page, and
 * sees the badge drop on return. A manager publishes through the publish and review screens. Three
 * edge cases cover a short first page, an empty title or content, and a stale manager flag. Each
 * test logs in through home(), which waits for home's start-up requests to settle. Screens the app
 * starts are taken from the shadow application's queue by next() and then built by hand, since
 * Robolectric launches none itself.
 */
package cn.mellerex.wepi.mclient.controller.announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.XListView;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import standin.server.StandInServer;

/** Announcements: read from the home tile (unread count drops), and a manager publishes one. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementJobsTest {

    /**
     * This test's Robolectric application: its shadow records the activities the app starts, and
     * its preferences are the ones the app reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Must run before any screen reads NetConfig: it points the app's server addresses at this
        // run's server and clears state that earlier tests left in static fields.
        server = TestHost.startServer();
        BaseSharedPreferences.getInstance(app).setBoolean("firstInstallation", false);
        // Cleared again after startServer, so the login click in home() starts a login rather than
        // finding one under way.
        LoginBaseActivity.loginProcessIn = false;
    }

    @After
    public void tearDown() {
        // Settles the background tasks before the server stops, so answers to this test's requests
        // are handled in this test and never reach the next one.
        TestHost.stop(server);
    }

    /** Logs in on the login screen and opens home. */
    private ActivityController<FragmentTabsPager> home(String phone, String password) throws Exception {
        // setup() runs create, start and resume, so the fields filled below exist.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditTextControlView) login.findViewById(R.id.user_text_etcv)).setText(phone);
        ((EditTextControlView) login.findViewById(R.id.pas_text_etcv)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // Home is built from the very intent the app started, keeping its extras.
        ActivityController<FragmentTabsPager> home = Robolectric.buildActivity(FragmentTabsPager.class, next(FragmentTabsPager.class)).setup();
        // Returns only after the tasks home started on create have ended and their posted results
        // are handled.
        TestHost.settle(); // home's start-up answered (its latest announcement tells an open list to reload)
        return home;
    }

    /**
     * Unlike LoginToHome.next, the wait keeps popping started intents until one of the wanted
     * class appears, and any other is dropped. After 15 s the last one popped, null or another
     * class, fails the assertion below.
     */
    private Intent next(Class<?> screen) throws Exception {
        final Intent[] next = new Intent[1];
        TestHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        assertEquals(screen.getName(), next[0] == null ? null : next[0].getComponent().getClassName());
        return next[0];
    }

    /** The home tile named name, its position in the grid. */
    private int tile(GridView grid, String name) throws Exception {
        // Waits for at least two tiles before searching. A name still absent after that ends in
        // the "no tile" error.
        TestHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((SiApp) grid.getAdapter().getItem(i)).getAppName())) {
                return i;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /**
     * Reads the count from a row view that the adapter makes afresh, so it follows the adapter's
     * current data. A hidden count view reads as the empty string.
     */
    private String badge(GridView grid, int position) {
        TextView count = (TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /**
     * Fetches the page outside the app, because a Robolectric web view loads nothing. An error
     * status makes getInputStream throw, which fails the test.
     */
    private static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void memberReadsAnAnnouncementFromHomeAndTheUnreadCountDrops() throws Exception {
        ActivityController<FragmentTabsPager> home = home("13800000003", "654321");
        GridView grid = (GridView) home.get().findViewById(R.id.my_GridView);
        int tile = tile(grid, "公告");
        // The badge is filled from an answer after start-up, so the test waits for the "2" the
        // server's data gives this member.
        TestHost.waitFor(() -> "2".equals(badge(grid, tile)));
        assertEquals("2", badge(grid, tile));

        grid.performItemClick(grid, tile, 0);
        // Home is paused and stopped as the system does when the list covers it. This is what lets
        // restart().resume() below take the path that shows the new count.
        home.pause().stop();
        AnnouncementActivity list = Robolectric.buildActivity(AnnouncementActivity.class, next(AnnouncementActivity.class)).setup().get();
        XListView rows = (XListView) list.findViewById(R.id.listview);
        // The count once the first page is in. The 2 is its announcements, as 3 + 2 after a
        // publish shows, and position 1 holds the newest.
        TestHost.waitFor(() -> rows.getAdapter().getCount() == 2 + 2);
        ListAdapter adapter = rows.getAdapter();
        assertEquals("年度总结会安排", ((TextView) adapter.getView(1, null, rows).findViewById(R.id.tv_annoulist_title)).getText().toString());
        assertEquals(View.VISIBLE, adapter.getView(1, null, rows).findViewById(R.id.txt_new).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.ll_manager_tigs).getVisibility()); // not a manager: no 新建

        // Opens the newest announcement, the one just checked as unread.
        rows.performItemClick(rows, 1, 0);
        AnnouncementDetailsWebsite detail = Robolectric.buildActivity(AnnouncementDetailsWebsite.class,
                next(AnnouncementDetailsWebsite.class)).setup().get();
        String url = shadowOf((WebView) detail.findViewById(R.id.companynew_web)).getLastLoadedUrl();
        // The address ends with a t parameter whose value varies, so only the part up to it is
        // compared. It includes the announcement's id and this member's user id.
        assertTrue(url, url.startsWith(server.url() + "/WePi/entAnnouncement/mobile/view?id=5002&userId=100003&t="));
        assertTrue(fetch(url).contains("1月20日下午两点在三楼会议室召开年度总结会")); // the web view loads the page

        home.restart().resume();
        // Reading one announcement drops the badge from 2 to 1.
        TestHost.waitFor(() -> "1".equals(badge(grid, tile)));
        assertEquals("1", badge(grid, tile));
    }

    @Test
    public void managerPublishesAndTheAnnouncementHeadsTheList() throws Exception {
        // The manager logs in. Home's controller is not needed further; the login session is what
        // matters.
        home("13800000001", "123456");
        // The list is built directly, with no intent, rather than from the tile.
        AnnouncementActivity list = Robolectric.buildActivity(AnnouncementActivity.class).setup().get();
        XListView rows = (XListView) list.findViewById(R.id.listview);
        TestHost.waitFor(() -> rows.getAdapter().getCount() == 2 + 2);

        list.findViewById(R.id.right_ab_btn).performClick(); // 新建
        AnnouncementPublishActivity publish = Robolectric.buildActivity(AnnouncementPublishActivity.class,
                next(AnnouncementPublishActivity.class)).setup().get();
        ((EditTextControlView) publish.findViewById(R.id.notice_title_et)).setText("消防演练");
        ((EditTextControlView) publish.findViewById(R.id.notice_content_et)).setText("周五上午十点全员参加消防演练。");
        publish.findViewById(R.id.right_ab_btn).performClick(); // 预览
        AnnouncementReviewActivity review = Robolectric.buildActivity(AnnouncementReviewActivity.class,
                next(AnnouncementReviewActivity.class)).setup().get();
        // The review shows the logged-in manager's name from the server data.
        assertEquals("张伟", ((TextView) review.findViewById(R.id.tv_notice_review_person)).getText().toString());
        review.findViewById(R.id.right_ab_btn).performClick(); // 确认发布
        // The review screen finishes itself once the submit is answered with success.
        TestHost.waitFor(review::isFinishing);
        assertEquals(app.getString(R.string.common_submit_success), ShadowToast.getTextOfLatestToast());

        // The list, still alive under the finished screens, reloads. The new announcement sits at
        // position 1, ahead of the two already there.
        TestHost.waitFor(() -> rows.getAdapter().getCount() == 3 + 2);
        TextView first = (TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_annoulist_title);
        assertEquals("消防演练", first.getText().toString());
        // The server keeps the keys of the requests it received, and the publish's key must be
        // among them.
        assertTrue(server.received().contains("S2011/2011/7"));
    }

    @Test
    public void aShortPageEndsLoadingMore() throws Exception {
        home("13800000001", "123456");
        AnnouncementActivity list = Robolectric.buildActivity(AnnouncementActivity.class).setup().get();
        XListView rows = (XListView) list.findViewById(R.id.listview);
        TestHost.waitFor(() -> rows.getAdapter().getCount() == 2 + 2);
        // The number of requests before the footer tap, compared after it.
        int asked = server.received().size();
        ((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
        // With 2 rows on a page of 20, the footer tap toasts "no more" at once.
        assertEquals(app.getString(R.string.xlistview_footer_hint_nomore), ShadowToast.getTextOfLatestToast());
        assertEquals(asked, server.received().size()); // 2 of 20: no second page asked
    }

    @Test
    public void publishRefusesAnEmptyTitleOrContent() throws Exception {
        home("13800000001", "123456");
        AnnouncementPublishActivity publish = Robolectric.buildActivity(AnnouncementPublishActivity.class).setup().get();
        ((EditTextControlView) publish.findViewById(R.id.notice_content_et)).setText("内容");
        // Content set but title empty: the title warning comes first and nothing is submitted.
        publish.findViewById(R.id.right_ab_btn).performClick();
        assertEquals(app.getString(R.string.announce_title_warn), ShadowToast.getTextOfLatestToast());

        ((EditTextControlView) publish.findViewById(R.id.notice_title_et)).setText("标题");
        ((EditTextControlView) publish.findViewById(R.id.notice_content_et)).setText("   ");
        // A content of spaces only is refused like an empty one.
        publish.findViewById(R.id.right_ab_btn).performClick();
        assertEquals(app.getString(R.string.announce_content_warn), ShadowToast.getTextOfLatestToast());
        // The queue may still hold an earlier start, or nothing. Only a started review screen
        // fails the test.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(started == null || !started.getComponent().getClassName().equals(AnnouncementReviewActivity.class.getName()));
    }

    @Test
    public void aMemberWhoIsNoLongerManagerCannotPublish() throws Exception {
        home("13800000003", "654321");
        // Set after login, so the local flag says manager while the server's data does not.
        BaseSharedPreferences.getInstance(app).setString("IS_COMPANY_MANAGER", "Y"); // a stale manager flag
        // The review screen is built with the two extras it reads: title and content.
        Intent intent = new Intent(app, AnnouncementReviewActivity.class).putExtra("notice_title", "标题").putExtra("notice_content", "内容");
        AnnouncementReviewActivity review = Robolectric.buildActivity(AnnouncementReviewActivity.class, intent).setup().get();
        review.findViewById(R.id.right_ab_btn).performClick();
        TestHost.waitFor(() -> app.getString(R.string.common_submit_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.common_submit_fail), ShadowToast.getTextOfLatestToast());
        // After the refusal the review stays open, so the person can go back.
        assertTrue(!review.isFinishing());
    }
}
