/*
 * Runs three of the app's services under Robolectric against a local StandInServer. The update
 * test clicks the version check on AboutActivity, finishes it before the reply arrives, builds
 * DialogActivity from the intent that was started, accepts the prompt, then calls DownApkService's
 * onHandleIntent by reflection and checks the downloaded file and the install intent. The
 * caller-id test logs in, waits for the company directory to be stored, then sets the shadow
 * phone's call state to ringing and idle and watches the overlay window through the shadow
 * WindowManager. Each test gets its own server, created in setUp and stopped in tearDown.
 */
package cn.mellerex.wepi.mclient.platform.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.LoginToHome;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.home.DialogActivity;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.controller.my.AboutActivity;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.DownApkService;
import standin.server.StandInServer;

/** The other services: the update prompt over DialogActivity and its download, the caller id. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        BaseSharedPreferences.getInstance(app).setBoolean("firstInstallation", false);
    }

    @After
    public void tearDown() {
        TestHost.stop(server);
    }

    private Intent next(Class<?> cls) throws Exception {
        // A one-element array, because the lambda can only assign through an effectively final
        // reference.
        final Intent[] next = new Intent[1];
        // Each poll removes one started intent, so intents of other classes ahead of the wanted
        // one are consumed and dropped.
        TestHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(cls.getName()));
        // Repeats the class check after the wait, so a timeout fails with the name actually found,
        // or null if none was.
        assertEquals(cls.getName(), next[0] == null ? null : next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void anUpdateFoundAfterLeavingAboutIsPromptedOverDialogActivityDownloadedAndOfferedForInstall() throws Exception {
        DownApkService.updating = false; // a new process: no download under way
        LoginToHome.login("13800000001", "123456");
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        about.get().findViewById(R.id.check_version_layout).performClick();
        about.get().finish(); // left before the answer came
        // AboutActivity is already gone, so the prompt has to come through DialogActivity, built
        // here from the intent that was started.
        Robolectric.buildActivity(DialogActivity.class, next(DialogActivity.class)).setup();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The positive button is expected to start DownApkService; the wait below polls every
        // started service for it.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(() -> shadowOf(app).getAllStartedServices().stream()
                .anyMatch(s -> s.getComponent().getClassName().equals(DownApkService.class.getName())));
        Intent download = null;
        // Drains the started-service queue; each later DownApkService intent replaces the one kept
        // earlier.
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;) {
            download = s.getComponent().getClassName().equals(DownApkService.class.getName()) ? s : download;
        }
        assertEquals(DownApkService.class.getName(), download.getComponent().getClassName());
        // The download address is the server's base URL followed by the package path.
        assertEquals(server.url() + "/wepi/ver/wepi.apk", download.getStringExtra("newApk_url"));

        // the system runs the service: the file comes down, then the install prompt
        DownApkService service = Robolectric.buildIntentService(DownApkService.class, download).create().get();
        // onHandleIntent is not public, and building an IntentService controller with create()
        // does not call it, so it is invoked directly by reflection.
        Method handle = DownApkService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, download);
        // The static flag drops back to false once the download ends; only then is the file length
        // checked.
        TestHost.waitFor(() -> !DownApkService.updating);
        assertEquals(4096, new File(Config.APK_FLODER, "wepi.apk").length());
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick(); // 确定
        // Install must be the next started activity: ACTION_INSTALL_PACKAGE with the downloaded
        // file's URI as its data.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals(Uri.fromFile(new File(Config.APK_FLODER, "wepi.apk")), install.getData());
    }

    @Test
    public void noUpdateLeavesDialogActivityAtOnce() throws Exception {
        // With no update to show, DialogActivity built without an intent is already finishing once
        // setup() returns.
        ActivityController<DialogActivity> dialog = Robolectric.buildActivity(DialogActivity.class).setup();
        assertTrue(dialog.get().isFinishing());
    }

    /** The caller-id window on the screen, or null. */
    private View overlay() {
        // Looks through the views added through the shadow WindowManager for one that contains the
        // caller-name text view.
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.tv_show_name) != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void aColleagueCallingShowsHisNameOverTheRingingPhone() throws Exception {
        // Logs in through the login screen itself, so the login runs under this test's server.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditTextControlView) login.get().findViewById(R.id.user_text_etcv)).setText("13800000001");
        ((EditTextControlView) login.get().findViewById(R.id.pas_text_etcv)).setText("123456");
        login.get().findViewById(R.id.loginButton).performClick();
        Robolectric.buildActivity(FragmentTabsPager.class, next(FragmentTabsPager.class)).setup();
        // the company directory comes down
        TestHost.waitFor(() -> BaseSharedPreferences.getInstance(app).getBoolean("CONTACT_DOWNLOAD_ISSUCCEED", false));
        // The service is created by hand and is never started; its onDestroy is called at the end
        // of the test.
        CallingService calling = Robolectric.buildService(CallingService.class).create().get();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow passes the new call state and number to the phone-state listeners, so the
        // overlay appears for this number.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000003");
        TestHost.waitFor(() -> overlay() != null);
        assertEquals("王强", ((TextView) overlay().findViewById(R.id.tv_show_name)).getText().toString());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        // Checked right away with no wait: going idle must remove the overlay at once.
        assertEquals(null, overlay());
        calling.onDestroy();
    }
}
