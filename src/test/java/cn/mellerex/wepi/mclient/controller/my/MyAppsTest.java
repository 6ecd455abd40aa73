package cn.mellerex.wepi.mclient.controller.my;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.announcement.AnnouncementActivity;
import cn.mellerex.wepi.mclient.controller.timetracking.TimeTrackingActivity;

/** 我的应用: no ordered apps yet; the basic apps open what the home grid opens. */
public class MyAppsTest extends MineTestBase {

    @Test
    public void basicAppsOpenTheirModules() throws Exception {
        MyAppsActivity apps = open(mineTab("13800000001", "123456"), R.id.mine_apps_layout, MyAppsActivity.class);
        assertEquals(View.VISIBLE, apps.findViewById(R.id.not_data_layout).getVisibility()); // 订阅: none ordered

        apps.findViewById(R.id.myapps_basic).performClick();
        ListView list = (ListView) apps.findViewById(R.id.myapps_list_order);
        TestHost.waitFor(() -> list.getAdapter().getCount() > 0);
        row(list, "公告").findViewById(R.id.myapps_item_basic_btn_ok).performClick();
        next(AnnouncementActivity.class);
        row(list, "日程").findViewById(R.id.myapps_item_basic_btn_ok).performClick();
        next(TimeTrackingActivity.class);
    }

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
