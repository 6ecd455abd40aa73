package cn.mellerex.wepi.mclient.controller.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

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
import cn.mellerex.wepi.mclient.model.db.TaskModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import standin.server.StandInServer;

/** The old task module: create, list and sync, detail, complete; against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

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
        shadowOf(caller).receiveResult(asked, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** The tasks the list screen shows, in order. */
    private static List<TaskModel> tasks(TaskListActivity list) {
        ListAdapter a = ((ListView) list.findViewById(R.id.task_list_view)).getAdapter();
        List<TaskModel> out = new ArrayList<TaskModel>();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof TaskModel) {
                out.add((TaskModel) a.getItem(i));
            }
        }
        return out;
    }

    @Test
    public void createdTaskIsListed() throws Exception {
        TaskListActivity list = taskList("13800000001", "123456");
        list.findViewById(R.id.icon_imgbtn).performClick();
        Intent createIntent = TaskHome.next(CreateTaskActivity.class);
        CreateTaskActivity create = Robolectric.buildActivity(CreateTaskActivity.class, createIntent).setup().get();
        ((EditTextControlView) create.findViewById(R.id.taskTitle)).setText("准备周会材料");

        create.findViewById(R.id.person_right_icon).performClick();
        shadowOf(create).receiveResult(TaskHome.next(ContactActivity.class), Activity.RESULT_OK, picked("100003", "王强"));

        create.findViewById(R.id.btn_task_desc_creation).performClick();
        Intent descIntent = TaskHome.next(TaskDescActivity.class);
        TaskDescActivity desc = Robolectric.buildActivity(TaskDescActivity.class, descIntent).setup().get();
        ((EditTextControlView) desc.findViewById(R.id.et_task_creation_desc)).setText("周一上午十点前");
        desc.findViewById(R.id.right_ab_btn).performClick();
        answer(create, descIntent, desc);

        create.findViewById(R.id.right_ab_btn).performClick();
        TestHost.waitFor(() -> create.isFinishing());
        assertEquals("新建成功", ShadowToast.getTextOfLatestToast());
        answer(list, createIntent, create);
        assertTrue(server.received().contains("S2008/2008/1"));
        assertEquals("准备周会材料", tasks(list).get(0).taskTitle);
        assertEquals("周一上午十点前", tasks(list).get(0).taskDesc);
    }
}
