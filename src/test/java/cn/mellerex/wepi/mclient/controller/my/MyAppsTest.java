/*
 * Tests for the 我的应用 screen, opened from the 我的 tab after logging in. One test checks that the
 * subscribed list is empty and that the basic apps start the announcement and schedule screens.
 * The other follows the payment app into the wallet and checks the web page address it starts
 * with. The row helper finds list rows by their title text rather than by position.
 */
package cn.mellerex.wepi.mclient.controller.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.banner.BannerWebViewActivity;
import cn.mellerex.wepi.mclient.controller.announcement.AnnouncementActivity;
import cn.mellerex.wepi.mclient.controller.timetracking.TimeTrackingActivity;

/** 我的应用: no ordered apps yet; the basic apps open what the home grid opens (缴费: the wallet). */
public class MyAppsTest extends MineTestBase {

    @Test
    public void basicAppsOpenTheirModules() throws Exception {
        MyAppsActivity apps = open(mineTab("13800000001", "123456"), R.id.mine_apps_layout, MyAppsActivity.class);
        assertEquals(View.VISIBLE, apps.findViewById(R.id.not_data_layout).getVisibility()); // 订阅: none ordered

        // Switches to the basic apps list, which loads after the tap, hence the wait for rows.
        apps.findViewById(R.id.myapps_basic).performClick();
        ListView list = (ListView) apps.findViewById(R.id.myapps_list_order);
        TestHost.waitFor(() -> list.getAdapter().getCount() > 0);
        row(list, "公告").findViewById(R.id.myapps_item_basic_btn_ok).performClick();
        next(AnnouncementActivity.class);
        row(list, "日程").findViewById(R.id.myapps_item_basic_btn_ok).performClick();
        next(TimeTrackingActivity.class);
    }

    @Test
    public void theWalletFromMyAppsOpensThePaymentPageOfTheUser() throws Exception {
        MyAppsActivity apps = open(mineTab("13800000001", "123456"), R.id.mine_apps_layout, MyAppsActivity.class);
        apps.findViewById(R.id.myapps_basic).performClick();
        ListView list = (ListView) apps.findViewById(R.id.myapps_list_order);
        TestHost.waitFor(() -> list.getAdapter().getCount() > 0);
        row(list, "缴费").findViewById(R.id.myapps_item_basic_btn_ok).performClick();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, next(WalletActivity.class)).setup().get();
        ListView items = (ListView) wallet.findViewById(R.id.listview_wallet);
        // The position after the headers is the first wallet item.
        items.performItemClick(null, items.getHeaderViewsCount(), 0);
        Intent page = next(BannerWebViewActivity.class); // not opened: the page's address is a fixed one
        // The address carries the logged-in user's id and company id.
        assertTrue(page.getStringExtra("webUrl").contains("userId=100001&companyId=c1001"));
    }

    /**
     * Builds each row with getView and compares its title. A missing title fails with the name
     * instead of a position error.
     */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.myapps_item_basic_tv_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no app " + title);
    }
}
