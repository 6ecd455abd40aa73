/*
 * Drives the schedule screens under Robolectric against a local server. The cases cover opening
 * the schedule tile after login, listing the day's memos and tasks, and creating, editing and
 * deleting memos. They also page the month calendar and follow reminders from a scheduled alarm
 * through AlarmReceiver to AlarmScreen and its wake and keyguard locks. Each case starts a server,
 * and what got synced is read from the local database through DatabaseManager's Memo DAO. Screens
 * are chained by taking the intent each click started with TaskHome.next and building that
 * activity by hand, and times pass to and from the server as strings in the TIME pattern.
 */
package cn.mellerex.wepi.mclient.controller.timetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.controller.task.TaskDetailsActivity;
import cn.mellerex.wepi.mclient.controller.task.TaskHome;
import cn.mellerex.wepi.mclient.controller.timetracking.reminder.AlarmMG;
import cn.mellerex.wepi.mclient.controller.timetracking.reminder.AlarmReceiver;
import cn.mellerex.wepi.mclient.controller.timetracking.reminder.AlarmScreen;
import cn.mellerex.wepi.mclient.dao.greendao.DaoMaster;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.Memo;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import standin.server.StandInServer;

/** Schedule, memos and reminders (日程), from the home tile, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    /**
     * Server time pattern: 08:30:00 on a day formats as that day's eight date digits followed by
     * 083000. SimpleDateFormat keeps internal state, so sharing it assumes calls do not overlap.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Started before each case and stopped after it; the helpers below read and change its memos
     * section directly.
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

    /** Logs in as 张伟 and taps the 日程 tile; waits until the server's schedule is stored. */
    private ActivityController<TimeTrackingActivity> schedule() throws Exception {
        // Returns the home tabs after login; the tile grid may still be filling, so its scan is
        // polled.
        FragmentTabsPager home = TaskHome.login("13800000001", "123456");
        GridView grid = (GridView) home.findViewById(R.id.my_GridView);
        // One-element array so the lambda can record the position; -1 means no calendar tile has
        // appeared yet.
        int[] at = { -1 };
        TestHost.waitFor(() -> {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (((SiApp) grid.getAdapter().getItem(i)).getAppType() == AppListConfig.calendar.getAppType()) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        // The click only records the intent; the schedule activity is built from it on the next
        // line.
        grid.performItemClick(null, at[0], at[0]);
        ActivityController<TimeTrackingActivity> s = Robolectric.buildActivity(TimeTrackingActivity.class,
                TaskHome.next(TimeTrackingActivity.class)).setup();
        // Memo 1 is part of the server's data, so its arrival in the local store shows the sync
        // has begun writing.
        TestHost.waitFor(() -> memo("1") != null);
        return s;
    }

    private static Memo memo(String id) {
        // Loads every stored memo and compares ids, returning null until the sync has written that
        // id.
        for (Memo m : DatabaseManager.getInstance().getDaoSession().getMemoDao().loadAll()) {
            if (m.getMemoId().equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** Today at the hour, as the server stores times. */
    private static String today(int hour) {
        // Minutes are fixed at 30 and seconds at 0, so today(8) gives 08:30:00 today; leftover
        // milliseconds do not matter because the pattern drops them.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 30);
        c.set(Calendar.SECOND, 0);
        return TIME.format(c.getTime());
    }

    /** A memo of 张伟 in the server's data. */
    private JsonObject serverMemo(String id) {
        for (JsonElement e : server.section("memos")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject addServerMemo(String id, String title, String begin, String end) {
        // The memo belongs to user 100001 with its alarm flag off, and it is added to the server's
        // memos before login so the sync picks it up.
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("userId", "100001");
        m.addProperty("companyId", "c1001");
        m.addProperty("title", title);
        m.addProperty("beginTime", begin);
        m.addProperty("endTime", end);
        m.addProperty("alarmFlag", "0");
        m.addProperty("sourceName", "0");
        server.section("memos").add(m);
        return m;
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row is cast to Memo, tasks included, since synced tasks are stored as memos
            // too.
            out.add(((Memo) list.getAdapter().getItem(i)).getTitle());
        }
        return out;
    }

    /** Confirms the open confirm dialog. */
    private static void confirm() {
        // Reads the most recent dialog Robolectric saw, so it must run right after the click that
        // opened the confirm dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
    }

    @Test
    public void scheduleShowsTheDaysMemosTasksAnd召集AndOpensEachItemsScreen() throws Exception {
        addServerMemo("50", "晨会", today(8), today(9));
        // Moves the first server task's due time to 15:30 today so that it lands on today's list.
        JsonObject task = server.section("tasks").get(0).getAsJsonObject();
        task.addProperty("taskEndTime", TIME.parse(today(15)).getTime()); // due today
        ActivityController<TimeTrackingActivity> c = schedule();
        TimeTrackingActivity s = c.get();

        // the whole schedule is stored: memos, an SI meeting, 召集, old and new tasks (row by row, after memo 1)
        TestHost.waitFor(() -> memo("2") != null && memo("together1001") != null && memo("newtask1") != null);
        assertEquals("季度总结会", memo("1").getTitle());
        // Memo 2's comeon field holds its source module name, here 会议管理.
        assertEquals("会议管理", memo("2").getComeon());
        assertEquals("周五部门聚餐", memo("together1001").getTitle());
        assertEquals("提交差旅报销单", memo("newtask1").getTitle());
        // today's list: the memo and the task due today, by start time
        ListView list = (ListView) s.findViewById(R.id.timetracking_lv);
        // Waits for exactly two rows: the 08:30 memo and the task due today; the other synced
        // items belong to other days.
        TestHost.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("[晨会, 整理季度报表]", titles(list).toString());

        list.performItemClick(null, 0, 0);
        // A memo row opens the memo detail with the memo id in the result extra; the task row
        // opens task details instead.
        assertEquals("50", TaskHome.next(TimeTrackingDeailActivity.class).getStringExtra("result"));
        list.performItemClick(null, 1, 1);
        TaskHome.next(TaskDetailsActivity.class);
    }

    @Test
    public void theCurtainScreenPagesItsMonthAndShowsTheWeekOfATappedDay() throws Exception {
        // Built without login, as the month calendar needs no server data.
        TimeTrackingActivity2 s = Robolectric.buildActivity(TimeTrackingActivity2.class).setup().get();
        ViewFlipper months = (ViewFlipper) s.findViewById(R.id.flipper);
        View shown = months.getChildAt(0);
        // A fling from x 300 to x 100 with a negative x velocity goes left, to the next month.
        s.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0),
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0), -1000, 0); // to the left
        assertNotSame(shown, months.getChildAt(0)); // the curtain is open: the next month shows
        s.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0),
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 100, 0), 1000, 0); // and back
        // Clicks the cell at index 15 of the shown month grid; the week flipper then shows a grid
        // of seven days.
        TestHost.clickItem((GridView) ((ViewFlipper) s.findViewById(R.id.flipper)).getChildAt(0), 15);
        ViewFlipper week = (ViewFlipper) s.findViewById(R.id.flipper_week);
        assertEquals(7, ((GridView) week.getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void newMemoIsStoredAndShownOnItsDayAndItsReminderRings() throws Exception {
        ActivityController<TimeTrackingActivity> c = schedule();
        TimeTrackingActivity s = c.get();
        while (Calendar.getInstance().get(Calendar.MINUTE) == 0) { // the default start is now: no reminder left
            Thread.sleep(1000);
        }
        // The action-bar image button opens the new memo form.
        s.findViewById(R.id.right_ab_img_btn).performClick();
        MemoNewActivity form = Robolectric.buildActivity(MemoNewActivity.class, TaskHome.next(MemoNewActivity.class))
                .setup().get();
        form.findViewById(R.id.right_ab_btn).performClick(); // no title
        assertEquals(s.getString(R.string.memo_title_tip), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.et_memo_title)).setText("客户拜访");
        form.findViewById(R.id.layout_memo_remindtime).performClick();
        // The reminder offsets appear in a popup window; populateItems makes its ListView create
        // the rows so getChildAt finds them.
        ListView offsets = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gv_remind_time);
        shadowOf(offsets).populateItems();
        offsets.getChildAt(1).findViewById(R.id.btn_remind_time).performClick(); // at the start
        form.findViewById(R.id.right_ab_btn).performClick();
        confirm();
        TestHost.waitFor(() -> form.isFinishing());
        assertEquals(s.getString(R.string.memo_save_success), ShadowToast.getTextOfLatestToast());

        // The new memo is looked up as id 3, both on the server and in the local store.
        JsonObject stored = serverMemo("3");
        assertEquals("客户拜访", stored.get("title").getAsString());
        assertEquals("1", stored.get("alarmFlag").getAsString());
        Memo m = memo("3");
        Date start = TIME.parse(stored.get("beginTime").getAsString());
        assertEquals(start, m.getStartTime());
        // Today's list shows only memos starting today, so this check runs only when the default
        // start still falls on today.
        if (new SimpleDateFormat("yyyyMMdd").format(start).equals(new SimpleDateFormat("yyyyMMdd").format(new Date()))) {
            c.pause().resume();
            assertTrue(titles((ListView) s.findViewById(R.id.timetracking_lv)).contains("客户拜访"));
        }

        // the host's alarm at the start time rings: the alarm screen shows the memo until dismissed
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Compared to the minute, since the server string keeps no milliseconds and the alarm time
        // may carry some.
        assertEquals(start.getTime() / 60000, alarm.getTriggerAtMs() / 60000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        // The receiver gets the saved intent by hand, as the alarm would deliver it; it starts
        // AlarmScreen, which is built next.
        new AlarmReceiver().onReceive(app, fired);
        AlarmScreen ring = Robolectric.buildActivity(AlarmScreen.class, TaskHome.next(AlarmScreen.class)).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("客户拜访", ((TextView) d.findViewById(R.id.alarm_content)).getText().toString());
        d.findViewById(R.id.btn_alarm_ok).performClick();
        TestHost.waitFor(() -> ring.isFinishing()); // the dismissed reminder closes its screen
        assertTrue(ring.isFinishing());
        assertTrue(alarms.getScheduledAlarms().isEmpty()); // cancelled
    }

    @Test
    public void memoIsEditedThenDeletedFromItsDetail() throws Exception {
        addServerMemo("50", "晨会", today(8), today(9));
        ActivityController<TimeTrackingActivity> c = schedule();
        TimeTrackingActivity s = c.get();
        ListView list = (ListView) s.findViewById(R.id.timetracking_lv);
        TestHost.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        ActivityController<TimeTrackingDeailActivity> dc = Robolectric.buildActivity(TimeTrackingDeailActivity.class,
                TaskHome.next(TimeTrackingDeailActivity.class)).setup();
        TimeTrackingDeailActivity detail = dc.get();
        assertEquals("晨会", ((TextView) detail.findViewById(R.id.title_tv)).getText().toString());

        detail.findViewById(R.id.right_ab_btn).performClick(); // 修改
        MemoEditActivity edit = Robolectric.buildActivity(MemoEditActivity.class, TaskHome.next(MemoEditActivity.class))
                .setup().get();
        EditText title = (EditText) edit.findViewById(R.id.et_memo_title);
        assertEquals("晨会", title.getText().toString());
        title.setText("部门晨会");
        Application app = RuntimeEnvironment.getApplication();
        // Sets alarm 50 an hour ahead so that saving the memo with no reminder can be seen to
        // cancel it.
        AlarmMG.setAlarm(app, 50, System.currentTimeMillis() + 3600000); // a reminder set before
        edit.findViewById(R.id.right_ab_btn).performClick(); // saved with none
        confirm();
        TestHost.waitFor(() -> edit.isFinishing());
        assertEquals("部门晨会", serverMemo("50").get("title").getAsString());
        assertEquals("部门晨会", memo("50").getTitle());
        // Saving without a reminder left no scheduled alarm, including the one set above.
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());

        // Pausing and resuming the detail stands for returning to it after the edit screen closed.
        dc.pause().resume();
        detail.findViewById(R.id.delect_btn).performClick();
        confirm();
        TestHost.waitFor(() -> detail.isFinishing());
        assertNull(serverMemo("50"));
        assertNull(memo("50"));
        // Only memo 50 is deleted; memo 1 stays on the server.
        assertNotNull(serverMemo("1"));
    }

    @Test
    public void reminderThatLitTheScreenLetsItGoOffOnceDismissed() throws Exception {
        schedule();
        Application app = RuntimeEnvironment.getApplication();
        // With the screen reported off, the alarm screen takes a wake lock to light it.
        shadowOf(app.getSystemService(PowerManager.class)).setIsScreenOn(false);
        ActivityController<AlarmScreen> rc = Robolectric.buildActivity(AlarmScreen.class,
                new Intent(app, AlarmScreen.class).putExtra(AlarmMG.ALARM_ID, 1)).setup();
        PowerManager.WakeLock lit = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lit.isHeld()); // the reminder lights the screen
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alarm_ok).performClick();
        TestHost.waitFor(() -> rc.get().isFinishing());
        // The lock is checked only after the activity has been paused, stopped and destroyed,
        // which is where it is expected to be released.
        rc.pause().stop().destroy();
        assertFalse(lit.isHeld());
    }

    @Test
    public void aNewReminderClosesTheOneShowingAndGivesBackTheLock() throws Exception {
        schedule();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true); // locked
        // The keyguard lock AlarmMG works with is fetched here so its state can be watched across
        // both rings.
        KeyguardManager.KeyguardLock lock = AlarmMG.getKeyguardLock(app);
        Intent ring = new Intent(app, AlarmReceiver.class).putExtra(AlarmMG.ALARM_ID, 1);
        new AlarmReceiver().onReceive(app, ring);
        Robolectric.buildActivity(AlarmScreen.class, TaskHome.next(AlarmScreen.class)).setup();
        assertFalse(shadowOf(lock).isEnabled()); // the reminder shows over the lock
        new AlarmReceiver().onReceive(app, ring); // the next one rings while it shows
        // The second ring closes the showing screen, which re-enables the lock; the wait is given
        // 500 as its limit.
        TestHost.waitFor(() -> shadowOf(lock).isEnabled(), 500);
        assertTrue(shadowOf(lock).isEnabled());
    }

    @Test
    public void memoStoredBeforeTheUpdateFromDatabaseVersion22IsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Memo kept = new Memo("60");
        kept.setTitle("周会");
        // The memo is written before the version is changed, so it sits in the database the
        // upgrade will open.
        DatabaseManager.getInstance().getDaoSession().getMemoDao().insertOrReplace(kept);
        // Marking the database as version 22 makes the next init take the upgrade path from that
        // version.
        DatabaseManager.getInstance().getDB().setVersion(22); // as the earlier release left it
        DatabaseManager.getInstance().init(app, "old_wepi_db"); // the updated app opens it
        // A new session on the reopened database proves the memo survived the upgrade, not just a
        // cached object.
        Memo found = new DaoMaster(DatabaseManager.getInstance().getDB()).newSession().getMemoDao().load("60");
        assertEquals("周会", found == null ? null : found.getTitle());
    }
}
