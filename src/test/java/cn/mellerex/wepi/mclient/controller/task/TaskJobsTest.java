/*
 * Drives the task screens through Robolectric as a user would: it logs in through TaskHome, opens
 * the task tile, and walks from the list to the create, description, details and done screens. The
 * framework never starts screens here. Each test takes the intent the previous screen fired from
 * TaskHome.next, builds the target activity itself, and relays results back with receiveResult or
 * answer. Every test gets a fresh server from TestHost in setUp, which is stopped in tearDown. The
 * tests check both what the screens show and what the server recorded: the request codes it
 * received and the status stored for each task.
 */
package cn.mellerex.wepi.mclient.controller.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.contacts.ContactActivity;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.UserDao;
import cn.mellerex.wepi.mclient.model.db.TaskModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import com.google.gson.JsonElement;
import com.iflytek.cloud.SpeechRecognizer;
import standin.server.StandInServer;

/** The old task module: create, list and sync, detail, complete; against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    /**
     * The server for one test; its sections and its list of received requests are what the
     * assertions read.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        TestHost.stop(server);
    }

    /**
     * Logs in and opens the tile whose app type matches the task entry of AppListConfig, returning
     * the list screen it leads to; both the login and the tile handling are done by TaskHome.
     */
    private TaskListActivity taskList(String phone, String password) throws Exception {
        FragmentTabsPager home = TaskHome.login(phone, password);
        return TaskHome.openTile(home, AppListConfig.task.getAppType(), TaskListActivity.class);
    }

    /** What the contact picker hands back: the chosen people. */
    private static Intent picked(String userId, String name) {
        UserModel u = new UserModel();
        u.setUserId(userId);
        u.setRealname(name);
        List<UserModel> list = new ArrayList<UserModel>();
        list.add(u);
        return new Intent().putExtra("CONTACT", (Serializable) list);
    }

    /** Starts the screen the program asked for and returns what it handed back to the caller. */
    private static void answer(Activity caller, Intent asked, Activity callee) {
        // Copies the callee's result code and result intent into the caller as the answer to the
        // asked intent, so the caller's onActivityResult handling runs as if the callee had
        // returned; the callee must already have set its result.
        shadowOf(caller).receiveResult(asked, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** The tasks the list screen shows, in order. */
    private static List<TaskModel> tasks(TaskListActivity list) {
        // The adapter a ListView returns wraps the list's own adapter when header rows are
        // present. Items that are not TaskModel are skipped, so index 0 is the first task rather
        // than the first row.
        ListAdapter a = ((ListView) list.findViewById(R.id.task_list_view)).getAdapter();
        List<TaskModel> out = new ArrayList<TaskModel>();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof TaskModel) {
                out.add((TaskModel) a.getItem(i));
            }
        }
        return out;
    }

    /** The status of an old task as the server has it. */
    private String status(long taskId) {
        // Linear scan of the server's tasks section that returns null when no entry carries that
        // id; callers use "P".equals or assertEquals, so an absent task simply fails to match.
        for (JsonElement e : server.section("tasks")) {
            if (e.getAsJsonObject().get("taskId").getAsLong() == taskId) {
                return e.getAsJsonObject().get("status").getAsString();
            }
        }
        return null;
    }

    @Test
    public void createdTaskIsListed() throws Exception {
        TaskListActivity list = taskList("13800000001", "123456");
        // The icon button on the list fires the create intent; the test picks that intent up on
        // the next line and builds the activity by hand.
        list.findViewById(R.id.icon_imgbtn).performClick();
        Intent createIntent = TaskHome.next(CreateTaskActivity.class);
        CreateTaskActivity create = Robolectric.buildActivity(CreateTaskActivity.class, createIntent).setup().get();
        assertFalse(create.findViewById(R.id.right_ab_btn).isEnabled()); // no title yet
        // Set before the voice button is clicked so the recognizer returns this text; the title is
        // filled asynchronously, hence the wait that follows.
        SpeechRecognizer.setResultText("准备周会材料"); // what the person says
        EditTextControlView title = (EditTextControlView) create.findViewById(R.id.taskTitle);
        title.getVoice().performClick();
        TestHost.waitFor(() -> title.getText().toString().length() > 0);

        create.findViewById(R.id.person_right_icon).performClick();
        // The contact picker is never built: its answer, one chosen user with RESULT_OK, is
        // delivered straight to the create screen as the result of the intent the person button
        // fired.
        shadowOf(create).receiveResult(TaskHome.next(ContactActivity.class), Activity.RESULT_OK, picked("100003", "王强"));

        create.findViewById(R.id.btn_task_desc_creation).performClick();
        Intent descIntent = TaskHome.next(TaskDescActivity.class);
        TaskDescActivity desc = Robolectric.buildActivity(TaskDescActivity.class, descIntent).setup().get();
        ((EditTextControlView) desc.findViewById(R.id.et_task_creation_desc)).setText("周一上午十点前");
        desc.findViewById(R.id.right_ab_btn).performClick();
        // The description screen's result is relayed only after its confirm button was clicked, so
        // the result it set is what reaches the create screen.
        answer(create, descIntent, desc);

        // Submitting is asynchronous, so the test waits for the screen to finish before it reads
        // the toast and the server's received requests.
        create.findViewById(R.id.right_ab_btn).performClick();
        TestHost.waitFor(() -> create.isFinishing());
        assertEquals("新建成功", ShadowToast.getTextOfLatestToast());
        // The list refreshes only once the create screen's result is relayed to it. After that the
        // new task is expected first, ahead of the seeded one.
        answer(list, createIntent, create);
        assertTrue(server.received().contains("S2008/2008/1"));
        assertEquals("准备周会材料", tasks(list).get(0).taskTitle);
        assertEquals("周一上午十点前", tasks(list).get(0).taskDesc);
    }

    /** The seeded task (from 王强 to 张伟) after the list's sync, opened by its assignee. */
    private TaskDetailsActivity openSeededTask() throws Exception {
        TaskListActivity list = taskList("13800000001", "123456");
        ListView view = (ListView) list.findViewById(R.id.task_list_view);
        // The list syncs from the server when it opens, and there is nothing to click until rows
        // appear.
        TestHost.waitFor(() -> tasks(list).size() > 0);
        assertEquals("整理季度报表", tasks(list).get(0).taskTitle);
        assertTrue(server.received().contains("S2008/2008/6"));
        UserModel me = new UserModel(); // the assignee as the synced contacts hold him
        me.setUserId("100001");
        me.setRealname("张伟");
        // Stored before the row is clicked, so the user is already in the local store when the
        // details screen is built below.
        DaoFactory.getInstance().getDao(UserDao.class).addUser(me, "E");
        // ListView positions count header rows, so the first task sits at the number of headers.
        // For example, with one header, position 1 is clicked and the same number is passed as the
        // id.
        int row = view.getHeaderViewsCount();
        view.performItemClick(null, row, row);
        Intent details = TaskHome.next(TaskDetailsActivity.class);
        return Robolectric.buildActivity(TaskDetailsActivity.class, details).setup().get();
    }

    @Test
    public void listSyncsAndOpensDetailWhichStartsTheTask() throws Exception {
        TaskDetailsActivity details = openSeededTask();
        // Opening the details moves the seeded task, id 1, to status P on the server; the wait
        // polls the server's own record, not the screen.
        TestHost.waitFor(() -> "P".equals(status(1)));
        assertTrue(server.received().contains("S2008/2008/5"));
        assertEquals("P", status(1));
        // Polled rather than asserted at once, because the button's state changes only after the
        // status request comes back.
        TestHost.waitFor(() -> details.findViewById(R.id.right_ab_btn).isEnabled()); // the answer handled
        assertTrue(details.findViewById(R.id.right_ab_btn).isEnabled());
    }

    @Test
    public void completeWithFeedbackShowsDone() throws Exception {
        TaskDetailsActivity details = openSeededTask();
        View finish = details.findViewById(R.id.right_ab_btn);
        // Clicking finish before it is enabled would not open the done screen, so the test waits
        // for the button first.
        TestHost.waitFor(() -> finish.isEnabled());
        finish.performClick();
        Intent doneIntent = TaskHome.next(TaskDoneActivity.class);
        TaskDoneActivity done = Robolectric.buildActivity(TaskDoneActivity.class, doneIntent).setup().get();
        View send = done.findViewById(R.id.right_ab_btn);
        EditTextControlView feedback = (EditTextControlView) done.findViewById(R.id.et_task_creation_desc);
        // Three spaces check that the send button treats whitespace-only feedback as empty.
        feedback.setText("   ");
        assertFalse(send.isEnabled()); // blank feedback is not sent
        feedback.setText("报表已发邮箱");
        send.performClick();
        TestHost.waitFor(() -> done.isFinishing());
        // The done screen's result goes back to the details screen; only after that are the hidden
        // finish button and the reply row with the "我: " prefix expected.
        answer(details, doneIntent, done);
        assertEquals("F", status(1));
        assertEquals(View.GONE, finish.getVisibility());
        assertEquals("我: 报表已发邮箱", ((TextView) details.findViewById(R.id.task_reply_desc)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.task_reply_row).getVisibility());
    }
}
