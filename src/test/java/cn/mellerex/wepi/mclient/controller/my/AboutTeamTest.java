/*
 * Robolectric tests that drive the About screen, its notice badge, and the team screen's help and
 * feedback pages, starting from a mine tab signed in with a given account. Clicks start network
 * work whose results arrive later, so each test waits with TestHost.waitFor before asserting on
 * dialogs, badges or lists. The test server is used both as the data source and as a record:
 * `server.received()` shows which request paths were sent. The feedback test uses that record
 * before and after a valid submission, so a blank submission must leave no trace there.
 */
package cn.mellerex.wepi.mclient.controller.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.login.ClausePrivacyActivity;
import cn.mellerex.wepi.mclient.controller.notice.NoticeActivity;
import cn.mellerex.wepi.mclient.controller.wepiteam.WepiTeamActivity;
import cn.mellerex.wepi.mclient.model.db.WepiTeamModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;

/** 关于 (version, update check, policy), 微派团队 with help and feedback. */
public class AboutTeamTest extends MineTestBase {

    @Test
    public void aboutShowsTheVersionFindsTheServersNewerOneAndOpensThePolicy() throws Exception {
        AboutActivity about = open(mineTab("13800000001", "123456"), R.id.mine_about_layout, AboutActivity.class);
        assertTrue(text(about, R.id.tv_about_ver).contains("1.0"));

        // The version check answers asynchronously, so the dialog is only read after waitFor sees
        // one exist; reading it straight away could return null.
        about.findViewById(R.id.check_version_layout).performClick();
        TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The title carries the server's newer version, while the label checked above carries the
        // installed one containing "1.0".
        assertEquals("发现新版本 v1.1", shadowOf(prompt).getTitle().toString());

        about.findViewById(R.id.tv_usagepolicy).performClick();
        next(ClausePrivacyActivity.class);
    }

    @Test
    public void aboutCountsTheServersNewNoticeAndItsBadgeOpensTheNotices() throws Exception {
        AboutActivity about = open(mineTab("13800000003", "654321"), R.id.mine_about_layout, AboutActivity.class);
        // The badge turns visible only once the notice sync has finished, so its text is read only
        // after that.
        TestHost.waitFor(() -> about.findViewById(R.id.tv_systemnotice_number).getVisibility() == View.VISIBLE);
        assertEquals("1", text(about, R.id.tv_systemnotice_number)); // 青松物流's invitation (290002)
        // later syncs keep accepted or refused notices about others: the first load is over
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(app);
        // The flag is stored per user, keyed by the saved LOG_USER_ID. Its default is true, so a
        // missing entry fails this check; only an explicit false passes.
        assertFalse(sp.getBooleanByUserId(sp.getString("LOG_USER_ID", ""), "IS_FRIST_LOAD_NODE", true));
        about.findViewById(R.id.notice_layout).performClick();
        next(NoticeActivity.class);
    }

    @Test
    public void feedbackIsSentAndItsAnswerIsATeamMessageAndHelpIsTheServersPage() throws Exception {
        FragmentTabsPager home = mineTab("13800000001", "123456");
        WepiTeamActivity team = open(home, R.id.mine_team_layout, WepiTeamActivity.class);
        WebView help = (WebView) open(team, R.id.button1, HelpCenterActivity.class).findViewById(R.id.helpcenter_wv);
        assertTrue(shadowOf(help).getLastLoadedUrl().startsWith(server.url() + "/"));

        FeedBackActivity feedback = open(team, R.id.button2, FeedBackActivity.class);
        EditText field = (EditText) feedback.findViewById(R.id.et_feedback);
        // Whitespace only must count as empty: the screen shows a toast and sends nothing, which
        // the next two checks confirm.
        field.setText("   ");
        feedback.findViewById(R.id.right_ab_btn).performClick();
        assertEquals("请输入你宝贵的意见", toast("请输入你宝贵的意见"));
        assertFalse(server.received().contains("S2011/2011/5"));

        field.setText("日程提醒希望能选铃声");
        feedback.findViewById(R.id.right_ab_btn).performClick();
        // The screen finishes after the send, so waiting for that makes the later request check
        // deterministic.
        waitFinished(feedback);
        assertTrue(server.received().contains("S2011/2011/5"));

        // A fresh team screen shows that the feedback reaches the list through its own load and
        // not through the first screen's state.
        WepiTeamActivity again = Robolectric.buildActivity(WepiTeamActivity.class).setup().get();
        ListView list = (ListView) again.findViewById(R.id.list);
        TestHost.waitFor(() -> last(list).contains("日程提醒希望能选铃声"));
        assertTrue(last(list).contains("日程提醒希望能选铃声"));
    }

    /**
     * Returns the text of the list's final entry. For an empty adapter it returns "" so the
     * waitFor predicate can be polled before the list fills; with 3 items it reads item 2.
     */
    private static String last(ListView list) {
        int n = list.getAdapter().getCount();
        return n == 0 ? "" : ((WepiTeamModel) list.getAdapter().getItem(n - 1)).getDesc();
    }
}
