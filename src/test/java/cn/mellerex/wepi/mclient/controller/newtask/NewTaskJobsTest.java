/*
 * Robolectric tests for the new-task module: its category list, the tasks of one category, task
 * creation with and without sub-tasks, and the task detail with replies and photos. Each test
 * opens the module's category screen through TaskHome for the same user. It then follows the
 * program by taking each started intent with TaskHome.next, which includes the one-time guide
 * screens the module starts. A contact pick is simulated by handing a screen the result intent
 * from picked(). The server's stored tasks are read back as JSON through newTask to check what
 * each action sent, and one test adds a reply to that JSON before the detail is loaded.
 */
package cn.mellerex.wepi.mclient.controller.newtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.PhotoViewerActivity;
import cn.mellerex.wepi.mclient.controller.contacts.ContactActivity;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.controller.task.TaskHome;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.controller.newtask.details.TaskDetailsActivity;
import cn.mellerex.wepi.mclient.model.vo.NewTaskCatalogResponse;
import cn.mellerex.wepi.mclient.model.vo.NewTaskDetailsModel;
import cn.mellerex.wepi.mclient.model.vo.newtask.NewTaskListResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import standin.server.StandInServer;

/** The new task module: categories, tasks of a category, detail; against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NewTaskJobsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A server is started before each test and stopped in tearDown, even when the test fails.
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        TestHost.stop(server);
    }

    private TaskCategoryActivity categories() throws Exception {
        // This logs in and opens the module's tile by its app type, returning the category screen
        // built for that user.
        return TaskHome.openTile(TaskHome.login("13800000001", "123456"), AppListConfig.newtask.getAppType(),
                TaskCategoryActivity.class);
    }

    /** The categories the screen lists, once it shows some. */
    private static List<NewTaskCatalogResponse> listed(Activity screen) throws Exception {
        ListView view = (ListView) screen.findViewById(R.id.lv_task_category);
        // Categories come from the server, so the wait lasts until the adapter exists and lists
        // some.
        TestHost.waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0);
        ListAdapter a = view.getAdapter();
        List<NewTaskCatalogResponse> out = new ArrayList<NewTaskCatalogResponse>();
        for (int i = 0; i < a.getCount(); i++) {
            // Every adapter item is cast to a category, so an item of any other type would fail
            // the test with a ClassCastException.
            out.add((NewTaskCatalogResponse) a.getItem(i));
        }
        return out;
    }

    private static void longPress(Activity screen, int position) {
        ListView view = (ListView) screen.findViewById(R.id.lv_task_category);
        // The long-click listener is called directly with a null view, and the position is passed
        // as both position and id. This works as long as the listener does not touch the view.
        view.getOnItemLongClickListener().onItemLongClick(view, null, position, position);
    }

    @Test
    public void categoriesListAddDeleteAndGuideOnce() throws Exception {
        TaskCategoryActivity screen = categories();
        // The category screen starts its guide on a first visit. The guide is built from that
        // intent and dismissed, and dismissing it finishes it.
        Activity mask = Robolectric.buildActivity(NewTaskMaskActivity.class, TaskHome.next(NewTaskMaskActivity.class))
                .setup().get();
        mask.findViewById(R.id.bt_i_know).performClick();
        assertTrue(mask.isFinishing());
        assertEquals(4, listed(screen).size());

        screen.findViewById(R.id.ll_add_task).performClick();
        ((EditTextControlView) screen.findViewById(R.id.et_categoty_content)).setText("出差");
        screen.findViewById(R.id.bt_submit).performClick();
        // Adding a category appends it as the fifth entry, index 4, once the list reloads.
        TestHost.waitFor(() -> listed(screen).size() == 5);
        assertEquals("出差", listed(screen).get(4).catalogName);

        screen.findViewById(R.id.ll_add_task).performClick(); // a name taken: the server refuses it
        ((EditTextControlView) screen.findViewById(R.id.et_categoty_content)).setText("工作");
        screen.findViewById(R.id.bt_submit).performClick();
        TestHost.waitFor(() -> "该分类已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该分类已存在", ShadowToast.getTextOfLatestToast());
        // The refused duplicate name leaves the list at five.
        assertEquals(5, listed(screen).size());

        // Index 0 is the default category, and index 3 holds a task. Both are refused
        // synchronously with a toast, while index 4 (the one just added) gets the delete dialog.
        longPress(screen, 0);
        assertEquals("默认任务分类不能删除哦", ShadowToast.getTextOfLatestToast());
        longPress(screen, 3); // 项目A holds a task
        assertEquals("该分类下包含任务，不得删除", ShadowToast.getTextOfLatestToast());
        longPress(screen, 4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_delete).performClick();
        TestHost.waitFor(() -> listed(screen).size() == 4);
        assertEquals(4, listed(screen).size());
        // Besides the list shrinking back to four, the server must have received the request with
        // that key.
        assertTrue(server.received().contains("S2008/2008/18"));

        // a later visit: the guide is not shown again
        Robolectric.buildActivity(TaskCategoryActivity.class).setup();
        // The first guide's intent was already taken above, so any start seen here would be a
        // guide shown a second time.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The category screen (guide dismissed), then the tasks of the category at the position. */
    private NewTaskListActivity tasksOf(int position) throws Exception {
        TaskCategoryActivity screen = categories();
        // The category screen's guide intent is discarded, so the next start taken is the task
        // list.
        TaskHome.next(NewTaskMaskActivity.class);
        listed(screen);
        ListView view = (ListView) screen.findViewById(R.id.lv_task_category);
        // The position passed is also used as the row id.
        view.performItemClick(null, position, position);
        NewTaskListActivity list = Robolectric.buildActivity(NewTaskListActivity.class,
                TaskHome.next(NewTaskListActivity.class)).setup().get();
        TaskHome.next(NewTaskMaskActivity.class); // the list's own one-time guide
        // its first page, when the category has tasks to ask for (the answer also closes the create panel)
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    /** The tasks the list shows (rows of tasks only). */
    private static List<NewTaskListResponse> tasks(NewTaskListActivity list) {
        // Items that are not tasks, or whose id is "-1", are skipped. A list whose adapter is not
        // set yet gives an empty result, so the helper is safe to call inside waits.
        ListAdapter a = ((ListView) list.findViewById(R.id.xlistview)).getAdapter();
        List<NewTaskListResponse> out = new ArrayList<NewTaskListResponse>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object item = a.getItem(i);
            if (item instanceof NewTaskListResponse && !"-1".equals(((NewTaskListResponse) item).id)) {
                out.add((NewTaskListResponse) item);
            }
        }
        return out;
    }

    /** What the contact picker hands back: the chosen people. */
    static Intent picked(String userId, String name) {
        UserModel u = new UserModel();
        u.setUserId(userId);
        u.setRealname(name);
        List<UserModel> list = new ArrayList<UserModel>();
        list.add(u);
        // The list is cast to Serializable so putExtra stores it under "CONTACT" as one
        // serializable value.
        return new Intent().putExtra("CONTACT", (Serializable) list);
    }

    /** A new task as the server holds it. */
    private JsonObject newTask(String title) {
        // This is a linear search of the server's newTasks section by title that returns the first
        // match. With no match it returns null, and callers then fail on get().
        for (JsonElement e : server.section("newTasks")) {
            if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void quickCreateListsTheTaskAsOngoing() throws Exception {
        // Position 1 is the second category.
        NewTaskListActivity list = tasksOf(1); // 工作
        list.findViewById(R.id.ll_add_task).performClick();
        EditTextControlView content = (EditTextControlView) list.findViewById(R.id.et_task_content2);
        list.findViewById(R.id.bt_submit).performClick();
        // Submitting with empty content is refused synchronously with a toast.
        assertEquals(list.getString(R.string.new_task_content_empty), ShadowToast.getTextOfLatestToast());
        content.setText("季度总结");
        list.findViewById(R.id.personContentView).performClick();
        // The contact picker's start is consumed and answered at once with one chosen person, as
        // if picked.
        shadowOf(list).receiveResult(TaskHome.next(ContactActivity.class), Activity.RESULT_OK, picked("100003", "王强"));
        list.findViewById(R.id.bt_submit).performClick();
        TestHost.waitFor(() -> "创建任务成功".equals(ShadowToast.getTextOfLatestToast()));
        TestHost.waitFor(() -> !tasks(list).isEmpty()); // the list reloaded with it
        assertEquals("季度总结", tasks(list).get(0).title);
        assertEquals("0", tasks(list).get(0).status);
        // toUserIds holds the picked id as a JSON array, so the string form includes the quotes.
        assertEquals("[\"100003\"]", newTask("季度总结").get("toUserIds").toString());
    }

    @Test
    public void subTaskFlowCreatesTaskWithItsSubTasks() throws Exception {
        NewTaskListActivity list = tasksOf(1); // 工作
        list.findViewById(R.id.ll_add_task).performClick();
        ((EditTextControlView) list.findViewById(R.id.et_task_content2)).setText("年会筹备");
        // The previous button, the switch and the next button turn on sub-tasks. The next button
        // then starts the sub-task screen instead of submitting.
        list.findViewById(R.id.bt_previous).performClick();
        list.findViewById(R.id.tb_switch).performClick();
        list.findViewById(R.id.bt_next).performClick();
        Intent subIntent = TaskHome.next(SubTaskListActivity.class);
        SubTaskListActivity sub = Robolectric.buildActivity(SubTaskListActivity.class, subIntent).setup().get();

        sub.findViewById(R.id.subtask_add_btn).performClick();
        assertEquals(sub.getString(R.string.subtask_content_empty), ShadowToast.getTextOfLatestToast());
        ((TextView) sub.findViewById(R.id.subtask_title_input)).setText("订场地");
        sub.findViewById(R.id.subtask_executor_row).performClick();
        shadowOf(sub).receiveResult(TaskHome.next(ContactActivity.class), Activity.RESULT_OK, picked("100003", "王强"));
        sub.findViewById(R.id.subtask_time_row).performClick();
        // The date dialog is confirmed without changes, so the sub-task takes the dialog's default
        // time.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_sure).performClick(); // the default: tomorrow
        sub.findViewById(R.id.subtask_add_btn).performClick();
        sub.findViewById(R.id.right_ab_btn).performClick();
        TestHost.waitFor(() -> sub.isFinishing());
        // The two screens were built separately, so the sub-task screen's result is handed to the
        // list by hand, together with the intent that started it.
        shadowOf(list).receiveResult(subIntent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());

        JsonObject task = newTask("年会筹备");
        assertEquals("[\"100003\"]", task.get("toUserIds").toString());
        // The sub-task is stored as its own task, linked through parentId to the new task's id.
        assertEquals(task.get("id").getAsString(), newTask("订场地").get("parentId").getAsString());
        TestHost.waitFor(() -> tasks(list).size() > 0 && "年会筹备".equals(tasks(list).get(0).title));
        assertEquals("年会筹备", tasks(list).get(0).title);

        // its detail lists the sub-tasks
        TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class, tapTask(list, "年会筹备"))
                .setup().get();
        TestHost.waitFor(() -> details.findViewById(R.id.task_subtask_list) != null
                && ((ListView) details.findViewById(R.id.task_subtask_list)).getAdapter().getCount() > 0);
        ListAdapter subs = ((ListView) details.findViewById(R.id.task_subtask_list)).getAdapter();
        NewTaskDetailsModel.SubTask first = null;
        // The detail list mixes row types. The loop stops at the first SubTask item, and stays
        // null if there is none, which would fail the test on first.title.
        for (int i = 0; first == null && i < subs.getCount(); i++) {
            first = subs.getItem(i) instanceof NewTaskDetailsModel.SubTask ? (NewTaskDetailsModel.SubTask) subs.getItem(i) : null;
        }
        assertEquals("订场地", first.title);
    }

    /** Taps the list's row of the task; the program starts its detail screen. */
    private static Intent tapTask(NewTaskListActivity list, String title) throws Exception {
        // Every row with the title is clicked. With duplicates several starts are queued, and
        // TaskHome.next takes the first.
        TestHost.waitFor(() -> tasks(list).size() > 0);
        ListView view = (ListView) list.findViewById(R.id.xlistview);
        ListAdapter a = view.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof NewTaskListResponse && title.equals(((NewTaskListResponse) a.getItem(i)).title)) {
                a.getView(i, null, view).findViewById(R.id.ll_item).performClick();
            }
        }
        return TaskHome.next(TaskDetailsActivity.class);
    }

    @Test
    public void loadMoreAfterAShortFirstPageListsNoTaskTwice() throws Exception {
        // Position 0 is the inbox. The existing note says its first page is shorter than a full
        // one, so a load-more must not append tasks already shown.
        NewTaskListActivity inbox = tasksOf(0); // 收件箱: one page, shorter than a full one
        TestHost.waitFor(() -> tasks(inbox).size() > 0);
        ((View) inbox.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        List<String> ids = new ArrayList<String>();
        for (NewTaskListResponse t : tasks(inbox)) {
            // The title is the failure message, so a duplicate names the task that appeared twice.
            assertFalse(t.title, ids.contains(t.id));
            ids.add(t.id);
        }
    }

    private boolean readBy(String title, String userId) {
        // Matching the id in quotes against the JSON text avoids a false hit when the id is a
        // prefix of a longer one. For example, "100001" does not match "1000012".
        return newTask(title).get("readBy").toString().contains("\"" + userId + "\"");
    }

    @Test
    public void openingAnUnreadTaskMarksItRead() throws Exception {
        NewTaskListActivity inbox = tasksOf(0); // 收件箱: tasks given to me
        // Before opening, the first task in the inbox counts one unread, and the server has no
        // read mark for user 100001.
        assertEquals("1", tasks(inbox).get(0).unReadCount);
        assertFalse(readBy("提交差旅报销单", "100001"));
        tapTask(inbox, "提交差旅报销单");
        TestHost.waitFor(() -> readBy("提交差旅报销单", "100001"));
        assertTrue(readBy("提交差旅报销单", "100001"));
        // Besides the read mark, the server must have received the request with that key.
        assertTrue(server.received().contains("S2008/2008/16"));
    }

    /** The replies the timeline shows. */
    private static List<String> timeline(Activity details) {
        ListView view = (ListView) details.findViewById(R.id.task_timeline_list);
        List<String> out = new ArrayList<String>();
        // A missing list or adapter gives an empty result, so the helper can be polled before the
        // detail has loaded.
        for (int i = 0; view != null && view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            Object item = view.getAdapter().getItem(i);
            if (item instanceof NewTaskDetailsModel.ReplyMsg) {
                NewTaskDetailsModel.ReplyMsg m = (NewTaskDetailsModel.ReplyMsg) item;
                // Each reply becomes contentType:userName:content. The tests match whole entries,
                // with 0 used for text, 1 for the done mark with empty content, and 2 for a photo
                // URL.
                out.add(m.contentType + ":" + m.userName + ":" + m.content);
            }
        }
        return out;
    }

    @Test
    public void detailShowsRepliesTakesOneAndMarksDone() throws Exception {
        NewTaskListActivity inbox = tasksOf(0);
        Intent open = tapTask(inbox, "提交差旅报销单");
        TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class, open).setup().get();
        TestHost.waitFor(() -> timeline(details).contains("0:王强:发票请一并附上"));
        assertTrue(timeline(details).contains("0:王强:发票请一并附上"));

        details.findViewById(R.id.newtask_message_send).performClick();
        // An empty message is refused synchronously with a toast.
        assertEquals(details.getString(R.string.newtask_message_empty), ShadowToast.getTextOfLatestToast());
        ((TextView) details.findViewById(R.id.newtask_message_input)).setText("已提交，请查收");
        details.findViewById(R.id.newtask_message_send).performClick();
        TestHost.waitFor(() -> timeline(details).contains("0:张伟:已提交，请查收"));
        assertTrue(timeline(details).contains("0:张伟:已提交，请查收"));

        details.findViewById(R.id.right_ab_btn).performClick(); // 标记完成
        // The dialog's negative button confirms marking the task done.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        TestHost.waitFor(() -> newTask("提交差旅报销单").get("status").getAsInt() == 1);
        assertEquals(1, newTask("提交差旅报销单").get("status").getAsInt());
        // Marking the task done also adds a type-1 entry with empty content to the timeline.
        TestHost.waitFor(() -> timeline(details).contains("1:张伟:"));
        assertTrue(timeline(details).contains("1:张伟:"));

        // back in the list, the filter's 已完成 shows it
        inbox.findViewById(R.id.right_ab_img_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bt_task_finish).performClick();
        // The finished filter must reload the list to exactly this one task, with status "1".
        TestHost.waitFor(() -> tasks(inbox).size() == 1 && "1".equals(tasks(inbox).get(0).status));
        assertEquals("提交差旅报销单", tasks(inbox).get(0).title);
        assertEquals("1", tasks(inbox).get(0).status);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the gallery decodes the picture
    public void taskPhotoOpensInTheViewerAndIsSavedToTheGallery() throws Exception {
        // a colleague's photo reply; the picture lies on the host's file server
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/arrow_my.png"));
        // Every path under /photo/ is answered with the same PNG bytes from the project's
        // drawables, and the exchange is closed after each answer.
        files.createContext("/photo/", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        files.start();
        // HostGallery is registered under the media authority, and its pictures list is what the
        // final assertions inspect.
        HostGallery gallery = Robolectric.setupContentProvider(HostGallery.class, "media");
        try {
            String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/photo/receipt.png";
            JsonObject reply = new JsonObject();
            reply.addProperty("userId", "100003");
            reply.addProperty("contentType", 2);
            reply.addProperty("createTime", 1420077600000L);
            reply.addProperty("content", url);
            // The photo reply is added to the server's task before the detail screen is opened, so
            // it is part of the detail the screen loads.
            newTask("提交差旅报销单").getAsJsonArray("reply").add(reply);

            TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class,
                    tapTask(tasksOf(0), "提交差旅报销单")).setup().get();
            TestHost.waitFor(() -> timeline(details).contains("2:王强:" + url));
            ListView view = (ListView) details.findViewById(R.id.task_timeline_list);
            for (int i = 0; i < view.getAdapter().getCount(); i++) {
                Object item = view.getAdapter().getItem(i);
                // Only type-2 replies have a photo container, and clicking it starts the viewer
                // with the URL.
                if (item instanceof NewTaskDetailsModel.ReplyMsg && ((NewTaskDetailsModel.ReplyMsg) item).contentType == 2) {
                    view.getAdapter().getView(i, null, view).findViewById(R.id.task_tv_photo_container).performClick();
                }
            }
            Intent show = TaskHome.next(PhotoViewerActivity.class);
            assertEquals(url, show.getStringExtra("PHOTO_URL"));
            PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, show).setup().get();
            viewer.findViewById(R.id.common_ibtn_down).performClick();
            TestHost.waitFor(() -> "成功保存到手机相册".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("成功保存到手机相册", ShadowToast.getTextOfLatestToast());
            // The download stores exactly one picture, and it is not empty.
            assertEquals(1, gallery.pictures.size());
            assertTrue(gallery.pictures.get(0).length() > 0);
        } finally {
            // The file server is stopped with no delay even when an assertion fails, so its port
            // is not kept open.
            files.stop(0);
        }
    }
}
