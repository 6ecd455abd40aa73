/*
 * Tests the 小派+ screens after logging in through LoginToHome. The home tile opens WepisActivity,
 * whose entries start WepiShowActivity with a type extra, or BannerWebViewActivity with a web URL.
 * The home screen's tab loads ticket entries and opens the same show screen. title reads a row's
 * tv_title from the ListView that each container holds as its first child.
 */
package cn.mellerex.wepi.mclient.controller.wepis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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
import cn.mellerex.wepi.mclient.constant.NetConfig;
import cn.mellerex.wepi.mclient.controller.LoginToHome;
import standin.server.StandInServer;

/** 小派+: the home tile and the tab, the reward and ticket activities, invite friends and 享品购. */
@RunWith(RobolectricTestRunner.class)
public class WepisJobsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        TestHost.stop(server);
    }

    private static String title(ViewGroup list, int row) {
        // The row is built through that ListView's adapter, so its text can be read without laying
        // the list out.
        return ((TextView) ((ListView) list.getChildAt(0)).getAdapter().getView(row, null, list).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void tileOpensRewardsUnderwayAndHistoryAndThePages() throws Exception {
        GridView grid = LoginToHome.login("13800000001", "123456");
        Activity wepis = Robolectric.buildActivity(WepisActivity.class, LoginToHome.tapTile(grid, "小派+", WepisActivity.class)).setup().get();
        ViewGroup rewards = (ViewGroup) wepis.findViewById(R.id.ll_lhp_listview);
        // Reward entries load asynchronously, so this waits for the container to gain a child.
        TestHost.waitFor(() -> rewards.getChildCount() > 0);
        assertEquals(View.VISIBLE, wepis.findViewById(R.id.ll_wepis_pkq_div).getVisibility());
        assertEquals(View.GONE, wepis.findViewById(R.id.ll_wepis_xpg_div).getVisibility()); // 享品购 entries are another company's

        wepis.findViewById(R.id.ll_wepis_lhp).performClick();
        Intent intent = LoginToHome.next(WepiShowActivity.class);
        // The type extra tells WepiShowActivity which set of activities to show, here the reward
        // ones.
        assertEquals("activityRewards", intent.getStringExtra("type"));
        Activity show = Robolectric.buildActivity(WepiShowActivity.class, intent).setup().get();
        ViewGroup underway = (ViewGroup) show.findViewById(R.id.ll_underway);
        TestHost.waitFor(() -> underway.getChildCount() > 0);
        assertEquals("春季旅行派", title(underway, 0));
        assertEquals("冬季温泉行", title((ViewGroup) show.findViewById(R.id.ll_history), 0));
        ListView list = (ListView) underway.getChildAt(0);
        list.performItemClick(null, 0, 0);
        Intent page = LoginToHome.next(BannerWebViewActivity.class);
        // The page URL comes from the server's data, so it begins with server.url(), and the
        // user's phone number goes in a separate extra.
        assertEquals(server.url() + "/wepi/xiaopai/spring.html", page.getStringExtra("webUrl"));
        assertEquals("mobile=13800000001", page.getStringExtra("mobileParam"));

        wepis.findViewById(R.id.ll_wepis_xpg).performClick();
        // These two entries open fixed URLs from NetConfig rather than addresses from the server.
        assertEquals(NetConfig.WEPI_XPG_URL_NOESHORE_URL, LoginToHome.next(BannerWebViewActivity.class).getStringExtra("webUrl"));
        wepis.findViewById(R.id.ll_wepis_pfw).performClick();
        assertEquals(NetConfig.WEPI_PFW_URL_NOESHORE_URL, LoginToHome.next(BannerWebViewActivity.class).getStringExtra("webUrl"));
    }

    @Test
    public void tabLoadsTheTicketsAndATicketWithoutPageOpensNothing() throws Exception {
        GridView grid = LoginToHome.login("13800000001", "123456");
        ViewGroup tabs = (ViewGroup) grid.getRootView().findViewById(R.id.tabs_bar);
        tabs.getChildAt(3).performClick(); // 小派+
        ViewGroup tickets = (ViewGroup) grid.getRootView().findViewById(R.id.ll_pkq_listview);
        TestHost.waitFor(() -> tickets.getChildCount() > 0);
        // The tickets came from a request whose text contains this path, as the server recorded.
        assertTrue(server.received().contains("S2011/2011/20"));

        grid.getRootView().findViewById(R.id.ll_wepis_pkq).performClick();
        Activity show = Robolectric.buildActivity(WepiShowActivity.class, LoginToHome.next(WepiShowActivity.class)).setup().get();
        ViewGroup underway = (ViewGroup) show.findViewById(R.id.ll_underway);
        TestHost.waitFor(() -> underway.getChildCount() > 0);
        assertEquals("电影票根抽奖", title(underway, 0));
        assertEquals(0, ((ViewGroup) show.findViewById(R.id.ll_history)).getChildCount()); // no ended ticket activity
        ((ListView) underway.getChildAt(0)).performItemClick(null, 0, 0);
        // The condition never holds, so waitFor runs to its limit of 300 and any activity start
        // has time to happen before the check below.
        TestHost.waitFor(() -> false, 300);
        // A ticket activity without a page starts no activity when its row is tapped.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
