/*
 * Tests the first entry of the convenience-services screen against a local server. When the
 * external package is absent, the tap shows a dialog whose download button starts DownApkService
 * with a URL on the file server, and running the service stores the file. When the package is
 * installed, the tap starts the app's main screen and queues no download service. The screen is
 * built directly and the service is driven by hand.
 */
package cn.mellerex.wepi.mclient.controller.handyservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import java.io.File;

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
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.LoginToHome;
import cn.mellerex.wepi.mclient.service.DownApkService;
import standin.server.StandInServer;

/** 便民服务 (started by the host: nothing in the code opens it): 客运通 opened, or downloaded. */
@RunWith(RobolectricTestRunner.class)
public class HandyserviceJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        DownApkService.updating = false; // a new process: no download under way
        // Logs in before each test, so the screen runs with a session.
        LoginToHome.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        TestHost.stop(server);
    }

    private void tapKeyuntong() {
        HandyserviceActivity screen = Robolectric.buildActivity(HandyserviceActivity.class).setup().get();
        // The list is taken as the content view's first child; position 0 is the entry under test.
        ListView list = (ListView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 0, 0);
    }

    /** The download the program asked the system to run, or null (other services skipped). */
    private Intent downloadStarted() {
        // Pops started services one by one, discarding any other service, until DownApkService is
        // found or the queue runs dry.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (DownApkService.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void keyuntongNotInstalledIsDownloadedFromTheFileServer() throws Exception {
        tapKeyuntong();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick(); // 现在去下载
        assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());
        Intent download = downloadStarted();
        // The URL is built on the address of the server this test started.
        assertEquals(server.url() + "/wepi/si/keyuntong/apk/keyuntong.apk", download.getStringExtra("newApk_url"));

        // the system runs the service
        DownApkService service = Robolectric.buildIntentService(DownApkService.class, download).create().get();
        java.lang.reflect.Method handle = DownApkService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, download);
        // The static updating flag clears when the download has finished.
        TestHost.waitFor(() -> !DownApkService.updating);
        File apk = new File(Config.APK_FLODER, "keyuntong.apk");
        // The saved file must have the size the server serves for that path.
        assertEquals(4096, apk.length());
        assertTrue(!DownApkService.updating); // done: the install prompt is up
    }

    @Test
    public void keyuntongInstalledOpensTheApp() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.trunk.ticket.plug";
        // A package of that name in the shadow package manager makes the screen treat the app as
        // installed.
        shadowOf(app.getPackageManager()).installPackage(installed);
        tapKeyuntong();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.trunk.ticket.plug.activity.MainAct", open.getComponent().getClassName());
        // The tap queued no download service.
        assertNull(downloadStarted());
    }
}
