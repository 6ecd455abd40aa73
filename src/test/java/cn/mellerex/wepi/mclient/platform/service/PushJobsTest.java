/*
 * Drives the app under Robolectric against a local StandInServer to check server push. Each test
 * logs in on LoginActivity, builds home (FragmentTabsPager) and hosts the app's services through
 * TestHost, then has a second device act through OtherDevice and asserts what the app shows.
 * tapNotification waits for a notification's text, fires its content intent and collects the
 * opened activities through started(), which calls hostServices again on every poll. The services
 * map is shared state: login fills it, and tearDown destroys every controller in it and ends the
 * push channel before stopping the server, so each test starts with a fresh server and no hosted
 * services.
 */
package cn.mellerex.wepi.mclient.platform.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import cn.mellerex.wepi.HostInstrumentation;
import cn.mellerex.wepi.OtherDevice;
import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.announcement.AnnouncementActivity;
import cn.mellerex.wepi.mclient.controller.announcement.AnnouncementDetailsWebsite;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.dotogether.DotogetherDetailActivity;
import cn.mellerex.wepi.mclient.controller.dotogether.TogetherListActivity;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.controller.newtask.TaskCategoryActivity;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import standin.server.StandInServer;

/**
 * Push: after login the app long-polls the stand-in; a colleague's new announcement, task or 召集
 * comes as a notification whose tap opens home → list → detail; a login on another phone sends
 * the app back to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostInstrumentation.class)
public class PushJobsTest {

    /**
     * Device id passed as the last argument to OtherDevice.login, both for the manager's sessions
     * and, in the last test, for the same account logging in a second time.
     */
    private static final String OTHER_PHONE = "860000000000099";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by service class name, as the containsKey checks in login show; filled by
     * TestHost.hostServices and handed whole to endPushChannel in tearDown.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
    private StandInServer server;
    /**
     * Stays null in a test that fails before login finishes, which is why tearDown checks it
     * before pausing.
     */
    private ActivityController<FragmentTabsPager> home;

    @Before
    public void setUp() throws Exception {
        // A new server for every test; tearDown stops it.
        server = TestHost.startServer();
        // Stored before any activity is built, so every screen created later in the test reads
        // false for this key.
        BaseSharedPreferences.getInstance(app).setBoolean("firstInstallation", false);
    }

    @After
    public void tearDown() {
        if (home != null && !home.get().isDestroyed()) {
            home.pause(); // a screen in the background no longer hears pushes
        }
        // Services are destroyed first, then the push channel is ended, and the server is stopped
        // last.
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        TestHost.endPushChannel(services); // its delayed fetch would ask the next test's server
        TestHost.stop(server);
    }

    private void hostServices() throws Exception {
        TestHost.hostServices(services);
    }

    /** The app logged in on the login screen and showing home, its services running. */
    private void login(String phone, String password) throws Exception {
        // setup() runs create, start and resume, so the login form's views exist before they are
        // filled in.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        ((EditTextControlView) login.findViewById(R.id.user_text_etcv)).setText(phone);
        ((EditTextControlView) login.findViewById(R.id.pas_text_etcv)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // started(1) drains every queued intent, so this equality also fails if the login started
        // any activity besides home.
        assertEquals(Arrays.asList(FragmentTabsPager.class.getName()), started(1));
        // Robolectric does not end the controller when the activity finishes, so the test runs the
        // lifecycle down itself.
        screen.pause().stop().destroy(); // it finished
        // Started activities are only recorded, never launched, so home is built here by hand,
        // without the intent that started it.
        home = Robolectric.buildActivity(FragmentTabsPager.class).setup();
        // Services are hosted after home is set up; the two assertions require the heartbeat and
        // message-receiver services to be among them.
        hostServices();
        assertTrue(services.containsKey(AndroidHeartBeatService.class.getName()));
        assertTrue(services.containsKey(ReceiverMessageService.class.getName()));
    }

    /** The names of the next n activities started (within 15 s), the newest (top) first. */
    private List<String> started(int n) throws Exception {
        // Filled inside the lambda across polls, so the list keeps growing until it holds at least
        // n names.
        List<String> names = new ArrayList<String>();
        TestHost.waitFor(() -> {
            hostServices();
            // Every queued intent is drained, not just n of them, so a later call only sees
            // activities started after this one.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
                names.add(i.getComponent().getClassName());
            }
            return names.size() >= n;
        });
        return names;
    }

    private List<Notification> notifications() {
        // Reads the shadow NotificationManager's record; tapNotification always takes element 0.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Waits for the notification with this text and taps it: the activities it opens. */
    private List<String> tapNotification(String text, int screens) throws Exception {
        // Allows up to 25000 ms for the push to arrive and checks the list is not empty before
        // reading element 0.
        TestHost.waitFor(() -> !notifications().isEmpty() && text.equals(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString()), 25000);
        // Checks again once the wait ends, so a wrong or missing text fails here with the expected
        // and actual values.
        assertEquals(text, notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Firing the PendingIntent starts the activities it holds; started(screens) then reads
        // them newest first.
        notifications().get(0).contentIntent.send();
        return started(screens);
    }

    /** 张伟 (manager of 星河科技) on his own phone. */
    private String manager() throws Exception {
        // Logs the manager in from OTHER_PHONE; the returned string is what OtherDevice.send takes
        // as its second argument.
        return OtherDevice.login(server.url(), "13800000001", "123456", OTHER_PHONE);
    }

    @Test
    public void aNewAnnouncementIsNotifiedAndItsTapOpensHomeTheListAndIt() throws Exception {
        login("13800000003", "654321");
        OtherDevice.send(server.url(), manager(), "S2011", "2011", "7",
                new JSONObject().put("announcementTitle", "周五停电").put("announcementContent", "全天停电"));
        // Newest first: the tap opened home, then the announcement list, then this announcement's
        // page.
        assertEquals(Arrays.asList(AnnouncementDetailsWebsite.class.getName(), AnnouncementActivity.class.getName(),
                FragmentTabsPager.class.getName()), tapNotification("公告: 周五停电", 3));
    }

    @Test
    public void aTaskForMeIsNotifiedAndItsTapOpensHomeAndTheTaskCategories() throws Exception {
        login("13800000003", "654321");
        OtherDevice.send(server.url(), manager(), "S2008", "2008", "11", new JSONObject().put("catalogId", "1")
                .put("title", "整理报表").put("desc", "").put("endTime", "20300101120000").put("toUserIds", new JSONArray().put("100003")));
        // Only two screens here: home and the task categories, with no detail page on top.
        assertEquals(Arrays.asList(TaskCategoryActivity.class.getName(), FragmentTabsPager.class.getName()),
                tapNotification("任务:整理报表", 2));
    }

    @Test
    public void aTogetherWithMeIsNotifiedAndItsTapOpensHomeTheListAndIt() throws Exception {
        login("13800000003", "654321");
        // Two participants: the first carries a status of "1", the second has no status field.
        JSONArray people = new JSONArray().put(new JSONObject().put("id", "100001").put("status", "1"))
                .put(new JSONObject().put("id", "100003"));
        OtherDevice.send(server.url(), manager(), "S2023", "2023", "1",
                new JSONObject().put("title", "周末聚餐").put("participateUser", people));
        assertEquals(Arrays.asList(DotogetherDetailActivity.class.getName(), TogetherListActivity.class.getName(),
                FragmentTabsPager.class.getName()), tapNotification("召集:周末聚餐", 3));
    }

    @Test
    public void aLoginOnAnotherPhoneSendsTheAppBackToTheLoginScreen() throws Exception {
        login("13800000003", "654321");
        // 王强 has used his other phone before
        server.section("loginDevices").add(new com.google.gson.JsonParser()
                .parse("{\"mobile\":\"13800000003\",\"imei\":\"" + OTHER_PHONE + "\",\"model\":\"other\"}"));
        // The second login must succeed and return a non-empty value.
        assertTrue(!OtherDevice.login(server.url(), "13800000003", "654321", OTHER_PHONE).isEmpty());
        assertEquals(Arrays.asList(LoginActivity.class.getName()), started(1));
        // The default is also "", so this passes whether the saved password was removed or set to
        // empty.
        assertEquals("", BaseSharedPreferences.getInstance(app).getString("USER_PASSWORD_KEY", ""));
    }

    @Test
    public void onTheAnnouncementListANewOneRefreshesItWithoutANotification() throws Exception {
        login("13800000003", "654321");
        // The announcement list is in the foreground when the push arrives.
        Robolectric.buildActivity(AnnouncementActivity.class).setup();
        // Requests received so far; the sublists below look only at requests after the send.
        int asked = server.received().size();
        OtherDevice.send(server.url(), manager(), "S2011", "2011", "7",
                new JSONObject().put("announcementTitle", "周五停电").put("announcementContent", "全天停电"));
        // Waits until the app has made a request whose path contains this string, that is, until
        // the list has refreshed.
        TestHost.waitFor(() -> server.received().subList(asked, server.received().size()).contains("S2011/2011/8"));
        // A condition that never holds just spends 1500 ms, leaving time for a late notification
        // to appear.
        TestHost.waitFor(() -> false, 1500);
        assertTrue(server.received().subList(asked, server.received().size()).contains("S2011/2011/8"));
        assertTrue(notifications().isEmpty());
    }
}
