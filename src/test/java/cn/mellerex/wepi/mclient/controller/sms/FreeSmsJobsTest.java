/*
 * Runs the free SMS flow end to end. The test logs in through TaskHome, waits for the contact
 * directory to download and opens the bulk-SMS tile on home. It then picks a recipient in
 * ContactActivity and sends from SendSms, and checks toasts, dialogs and the server's smsSent
 * section. The first entry of the server's smsRules section holds the sending window and the
 * quota. setUp opens the window to the whole day, and each test edits that same object to make the
 * server refuse. Each screen is built from the intent TaskHome.next returns, so screens are
 * created in the order they were launched.
 */
package cn.mellerex.wepi.mclient.controller.sms;

import static cn.mellerex.wepi.TestHost.clickItem;
import static cn.mellerex.wepi.TestHost.listWith;
import static cn.mellerex.wepi.TestHost.row;
import static cn.mellerex.wepi.TestHost.rows;
import static cn.mellerex.wepi.TestHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.contacts.ContactActivity;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.controller.task.TaskHome;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import standin.server.StandInServer;

/** Free SMS from the home tile: pick people, send, the history, one SMS, delete; the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class FreeSmsJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        // These are the defaults for every test; tests edit the same object returned by rule.
        rule().addProperty("from", "00:00"); // any hour, unless a test narrows it
        rule().addProperty("to", "24:00");
    }

    @After
    public void tearDown() {
        TestHost.stop(server);
    }

    /**
     * Returns the first smsRules element as an object, and throws if the section is empty.
     */
    private JsonObject rule() {
        return server.section("smsRules").get(0).getAsJsonObject();
    }

    /** Logs in as 张伟, lets the directory download, opens 免费短信 and its new-SMS picker. */
    private ActivityController<ConversationList> history() throws Exception {
        FragmentTabsPager home = TaskHome.login("13800000001", "123456");
        home.findViewById(R.id.tab_contact_btn).performClick();
        // Waits for the flag that marks the directory download as complete, so the picker in
        // compose has departments and users to list.
        TestHost.waitFor(() -> BaseSharedPreferences.getInstance(app).getBoolean("CONTACT_DOWNLOAD_ISSUCCEED", false));
        home.findViewById(R.id.tab_home_btn).performClick();
        GridView grid = (GridView) home.findViewById(R.id.my_GridView);
        // A one-element array lets the lambda keep the index; -1 keeps the wait polling until home
        // has shown its grid again.
        final int[] tile = { -1 };
        TestHost.waitFor(() -> { // the grid, once home has shown it again
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // The ternary keeps the previous value on a non-match, so the last bulk-SMS tile
                // found wins.
                tile[0] = ((SiApp) grid.getAdapter().getItem(i)).getAppType() == AppListConfig.bulksms.getAppType() ? i : tile[0];
            }
            return tile[0] >= 0;
        });
        grid.performItemClick(null, tile[0], tile[0]);
        // Returns the controller rather than the activity, so tests can pause and resume the
        // history to make it reload.
        return Robolectric.buildActivity(ConversationList.class,
                TaskHome.next(ConversationList.class)).setup();
    }

    /** From the history: new → the directory → 王强 → the compose screen with the text typed. */
    private SendSms compose(ConversationList list, String text) throws Exception {
        // The icon in the action bar's custom view starts a new SMS by opening the contact picker.
        list.getSupportActionBar().getCustomView().findViewById(R.id.icon_imgbtn).performClick();
        ContactActivity pick = Robolectric.buildActivity(ContactActivity.class, TaskHome.next(ContactActivity.class)).setup().get();
        // A department is opened first and then a user inside it; contact_select_ok hands the pick
        // on to SendSms.
        ListView deps = listWith(pick, R.id.ent_dep_lst, "市场部");
        clickItem(deps, row(deps, "市场部"));
        ListView users = listWith(pick, R.id.panelContent_list, "王强");
        clickItem(users, row(users, "王强"));
        pick.findViewById(R.id.contact_select_ok).performClick();
        SendSms send = Robolectric.buildActivity(SendSms.class, TaskHome.next(SendSms.class)).setup().get();
        ((EditTextControlView) send.findViewById(R.id.sendsms_context)).setText(text);
        return send;
    }

    @Test
    public void smsToAPickedColleagueIsSentListedShownAndDeleted() throws Exception {
        ActivityController<ConversationList> c = history();
        SendSms send = compose(c.get(), "下午三点开会");
        assertTrue(send.findViewById(R.id.right_ab_btn).isEnabled());
        send.findViewById(R.id.right_ab_btn).performClick();
        // SendSms finishes itself only once sending has completed, so the toast and the server
        // count can be checked right after.
        TestHost.waitFor(send::isFinishing);
        assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());
        // Exactly one message is recorded, so the send was not repeated.
        assertEquals(1, server.section("smsSent").size());

        c.pause().resume(); // back on the history, which loads again (530002)
        ListView list = listWith(c.get(), R.id.list, "下午三点开会");
        clickItem(list, row(list, "下午三点开会"));
        Intent one = TaskHome.next(ComposeMessageActivity.class);
        AppCompatActivity shown = Robolectric.buildActivity(ComposeMessageActivity.class, one).setup().get();
        assertEquals("王强", ((TextView) shown.findViewById(R.id.from)).getText().toString());
        assertEquals("张伟:下午三点开会", ((TextView) shown.findViewById(R.id.subject)).getText().toString());

        shown.getSupportActionBar().getCustomView().findViewById(R.id.icon_imgbtn).performClick();
        // In this confirmation dialog the negative button carries out the delete, as the toast and
        // the empty smsSent show.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        TestHost.waitFor(shown::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.section("smsSent").size());
    }

    @Test
    public void theServerRefusesOutsideItsHoursAndPastTheCompanysQuota() throws Exception {
        ActivityController<ConversationList> c = history();
        // Only from changes and to keeps 24:00 from setUp, so the window is empty and the refusal
        // echoes both bounds as 24:00-24:00.
        rule().addProperty("from", "24:00"); // no hour allowed
        SendSms send = compose(c.get(), "周末加班");
        send.findViewById(R.id.right_ab_btn).performClick();
        assertTrue(texts(dialogWith("再发吧").getWindow().getDecorView()).contains("请在24:00-24:00再发吧"));

        rule().addProperty("from", "00:00");
        // The window is restored so the hour check passes, and a quota of 0 makes any send exceed
        // it.
        rule().addProperty("monthlyQuota", 0);
        // Each attempt composes again from the same history activity, which stays alive for the
        // whole test.
        send = compose(c.get(), "周末加班");
        send.findViewById(R.id.right_ab_btn).performClick();
        Dialog exceeded = dialogWith("本月您的单位免费短信已超额");
        exceeded.findViewById(R.id.negativeButton).performClick(); // 使用手机终端
        // Taking the fallback starts a smsto: intent addressed to the picked colleague's number,
        // and nothing is added to smsSent.
        Intent phone = shadowOf(app).getNextStartedActivity();
        assertEquals("smsto:13800000003", phone.getDataString());
        assertEquals(0, server.section("smsSent").size());
    }

    /** The shown dialog whose texts hold text (the server's answer, after the progress dialog). */
    private static Dialog dialogWith(String text) throws Exception {
        // A progress dialog shows first, so the wait checks that the latest dialog is showing and
        // also contains the text.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        Dialog d = ShadowDialog.getLatestDialog();
        // The check is repeated with the dialog's texts in the message, so a wait that ends
        // without a match reports what was shown.
        assertTrue(text + " in " + texts(d.getWindow().getDecorView()), texts(d.getWindow().getDecorView()).contains(text));
        return d;
    }

}
