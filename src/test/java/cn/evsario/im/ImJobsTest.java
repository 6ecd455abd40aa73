/*
 * Drives the app under Robolectric against a server started by TestHost for each test. It covers
 * the IM side of the WePi login: unread badge counts, chat history, counts kept per user across
 * logout, the group list and the share callback screens. Each test logs in through LoginActivity,
 * then follows the started intents with nextStarted and builds them with open, so every screen is
 * reached through the app's own navigation. Messages enter through ECDevice.deliver and groups
 * through ECGroupManager.setOwnGroups, both static, so setUp clears the groups before each test.
 */
package cn.evsario.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.evsario.im.storage.ContactSqlManager;
import cn.evsario.im.storage.WePiProfiles;
import cn.evsario.im.ui.MyGroupActivity;
import cn.evsario.im.ui.chatting.ChattingActivity;
import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.contacts.ContactDetailActivity;
import cn.mellerex.wepi.mclient.controller.contacts.ShowContactActivity;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.controller.my.BaseSeetingActivity;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.wxapi.WXEntryActivity;
import cn.mellerex.wepi.yxapi.YXEntryActivity;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECGroup;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECTextMessageBody;
import standin.server.StandInServer;

/** IM: login/logout with the WePi login, messages and the unread count on home, chat, my groups; share callbacks. */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for every test, stopped in tearDown, so requests recorded by one test never
        // leak into the next.
        server = TestHost.startServer();
        // Stored before any activity starts, so every flow below begins from the state where
        // firstInstallation is false.
        BaseSharedPreferences.getInstance(app).setBoolean("firstInstallation", false);
        ECGroupManager.setOwnGroups(null); // no IM server data
    }

    @After
    public void tearDown() {
        TestHost.stop(server);
    }

    private Intent nextStarted(String className) throws Exception {
        final Intent[] next = new Intent[1];
        // Polls until an activity start is recorded and takes it off the queue. The one-element
        // array lets the lambda hand the intent out, since a lambda cannot assign a local.
        TestHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Written to avoid a null dereference, so a wait that times out fails as an assertion on
        // the class name instead of a NullPointerException.
        assertEquals(className, next[0] == null ? null : next[0].getComponent().getClassName());
        return next[0];
    }

    private Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private FragmentTabsPager login(String phone, String password) throws Exception {
        // Fills the login form, clicks login, then waits for the home screen the app starts and
        // builds it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditTextControlView) login.findViewById(R.id.user_text_etcv)).setText(phone);
        ((EditTextControlView) login.findViewById(R.id.pas_text_etcv)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return (FragmentTabsPager) open(nextStarted(FragmentTabsPager.class.getName()));
    }

    /** The IM server (the stand-in) hands a text message from another user to the app. */
    private static void receive(String from, String text) {
        ECMessage msg = new ECMessage(ECMessage.Type.TXT, ECMessage.Direction.RECEIVE);
        msg.setForm(from);
        msg.setBody(new ECTextMessageBody(text));
        ECDevice.deliver(msg);
    }

    private static String badge(Activity home) {
        TextView unread = (TextView) home.findViewById(R.id.tab_contact_unread);
        // A hidden badge reads as "", so "no unread messages" compares equal to the empty string.
        return unread.getVisibility() == View.VISIBLE ? unread.getText().toString() : "";
    }

    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's view is expected to be a TextView. Rows are joined with a trailing '|',
            // so rows "a" and "b" give "a|b|".
            sb.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append('|');
        }
        return sb.toString();
    }

    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Matches on the text of the whole row subtree, so rows built from several views can
            // still be found.
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // The failure message is the text that no row contained.
        throw new AssertionError(text);
    }

    private static String texts(View v) {
        // Depth-first: the view's own text comes first, then each child's text in order.
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** 王强's detail page, through the enterprise directory of the 联系人 tab. */
    private Activity wangQiangDetail(FragmentTabsPager home) throws Exception {
        home.findViewById(R.id.tab_contact_btn).performClick();
        // The enterprise directory is only opened after the contact download flag is set, so its
        // list has data to show.
        TestHost.waitFor(() -> BaseSharedPreferences.getInstance(app).getBoolean("CONTACT_DOWNLOAD_ISSUCCEED", false));
        home.findViewById(R.id.enterprise_item).performClick();
        Activity show = open(nextStarted(ShowContactActivity.class.getName()));
        // The department list exists only once ShowContactActivity has loaded it, so both the view
        // and its adapter are awaited.
        TestHost.waitFor(() -> show.findViewById(R.id.ent_dep_lst) != null
                && ((ListView) show.findViewById(R.id.ent_dep_lst)).getAdapter() != null);
        clickRow((ListView) show.findViewById(R.id.ent_dep_lst), "市场部");
        ListView users = (ListView) show.findViewById(R.id.panelContent_list);
        TestHost.waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() > 0);
        // The contact is chosen by the name shown in the user list of the clicked department.
        clickRow(users, "王强");
        return open(nextStarted(ContactDetailActivity.class.getName()));
    }

    @Test
    public void messagesCountOnHomeAndTheChatFromTheContactReadsThem() throws Exception {
        FragmentTabsPager home = login("13800000001", "123456");
        assertEquals("13800000001", WePiProfiles.userProfile.account); // IM logged in with the WePi login
        assertEquals("", badge(home));
        receive("13800000003", "晚上聚餐");
        receive("13800000003", "七点");
        // Every wait is followed by a plain assert, so a wait that times out still reports the
        // value actually seen.
        TestHost.waitFor(() -> "2".equals(badge(home)));
        assertEquals("2", badge(home));

        Activity detail = wangQiangDetail(home);
        detail.findViewById(R.id.contact_detail_im).performClick();
        Intent chat = nextStarted(ChattingActivity.class.getName());
        // Built through a controller so the chat screen can be taken through pause, stop and
        // destroy at the end.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(ChattingActivity.class, chat).setup();
        ListView list = (ListView) c.get().findViewById(R.id.im_chatting_list);
        // Both earlier messages show in arrival order, and opening the chat clears the badge.
        assertEquals("晚上聚餐|七点|", rows(list));
        TestHost.waitFor(() -> "".equals(badge(home)));
        assertEquals("", badge(home)); // read
        // while the chat is open, its new messages show and do not count as unread; an unknown sender becomes an IM contact
        receive("13800000003", "好的");
        receive("13800000005", "在吗");
        // Only the other sender's message counts: "1", while the open chat's new message is added
        // to the list instead.
        TestHost.waitFor(() -> "1".equals(badge(home)));
        assertEquals("1", badge(home));
        assertEquals("晚上聚餐|七点|好的|", rows(list));
        // the unknown sender's name and photo asked of WePi (on another thread than the count) and stored
        TestHost.waitFor(() -> server.received().contains("S2003/2003/5") && ContactSqlManager.getContact("13800000005") != null);
        assertEquals("周洁", ContactSqlManager.getContact("13800000005").getNickname());
        // The chat screen is torn down so it does not carry over.
        c.pause().stop().destroy();
    }

    @Test
    public void theCountIsKeptPerUserAndLogoutStopsReceiving() throws Exception {
        FragmentTabsPager home = login("13800000001", "123456");
        receive("13800000003", "晚上聚餐");
        TestHost.waitFor(() -> "1".equals(badge(home)));
        // a later home screen shows the stored count
        FragmentTabsPager again = Robolectric.buildActivity(FragmentTabsPager.class).setup().get();
        assertEquals("1", badge(again));

        TestHost.settle(); // both homes' start-up requests answered before the person logs out: one still under way would log in again
        Activity settings = Robolectric.buildActivity(BaseSeetingActivity.class).setup().get(); // 我的 → 设置 → 退出
        settings.findViewById(R.id.exitButton).performClick();
        // The confirm button in the exit popup performs the logout.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_exit).performClick();
        nextStarted(LoginActivity.class.getName());
        assertNull(WePiProfiles.userProfile);
        receive("13800000003", "还在吗"); // not logged in to IM: not kept
        FragmentTabsPager other = login("13800000003", "654321");
        // The condition never holds, so this waits out the whole timeout to give a late delivery
        // time to appear before checking.
        TestHost.waitFor(() -> false, 1000);
        // The message sent while nobody was logged in is not counted for the next user.
        assertEquals("", badge(other));
    }

    @Test
    public void noChatWithoutAnImLogin() throws Exception {
        FragmentTabsPager home = login("13800000001", "123456");
        Activity detail = wangQiangDetail(home);
        // The IM session is logged out on the home screen while the WePi login stays active.
        home.logoutIM();
        detail.findViewById(R.id.contact_detail_im).performClick();
        // Clicking the IM button with no IM login starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void myGroupsShowTheImServersGroupsAndKeepThemWhenItFails() throws Exception {
        login("13800000001", "123456");
        ECGroup group = new ECGroup();
        group.setGroupId("g1");
        group.setName("研发群");
        ECGroupManager.setOwnGroups(Arrays.asList(group));
        ActivityController<MyGroupActivity> c = Robolectric.buildActivity(MyGroupActivity.class).setup();
        TestHost.waitFor(() -> { // the IM server's answer shown
            ListView l = (ListView) c.get().findViewById(R.id.im_group_list);
            return l != null && l.getAdapter() != null && "研发群|".equals(rows(l));
        });
        ListView list = (ListView) c.get().findViewById(R.id.im_group_list);
        // The list holds exactly the one group given to ECGroupManager.
        assertEquals("研发群|", rows(list));
        c.pause().stop().destroy();

        ECGroupManager.setOwnGroups(null); // IM server unreachable: the stored groups stay
        MyGroupActivity again = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
        // Waits out the whole timeout so a failed group fetch has time to finish before the list
        // is checked.
        TestHost.waitFor(() -> false, 500);
        assertEquals("研发群|", rows((ListView) again.findViewById(R.id.im_group_list)));
        // The left header button closes the screen.
        again.findViewById(R.id.btn_left).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void shareCallbacksStartAndClose() throws Exception {
        // Each share callback screen must be exported in the manifest and must already be
        // finishing right after setup.
        for (Class<? extends Activity> cls : Arrays.asList(WXEntryActivity.class, YXEntryActivity.class)) {
            Intent intent = new Intent().setClassName(app.getPackageName(), cls.getName());
            assertTrue(app.getPackageManager().resolveActivity(intent, 0).activityInfo.exported);
            assertTrue(Robolectric.buildActivity(cls, intent).setup().get().isFinishing());
        }
    }
}
