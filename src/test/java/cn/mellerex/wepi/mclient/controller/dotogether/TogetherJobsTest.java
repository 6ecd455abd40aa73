/*
 * Robolectric tests for 召集, reached from the home screen's grid. They cover creating one with a
 * contact pick, answering join or decline, posting on its board, searching stored records, the
 * reply notice delivered by a push poll, and starting again from one's own record. The helpers
 * chain the screens: login returns home's start intent, openList builds home and opens the list
 * once a new query has been logged, and openDetail or detail open one record. nextStarted skips
 * recorded starts until the wanted class appears. Assertions read the server's request log and
 * stored sections as well as what the views show, and each test starts and stops its own server.
 */
package cn.mellerex.wepi.mclient.controller.dotogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.constant.ServiceCodes;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.contacts.ContactActivity;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.dao.TogetherReplyDao;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherResultModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import standin.server.StandInServer;

/**
 * 召集: create, answer, find and "again", from the home screen's 召集 app, against the stand-in
 * server (seeded with 召集 1001 by 王强 100003 for 张伟 100001 and 李娜 100002).
 */
@RunWith(RobolectricTestRunner.class)
public class TogetherJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        BaseSharedPreferences.getInstance(app).setBoolean("firstInstallation", false);
        // The flag is static, so it is reset before each test; otherwise it would carry over
        // between tests in the same JVM.
        LoginBaseActivity.loginProcessIn = false; // a new process
    }

    @After
    public void tearDown() {
        TestHost.stop(server);
    }

    /** Logs in through the login screen and opens home; returns home's start intent. */
    private Intent login(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditTextControlView) login.findViewById(R.id.user_text_etcv)).setText(phone);
        ((EditTextControlView) login.findViewById(R.id.pas_text_etcv)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return nextStarted(FragmentTabsPager.class);
    }

    /**
     * Drains recorded starts and discards those of other classes until one of cls appears.
     * Discarded intents are gone, so an earlier screen must be picked up before waiting for a
     * later one.
     */
    private Intent nextStarted(Class<?> cls) throws Exception {
        final Intent[] next = new Intent[1];
        TestHost.waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        assertTrue("started " + cls.getSimpleName(), next[0] != null);
        return next[0];
    }

    /** Home's 召集 app opens the list; the list once loaded from the server. */
    private TogetherListActivity openList(Intent home) throws Exception {
        FragmentTabsPager tabs = Robolectric.buildActivity(FragmentTabsPager.class, home).setup().get();
        GridView grid = (GridView) tabs.findViewById(R.id.my_GridView);
        // Waits until the grid's adapter lists the app, since position returns -1 before that.
        TestHost.waitFor(() -> position(grid, "召集") >= 0);
        TestHost.clickItem(grid, position(grid, "召集"));
        // Counts the logged entries before the list is built, so the wait below needs one new
        // entry and not one left over from an earlier list.
        int asked = queries();
        TogetherListActivity list = Robolectric.buildActivity(TogetherListActivity.class,
                nextStarted(TogetherListActivity.class)).setup().get();
        TestHost.waitFor(() -> queries() > asked);
        ListView lv = (ListView) list.findViewById(R.id.together_list);
        // the answer stored and shown: the pull-down header then shows the refresh time
        TestHost.waitFor(() -> ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.xlistview_header_time)).length() > 0);
        return list;
    }

    /** 1001 marked read for 张伟 on the server (the log has the request before the server stores it). */
    private boolean markedReadBy张伟() {
        return server.received().contains("S2023/2023/6")
                && server.section("togethers").get(0).toString().contains("\"name\":\"张伟\",\"status\":\"0\"");
    }

    /**
     * Counts the log entries that equal the code openList waits on, one per request.
     */
    private int queries() {
        int n = 0;
        for (String r : server.received()) {
            n += r.equals("S2023/2023/2") ? 1 : 0;
        }
        return n;
    }

    /** Taps the first row of the list that shows text. */
    private static void clickItem(ListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (texts(lv.getAdapter().getView(i, null, lv)).toString().contains(text)) {
                TestHost.clickItem(lv, i);
                return;
            }
        }
        // When no row matches, fails with the texts of every row.
        throw new AssertionError(text + " not in " + texts(lv));
    }

    /**
     * Finds the grid item by app name, reading items as SiApp. Returns -1 when the name is absent
     * or the adapter is not set yet.
     */
    private static int position(AdapterView<?> grid, String name) {
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((SiApp) grid.getAdapter().getItem(i)).getAppName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Skips items that are not DoTogetherResultModel, such as header rows, so index 0 is the first
     * record.
     */
    private static ArrayList<String> titles(TogetherListActivity list) {
        ListView lv = (ListView) list.findViewById(R.id.together_list);
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (item instanceof DoTogetherResultModel) {
                titles.add(((DoTogetherResultModel) item).getTitle());
            }
        }
        return titles;
    }

    /** Opens the list's n-th 召集 (0 = newest); the detail once its data came. */
    private DotogetherDetailActivity openDetail(TogetherListActivity list, int n) throws Exception {
        ListView lv = (ListView) list.findViewById(R.id.together_list);
        // n counts records only, so the list's header count is added to get the click position.
        TestHost.clickItem(lv, n + lv.getHeaderViewsCount());
        return detail(nextStarted(DotogetherDetailActivity.class));
    }

    private DotogetherDetailActivity detail(Intent intent) throws Exception {
        DotogetherDetailActivity d = Robolectric.buildActivity(DotogetherDetailActivity.class, intent).setup().get();
        // The detail counts as ready once its title view has text, that is, once the record's data
        // has been shown.
        TestHost.waitFor(() -> ((TextView) d.findViewById(R.id.dotogether_detail_title_tv)).length() > 0);
        return d;
    }

    /** 张伟 opens 1001 a second time: the first look marks it read, a read one can be answered. */
    private DotogetherDetailActivity openToAnswer(Intent home) throws Exception {
        openDetail(openList(home), 0);
        TestHost.waitFor(this::markedReadBy张伟);
        // The second open reads the list and detail again after the server has stored the read
        // mark.
        return openDetail(openList(home), 0);
    }

    /** 处理 → 参加 (0) or 不参加 (1). */
    private void answer(DotogetherDetailActivity d, int choice) {
        // The action button opens a popup, and choice is the row index in the popup's list.
        d.findViewById(R.id.right_ab_locker_btn).performClick();
        TestHost.clickItem((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_lv), choice);
    }

    private static String participation(DotogetherDetailActivity d) {
        return ((TextView) d.findViewById(R.id.dotogether_detail_participationtext_tv)).getText().toString();
    }

    /** Opens a field's editor from the form, types the value and hands the editor's answer back. */
    private void fill(Activity form, int rowId, Class<? extends Activity> cls, int fieldId, String value) throws Exception {
        form.findViewById(rowId).performClick();
        Intent open = nextStarted(cls);
        Activity editor = Robolectric.buildActivity(cls, open).setup().get();
        ((EditTextControlView) editor.findViewById(fieldId)).setText(value);
        editor.findViewById(R.id.right_ab_btn).performClick();
        // The editor's result is passed to the form explicitly with receiveResult, using the same
        // intent that opened the editor.
        shadowOf(form).receiveResult(open, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void createdTogetherIsListedForCreatorAndParticipant() throws Exception {
        // Creates a record with a title, location, remark and one picked contact. It then checks
        // the toast, the stored server section, and that both the creator and the picked
        // participant see the record first in their lists.
        TogetherListActivity list = openList(login("13800000001", "123456"));
        list.findViewById(R.id.right_ab_btn).performClick(); // 发起
        DotogetherNewActivity form = Robolectric.buildActivity(DotogetherNewActivity.class,
                nextStarted(DotogetherNewActivity.class)).setup().get();
        ((EditTextControlView) form.findViewById(R.id.dotogether_new_title_et)).setText("周六爬山");
        fill(form, R.id.dotogether_location_icon_llyt, DotogetherNewLocation.class, R.id.dotogether_new_location_et, "香山东门");
        fill(form, R.id.dotogether_remark_icon_llyt, DotogetherNewRemark.class, R.id.dotogether_new_remark_et, "带水");
        form.findViewById(R.id.person_right_icon).performClick();
        Intent pick = nextStarted(ContactActivity.class);
        ContactActivity picker = Robolectric.buildActivity(ContactActivity.class, pick).setup().get();
        // Picks a department, then a person in it; listWith finds the list that shows the given
        // text.
        clickItem(TestHost.listWith(picker, R.id.ent_dep_lst, "市场部"), "市场部");
        clickItem(TestHost.listWith(picker, R.id.panelContent_list, "王强"), "王强");
        picker.findViewById(R.id.contact_select_ok).performClick();
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        form.findViewById(R.id.right_ab_btn).performClick(); // 提交
        // The form finishing marks the server's acceptance; the toast and the stored section are
        // checked after that.
        TestHost.waitFor(form::isFinishing);
        assertTrue(form.isFinishing());
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        String stored = server.section("togethers").toString();
        assertTrue(stored.contains("\"title\":\"周六爬山\"") && stored.contains("香山东门") && stored.contains("带水"));

        assertEquals("周六爬山", titles(openList(login("13800000001", "123456"))).get(0));
        TestHost.settle(); // that home's start-up requests answered before 王强 logs in
        assertEquals("周六爬山", titles(openList(login("13800000003", "654321"))).get(0));
    }

    @Test
    public void newFormRefusesMissingContentOrParticipants() throws Exception {
        // Submit stays disabled with no title, with only a title, and after the creator is removed
        // and nobody is picked. Returning nobody also shows the two-person toast.
        login("13800000001", "123456");
        DotogetherNewActivity form = Robolectric.buildActivity(DotogetherNewActivity.class).setup().get();
        View submit = form.findViewById(R.id.right_ab_btn);
        assertFalse(submit.isEnabled());
        ((EditTextControlView) form.findViewById(R.id.dotogether_new_title_et)).setText("周六爬山");
        assertFalse(submit.isEnabled()); // only the creator so far
        form.findViewById(R.id.person_right_icon).performClick();
        Intent pick = nextStarted(ContactActivity.class);
        ContactActivity picker = Robolectric.buildActivity(ContactActivity.class, pick).setup().get();
        ((ViewGroup) picker.findViewById(R.id.contact_selected_container)).getChildAt(0).performClick(); // me, off
        picker.findViewById(R.id.contact_select_ok).performClick(); // nobody
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertFalse(submit.isEnabled());
        assertEquals("您好！新建召集 必须包含2人以上", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void participantJoinsAndSeesWhoJoinedAndPostsOnTheBoard() throws Exception {
        Intent home = login("13800000001", "123456");
        // After the join, the detail's counts change to one joining. The board post shows after
        // reopening, and the participation screen lists answered and unanswered participants with
        // their states.
        DotogetherDetailActivity d = openToAnswer(home);
        answer(d, 0); // 参加
        TestHost.waitFor(() -> participation(d).contains("1人参加"));
        assertEquals("处理成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("共3人，1人参加，1人不参加", participation(d));

        EditTextControlView input = (EditTextControlView) d.findViewById(R.id.dotogether_reply_input);
        input.setText("我六点到");
        d.findViewById(R.id.dotogether_reply_submit).performClick();
        // An emptied input marks that the post went through.
        TestHost.waitFor(() -> "".equals(input.getText()));
        DotogetherDetailActivity again = openDetail(openList(home), 0);
        assertTrue(texts(again.findViewById(R.id.dotogether_reply_lines)).contains("我六点到"));

        again.findViewById(R.id.dotogether_detail_participationdetail_rlyt).performClick();
        DotogetherParticipationDetailActivity who = Robolectric.buildActivity(DotogetherParticipationDetailActivity.class,
                nextStarted(DotogetherParticipationDetailActivity.class)).setup().get();
        ListView answered = (ListView) who.findViewById(R.id.dotogether_participationdetail_havefeedback_lv);
        TestHost.waitFor(() -> answered.getAdapter().getCount() == 2);
        assertEquals("[张伟, 参加, 王强, 不参加]", texts(answered).toString());
        assertEquals("[李娜, 未读]", texts(who.findViewById(R.id.dotogether_participationdetail_nofeedback_lv)).toString());
    }

    @Test
    public void afterAPostTheEmptiedBoxCannotBeSent() throws Exception {
        DotogetherDetailActivity d = openDetail(openList(login("13800000001", "123456")), 0);
        EditTextControlView input = (EditTextControlView) d.findViewById(R.id.dotogether_reply_input);
        input.setText("我六点到");
        d.findViewById(R.id.dotogether_reply_submit).performClick();
        TestHost.waitFor(() -> "".equals(input.getText()));
        // Once the post clears the box, submit is disabled again.
        assertFalse(d.findViewById(R.id.dotogether_reply_submit).isEnabled());
    }

    @Test
    public void declineAsksForAReasonAndCountsAsNotJoining() throws Exception {
        DotogetherDetailActivity d = openToAnswer(login("13800000001", "123456"));
        answer(d, 1); // 不参加
        // Declining opens a reason dialog, and the reason is sent through its negativeButton.
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditTextControlView) reason.findViewById(R.id.user_text_etcv)).setText("出差");
        reason.findViewById(R.id.negativeButton).performClick();
        TestHost.waitFor(() -> participation(d).contains("2人不参加"));
        assertEquals("共3人，0人参加，2人不参加", participation(d));
        // Once the record is answered, the action button is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.right_ab_locker_btn).getVisibility());
    }

    @Test
    public void aJoinThatTheServerRefusesLeavesTheRowUnanswered() throws Exception {
        // The record is made under way before the list loads and ended only afterwards. The row,
        // built from the earlier data, still offers its buttons while the server refuses the join.
        server.section("togethers").get(0).getAsJsonObject().addProperty("beginTime", "1000"); // under way
        TogetherListActivity list = openList(login("13800000001", "123456"));
        server.section("togethers").get(0).getAsJsonObject().addProperty("endTime", "1000"); // ended meanwhile
        ListView lv = (ListView) list.findViewById(R.id.together_list);
        int at = lv.getHeaderViewsCount();
        View row = lv.getAdapter().getView(at, null, lv);
        assertEquals(View.VISIBLE, row.findViewById(R.id.action_tools_bar).getVisibility());
        row.findViewById(R.id.button2).performClick(); // 参加
        // Waits for the join request in the log and for the button to be enabled again, then
        // checks that a freshly built row still offers the buttons.
        TestHost.waitFor(() -> server.received().contains("S2023/2023/3") && row.findViewById(R.id.button2).isEnabled());
        View again = lv.getAdapter().getView(at, null, lv);
        assertEquals(View.VISIBLE, again.findViewById(R.id.action_tools_bar).getVisibility());
    }

    @Test
    public void endedTogetherShowsNoAnswerAndNoButton() throws Exception {
        TogetherListActivity list = openList(login("13800000001", "123456"));
        assertEquals("[周五部门聚餐, 年会彩排]", titles(list).toString());
        ListView lv = (ListView) list.findViewById(R.id.together_list);
        // The row at index 1 after the headers is the older record. It shows the unanswered text
        // and no buttons.
        View row = lv.getAdapter().getView(1 + lv.getHeaderViewsCount(), null, lv);
        assertEquals("未反馈", ((TextView) row.findViewById(R.id.textView5)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.action_tools_bar).getVisibility());
        DotogetherDetailActivity d = openDetail(list, 1);
        TestHost.waitFor(() -> participation(d).length() > 0);
        TextView answer = (TextView) d.findViewById(R.id.right_ab_locker_btn);
        assertTrue(answer.getVisibility() != View.VISIBLE || answer.length() == 0); // no 处理 offered
        // performClick returns false only when no click listener ran, so the hidden or blank
        // button must have none.
        assertFalse(answer.performClick());
    }

    private static ArrayList<String> texts(View v) {
        // Collects non-empty TextView texts depth-first. A ListView is checked before the generic
        // ViewGroup case and read through its adapter, so every row is built with getView, not
        // just the visible children.
        ArrayList<String> out = new ArrayList<String>();
        if (v instanceof ListView) {
            ListView lv = (ListView) v;
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                out.addAll(texts(lv.getAdapter().getView(i, null, lv)));
            }
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        } else if (v instanceof TextView && ((TextView) v).length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    @Test
    public void searchResultShowsTheWholeTitle() throws Exception {
        TogetherListActivity list = openList(login("13800000001", "123456"));
        list.findViewById(R.id.left_ab_btn).performClick(); // 搜索
        TogetherSearchActivity search = Robolectric.buildActivity(TogetherSearchActivity.class,
                nextStarted(TogetherSearchActivity.class)).setup().get();
        TestHost.waitFor(() -> search.localList != null);
        ((TextView) search.findViewById(R.id.search_input)).setText("聚餐");
        ListView found = (ListView) search.findViewById(R.id.list);
        TestHost.waitFor(() -> found.getAdapter().getCount() == 1);
        // Matches the row's full text including its label, so a shortened title fails the check.
        assertTrue(texts(found).contains("主题: 周五部门聚餐"));
    }

    @Test
    public void searchFindsStoredTogetherAndReplyListShowsAnswersToMine() throws Exception {
        TogetherListActivity list = openList(login("13800000001", "123456"));
        list.findViewById(R.id.left_ab_btn).performClick(); // 搜索
        TogetherSearchActivity search = Robolectric.buildActivity(TogetherSearchActivity.class,
                nextStarted(TogetherSearchActivity.class)).setup().get();
        TestHost.waitFor(() -> search.localList != null); // the stored records are read
        ((TextView) search.findViewById(R.id.search_input)).setText("聚餐");
        ListView found = (ListView) search.findViewById(R.id.list);
        TestHost.waitFor(() -> found.getAdapter().getCount() == 1);
        // Opens the found record and waits for the read mark. It then answers join on a second
        // detail built from the same intent, which shows the record as read.
        TestHost.clickItem(found, 0);
        DotogetherDetailActivity d = detail(nextStarted(DotogetherDetailActivity.class));
        assertEquals("周五部门聚餐", ((TextView) d.findViewById(R.id.dotogether_detail_title_tv)).getText().toString());
        TestHost.waitFor(this::markedReadBy张伟);
        answer(detail(d.getIntent()), 0);
        TestHost.waitFor(() -> "处理成功！".equals(ShadowToast.getTextOfLatestToast()));
        TestHost.settle(); // the detail's reload after the answer handled before 王强 logs in (it marks read as who is logged in)

        // 王强, whose 召集 it is, gets the answer through the push channel
        TogetherListActivity mine = openList(login("13800000003", "654321"));
        deliverPush();
        // Waits for a stored reply under the creator's user id, then for the list's notice to
        // show.
        TestHost.waitFor(() -> TogetherReplyDao.getTogetherCount("100003") > 0);
        TestHost.waitFor(() -> mine.findViewById(R.id.together_reply_tip).getVisibility() == View.VISIBLE);
        assertEquals("1条新回复", ((TextView) mine.findViewById(R.id.together_reply_tip_text)).getText().toString());
        mine.findViewById(R.id.together_reply_tip).performClick();
        TogetherReplyListActivity replies = Robolectric.buildActivity(TogetherReplyListActivity.class,
                nextStarted(TogetherReplyListActivity.class)).setup().get();
        // The reply list is reached as the first child of the content root rather than by an id.
        ListView rl = (ListView) ((android.view.ViewGroup) replies.findViewById(android.R.id.content)).getChildAt(0);
        TestHost.waitFor(() -> rl.getAdapter().getCount() == 1);
        assertEquals("[张伟 回复：, 参加\"周五部门聚餐\"]", texts(rl).toString());
        TestHost.clickItem(rl, 0);
        // Clicking the reply opens the detail with the record passed as a serialized extra.
        assertEquals("1001", ((DoTogetherResultModel) nextStarted(DotogetherDetailActivity.class)
                .getSerializableExtra("dotogetherBean")).getId());
    }

    /**
     * One poll of the push channel, handed on as AndroidHeartBeatService.processPacket does
     * (the service's own polling thread does not run under the test's looper).
     */
    private void deliverPush() throws Exception {
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(app);
        // Opens one poll to the URL with the session id stored at login. setDoOutput makes it a
        // POST, and the empty body is sent by closing the output stream.
        HttpURLConnection poll = (HttpURLConnection) new URL(sp.getString("LOG_REQUEST_URL", "")).openConnection();
        poll.setDoOutput(true);
        poll.setRequestProperty("sessionId", sp.getString("LOG_SESSION_ID", ""));
        poll.setRequestProperty("keepAliveTime", "60");
        poll.getOutputStream().close();
        // The whole response body, read as UTF-8, is the packet. It is wrapped in a request with
        // the stored user and company ids and handed to the push-message service.
        String packet = new String(poll.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request();
        request.setExtend("msg", packet);
        request.setExtend("userId", sp.getString("LOG_USER_ID", ""));
        request.setExtend("companyId", sp.getString("ORG_ID", ""));
        request.setServiceCode(ServiceCodes.PUSHMESSAGE_MODULE);
        ServiceFacade.App.callService(request);
    }

    @Test
    public void againFromMyDetailOpensAFilledNewForm() throws Exception {
        // The creator's own record offers 再发起 in place of an answer. It opens the new form filled
        // with the record's title and location and ready to submit.
        DotogetherDetailActivity d = openDetail(openList(login("13800000003", "654321")), 0);
        TextView again = (TextView) d.findViewById(R.id.right_ab_btn);
        assertEquals("再发起", again.getText().toString());
        again.performClick();
        DotogetherNewActivity form = Robolectric.buildActivity(DotogetherNewActivity.class,
                nextStarted(DotogetherNewActivity.class)).setup().get();
        assertEquals("周五部门聚餐", ((EditTextControlView) form.findViewById(R.id.dotogether_new_title_et)).getText());
        assertEquals("公司楼下餐厅", ((TextView) form.findViewById(R.id.dotogether_location_tv)).getText().toString());
        assertTrue(form.findViewById(R.id.right_ab_btn).isEnabled());
    }
}
