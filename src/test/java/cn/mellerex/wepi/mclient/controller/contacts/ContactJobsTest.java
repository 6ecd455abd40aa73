/*
 * Robolectric tests of the contacts tab and the screens it opens, run against a server TestHost
 * starts for each test. A test logs in through the real login screen and waits for the directory
 * download flag in shared preferences. It then walks department and people lists, detail actions,
 * pickers, the shared-company circle, invitations and search. Robolectric does not launch
 * requested activities, so nextStarted pulls each started intent and open builds its activity by
 * hand. Many checks also read the server's log of received service calls.
 */
package cn.mellerex.wepi.mclient.controller.contacts;

import static cn.mellerex.wepi.TestHost.clickItem;
import static cn.mellerex.wepi.TestHost.listWith;
import static cn.mellerex.wepi.TestHost.row;
import static cn.mellerex.wepi.TestHost.rows;
import static cn.mellerex.wepi.TestHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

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
import cn.mellerex.wepi.mclient.controller.common.view.personpicker.MailBean;
import cn.mellerex.wepi.mclient.controller.common.view.personpicker.PersonContent189MailView;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.dao.ConstContactDao;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import standin.server.StandInServer;

/** The contacts tab and the screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        // Before each test the app is marked as not on its first installation, and the static
        // loginProcessIn is reset. Each test therefore begins like a fresh process of an app that
        // has already been set up.
        BaseSharedPreferences.getInstance(app).setBoolean("firstInstallation", false);
        LoginBaseActivity.loginProcessIn = false; // a new process
    }

    @After
    public void tearDown() {
        TestHost.stop(server);
    }

    /**
     * Polls until an activity start is recorded. The one-element array lets the lambda keep the
     * intent it saw; the class name, or null when none came, is then compared with the expected
     * one.
     */
    private Intent nextStarted(String className) throws Exception {
        final Intent[] next = new Intent[1];
        TestHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(className, next[0] == null ? null : next[0].getComponent().getClassName());
        return next[0];
    }

    /** Logs in through the login screen and opens home on the 联系人 tab. */
    private FragmentTabsPager contactsTab(String phone, String password) throws Exception {
        // Uses the real login screen, so the login service call and the home intent it starts are
        // both exercised.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditTextControlView) login.findViewById(R.id.user_text_etcv)).setText(phone);
        ((EditTextControlView) login.findViewById(R.id.pas_text_etcv)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        Intent home = nextStarted(FragmentTabsPager.class.getName());
        // Home is built from the intent the login screen started, so it receives the extras the
        // app itself sent.
        FragmentTabsPager tabs = Robolectric.buildActivity(FragmentTabsPager.class, home).setup().get();
        tabs.findViewById(R.id.tab_contact_btn).performClick();
        return tabs;
    }

    /** Starts the activity of an intent the program asked for. */
    private Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        // The condition never holds, so this is a 1500 ms pause that lets the activity's
        // background loading settle.
        TestHost.waitFor(() -> false, 1500);
        return a;
    }

    /** Logs in, lets the tab download the directory and opens the enterprise directory. */
    private Activity enterpriseDirectory(String phone, String password) throws Exception {
        FragmentTabsPager tabs = contactsTab(phone, password);
        // The tab stores this flag once the directory download succeeds. The enterprise entry
        // opens ShowContactActivity only after that; the failure test shows the other path.
        TestHost.waitFor(() -> BaseSharedPreferences.getInstance(app).getBoolean("CONTACT_DOWNLOAD_ISSUCCEED", false));
        tabs.findViewById(R.id.enterprise_item).performClick();
        return open(nextStarted(ShowContactActivity.class.getName()));
    }

    @Test
    public void enterpriseDirectoryDownloadsAndShowsTheDepartmentTree() throws Exception {
        Activity show = enterpriseDirectory("13800000001", "123456");
        ListView deps = listWith(show, R.id.ent_dep_lst, "市场部");
        assertTrue(rows(deps), rows(deps).contains("研发部"));
        // Also confirms that the directory request reached the server.
        assertTrue(server.received().contains("S2003/2003/25"));
    }

    /** Whether the app's table of favourites, which the detail's check reads, holds the person. */
    private static boolean favourite(Intent person) {
        // Reads the same DAO the detail screen checks, using the ACCOUNT extra carried by the
        // detail intent.
        return DaoFactory.getInstance().getDao(ConstContactDao.class).isConstContact((UserModel) person.getSerializableExtra("ACCOUNT"));
    }

    @Test
    public void contactDetailAddsFavouriteAndHandsCallToTheDialer() throws Exception {
        Activity show = enterpriseDirectory("13800000001", "123456");
        ListView deps = listWith(show, R.id.ent_dep_lst, "市场部");
        // The department must be opened before its people appear in the panelContent list.
        clickItem(deps, row(deps, "市场部")); // 王强's department
        ListView users = listWith(show, R.id.panelContent_list, "王强");
        clickItem(users, row(users, "王强"));
        Intent person = nextStarted(ContactDetailActivity.class.getName());
        Activity detail = open(person);
        detail.findViewById(R.id.contact_detail_phone).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        // The phone action hands the call to the dialer with a tel: URI; the SMS action uses
        // smsto:.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000003", call.getDataString());
        detail.findViewById(R.id.contact_detail_sms).performClick();
        assertEquals("smsto:13800000003", shadowOf(app).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.contact_const_select).performClick();
        assertEquals("成功添加常用联系人", ShadowToast.getTextOfLatestToast());
        // Adding a favourite is asynchronous. The test waits for the DAO row before reopening, so
        // the second detail reads the stored state.
        TestHost.waitFor(() -> favourite(person)); // stored, where the check reads
        // opened again, the person shows as a favourite
        Activity again = open(person);
        // The reopened detail shows the favourite as the selected state of the same control;
        // tapping it again removes the person.
        TestHost.waitFor(() -> again.findViewById(R.id.contact_const_select).isSelected()); // the check's answer
        assertTrue(again.findViewById(R.id.contact_const_select).isSelected());
        again.findViewById(R.id.contact_const_select).performClick();
        assertEquals("成功取消常用联系人", ShadowToast.getTextOfLatestToast());
        TestHost.waitFor(() -> !favourite(person)); // removed there
        assertTrue(!open(person).findViewById(R.id.contact_const_select).isSelected());
    }

    @Test
    public void aDetailOpenedWithoutAPersonClosesQuietly() throws Exception {
        // An intent with no ACCOUNT extra must make the detail finish at once rather than fail.
        Activity detail = Robolectric.buildActivity(ContactDetailActivity.class, new Intent(app, ContactDetailActivity.class)).setup().get();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void enterpriseDirectoryDownloadsAndOpens() throws Exception {
        FragmentTabsPager tabs = contactsTab("13800000001", "123456");
        TestHost.waitFor(() -> BaseSharedPreferences.getInstance(app).getBoolean("CONTACT_DOWNLOAD_ISSUCCEED", false));
        tabs.findViewById(R.id.enterprise_item).performClick();
        // Only checks that the directory activity is requested, without opening it.
        nextStarted(ShowContactActivity.class.getName());
    }

    @Test
    public void pickerReturnsTheChosenPersonAsResultJson() throws Exception {
        contactsTab("13800000001", "123456");
        TestHost.waitFor(() -> BaseSharedPreferences.getInstance(app).getBoolean("CONTACT_DOWNLOAD_ISSUCCEED", false));
        // selectMaxKey 1 allows a single person, and selectEmp is an empty JSON list of
        // preselected people. With one choice allowed, tapping a person must finish the picker
        // with no confirm tap.
        Intent pick = new Intent(app, ApkContactActivity.class).putExtra("selectMaxKey", 1).putExtra("selectEmp", "[]");
        ActivityController<ApkContactActivity> c = Robolectric.buildActivity(ApkContactActivity.class, pick).setup();
        ListView deps = listWith(c.get(), R.id.ent_dep_lst, "市场部");
        clickItem(deps, row(deps, "市场部"));
        ListView users = listWith(c.get(), R.id.panelContent_list, "王强");
        clickItem(users, row(users, "王强"));
        TestHost.waitFor(() -> c.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        // The result JSON must carry the chosen person's number.
        assertTrue(shadowOf(c.get()).getResultIntent().getStringExtra("resultJson").contains("13800000003"));
    }

    @Test
    public void enterpriseCircleShowsASharedCompanysPeopleWithHiddenFieldsPrivate() throws Exception {
        FragmentTabsPager tabs = contactsTab("13800000001", "123456");
        // The circle entry becomes visible only after the tab has loaded, so the test waits for it
        // before clicking.
        TestHost.waitFor(() -> tabs.findViewById(R.id.share_addresslist_itme).getVisibility() == View.VISIBLE);
        tabs.findViewById(R.id.share_addresslist_itme).performClick();
        Activity companies = open(nextStarted("cn.mellerex.wepi.mclient.controller.shareaddresslist.ShareEnterpriseListActivity"));
        ListView list = listWith(companies, R.id.sc_data_list_lv, "青松物流");
        clickItem(list, row(list, "青松物流"));
        Activity orgs = open(nextStarted("cn.mellerex.wepi.mclient.controller.shareaddresslist.ShareOrgUserListActivity"));
        ListView deps = listWith(orgs, R.id.sou_dep_elv, "运营部");
        clickItem(deps, row(deps, "运营部"));
        ListView users = listWith(orgs, R.id.panelContent_list, "周洁");
        clickItem(users, row(users, "周洁"));
        Activity detail = open(nextStarted("cn.mellerex.wepi.mclient.controller.shareaddresslist.ShareUserDetailActivity"));
        // Fields the person hid appear as 私密, and the hidden number must not appear anywhere in
        // the detail's text.
        assertTrue(texts(detail.getWindow().getDecorView()), texts(detail.getWindow().getDecorView()).contains("私密"));
        assertTrue(!texts(detail.getWindow().getDecorView()).contains("13800000005"));
    }

    @Test
    public void inviteSendsTheInvitationSmsThroughTheServer() throws Exception {
        contactsTab("13800000001", "123456");
        Activity invite = Robolectric.buildActivity(InviteActivity.class,
                new Intent(app, InviteActivity.class).putExtra("companyId", "c1001")).setup().get();
        invite.findViewById(R.id.invite_sms_btn).performClick();
        Activity sms = open(nextStarted(InviteSmsActivity.class.getName()));
        ((EditTextControlView) sms.findViewById(R.id.user_text_etcv)).setText("12345678"); // not a mobile: the server refuses
        sms.findViewById(R.id.loginButton).performClick();
        TestHost.waitFor(() -> "请输入正确的手机号码".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // The refused request still reached the server, so the number check happens on the server
        // rather than in the app.
        assertTrue(server.received().contains("S2012/2012/8"));

        ((EditTextControlView) sms.findViewById(R.id.user_text_etcv)).setText("13912345678");
        sms.findViewById(R.id.loginButton).performClick();
        // A valid number finishes the screen and shows the success string.
        TestHost.waitFor(sms::isFinishing);
        assertEquals(sms.getString(R.string.freesms_sendsms_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneContactsListTheHostsEntries() throws Exception {
        FragmentTabsPager tabs = contactsTab("13800000001", "123456");
        TestHost.waitFor(() -> BaseSharedPreferences.getInstance(app).getBoolean("CONTACT_DOWNLOAD_ISSUCCEED", false));
        tabs.findViewById(R.id.local_item).performClick();
        Activity local = open(nextStarted(ShowContactActivity.class.getName()));
        ListView list = listWith(local, R.id.contact_lst, "陈医生");
        assertTrue(rows(list), rows(list).contains("刘师傅"));
    }

    @Test
    public void networkPeopleSearchFindsSharedColleaguesOrSaysNone() throws Exception {
        FragmentTabsPager tabs = contactsTab("13800000001", "123456");
        TestHost.waitFor(() -> tabs.findViewById(R.id.shareaddresslist_search_bg_llyt).isShown());
        tabs.findViewById(R.id.shareaddresslist_search_bg_llyt).performClick();
        Activity search = open(nextStarted("cn.mellerex.wepi.mclient.controller.shareaddresslist.ShareSearchUserActivity"));
        View bar = ((AppCompatActivity) search).getSupportActionBar().getCustomView();
        // An empty query is rejected with a toast before any search runs.
        bar.findViewById(R.id.search_Btn).performClick();
        assertEquals("搜索条件不能为空！", ShadowToast.getTextOfLatestToast());

        ((TextView) bar.findViewById(R.id.search_input)).setText("没有此人");
        bar.findViewById(R.id.search_Btn).performClick();
        // A query with no matches shows the empty-state layout.
        TestHost.waitFor(() -> search.findViewById(R.id.sc_not_data_llyt).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.sc_not_data_llyt).getVisibility());

        ((TextView) bar.findViewById(R.id.search_input)).setText("周");
        bar.findViewById(R.id.search_Btn).performClick();
        listWith(search, R.id.searh_contact_lst, "周洁");
    }

    @Test
    public void aSearchAfterTheServerEndedTheSessionLogsInAgainAndIsAnswered() throws Exception {
        FragmentTabsPager tabs = contactsTab("13800000001", "123456");
        TestHost.waitFor(() -> BaseSharedPreferences.getInstance(app).getBoolean("CONTACT_DOWNLOAD_ISSUCCEED", false));
        tabs.findViewById(R.id.shareaddresslist_search_bg_llyt).performClick();
        Activity search = open(nextStarted("cn.mellerex.wepi.mclient.controller.shareaddresslist.ShareSearchUserActivity"));
        String userId = BaseSharedPreferences.getInstance(app).getString("LOG_USER_ID", "");
        server.renewSession(userId, null); // the server asks for a new login

        View bar = ((AppCompatActivity) search).getSupportActionBar().getCustomView();
        ((TextView) bar.findViewById(R.id.search_input)).setText("周");
        bar.findViewById(R.id.search_Btn).performClick();
        listWith(search, R.id.searh_contact_lst, "周洁"); // with the saved password, then the search again
        // After the search the server holds a session for the user again.
        assertTrue(server.sessionId(userId) != null);
    }

    @Test
    public void failedDownloadOpensTheRetryPageAndRetryOpensTheDirectory() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditTextControlView) login.findViewById(R.id.user_text_etcv)).setText("13800000001");
        ((EditTextControlView) login.findViewById(R.id.pas_text_etcv)).setText("123456");
        login.findViewById(R.id.loginButton).performClick();
        Intent home = nextStarted(FragmentTabsPager.class.getName());
        int port = Integer.parseInt(server.url().replaceAll(".*:", ""));
        // Stopped after login but before the tab is built, so only the directory download meets
        // the missing server.
        server.stop(); // the server is away while the tab downloads
        FragmentTabsPager tabs = Robolectric.buildActivity(FragmentTabsPager.class, home).setup().get();
        tabs.findViewById(R.id.tab_contact_btn).performClick();
        // the download failed: the app stored that (the 企业通讯录 entry reads it)
        TestHost.waitFor(() -> !BaseSharedPreferences.getInstance(app).getBoolean("CONTACT_DOWNLOAD_ISSUCCEED", true));
        tabs.findViewById(R.id.enterprise_item).performClick();
        Activity fail = open(nextStarted(ContactDownLoadFailActivity.class.getName()));

        server = StandInServer.start("stubs/server/data.json", port); // back, with the sessions lost
        // the retry meets 200101: the app logs in again and sends it again (NetworkServiceHelper.relogin)
        fail.findViewById(R.id.downloadBtn).performClick();
        nextStarted(ShowContactActivity.class.getName());
        // After the retry the directory opens and the flag is stored as true.
        assertTrue(BaseSharedPreferences.getInstance(app).getBoolean("CONTACT_DOWNLOAD_ISSUCCEED", false));
    }

    @Test
    public void mailRecipientsArePickedFromTheDirectoryAndReturned() throws Exception {
        contactsTab("13800000001", "123456");
        TestHost.waitFor(() -> BaseSharedPreferences.getInstance(app).getBoolean("CONTACT_DOWNLOAD_ISSUCCEED", false));
        // maxNumber 5, no 189 contacts and an empty preselection. The mail view starts
        // ContactActivity for the pick straight away.
        Intent in = new Intent(app, PersonContent189MailView.class).putExtra("maxNumber", 5).putExtra("show189Contacts", false)
                .putExtra("selectPeronenList", new ArrayList<MailBean>());
        ActivityController<PersonContent189MailView> mail = Robolectric.buildActivity(PersonContent189MailView.class, in).setup();
        Intent pickIntent = nextStarted(ContactActivity.class.getName());
        ActivityController<ContactActivity> pick = Robolectric.buildActivity(ContactActivity.class, pickIntent).setup();
        ListView deps = listWith(pick.get(), R.id.ent_dep_lst, "市场部");
        clickItem(deps, row(deps, "市场部"));
        ListView users = listWith(pick.get(), R.id.panelContent_list, "王强");
        clickItem(users, row(users, "王强"));
        pick.get().findViewById(R.id.contact_select_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick.get()).getResultCode());

        // Robolectric does not pass results between activities, so the picker's result intent is
        // delivered to the mail view by hand.
        shadowOf(mail.get()).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick.get()).getResultIntent());
        assertTrue(mail.get().isFinishing());
        @SuppressWarnings("unchecked")
        List<MailBean> chosen = (List<MailBean>) shadowOf(mail.get()).getResultIntent().getSerializableExtra("189DataList");
        assertEquals(1, chosen.size());
        assertEquals("wangqiang@xinghe.example", chosen.get(0).getMail());
    }

    @Test
    public void invitationsPastTheCompanysMonthlyQuotaAreRefused() throws Exception {
        contactsTab("13800000001", "123456");
        Activity sms = Robolectric.buildActivity(InviteSmsActivity.class).setup().get();
        EditTextControlView number = (EditTextControlView) sms.findViewById(R.id.user_text_etcv);
        // Eleven sends, for i from 0 to 10. The suffix 10 to 20 keeps every number distinct and
        // the same length.
        for (int i = 0; i <= 10; i++) {
            number.setText("139000001" + (10 + i));
            sms.findViewById(R.id.loginButton).performClick();
            // sent is a final copy of the count for the lambda. Each send waits until the server
            // has logged that many invitation requests, so the sends never overlap.
            final int sent = i + 1;
            TestHost.waitFor(() -> server.received().stream().filter("S2012/2012/8"::equals).count() == sent);
        }
        // After eleven sends, the quota message is expected in the latest dialog.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("本月您的单位免费短信已超额"));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("本月您的单位免费短信已超额"));
    }
}
