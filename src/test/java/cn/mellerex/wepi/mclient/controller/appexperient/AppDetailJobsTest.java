/*
 * Drives getting an app under Robolectric, against a server started for each test. It covers a
 * free app opened inside the client, an APK app that is downloaded and installed, a paid app's
 * experience account and its refusal, the screenshot viewer, and the info page. The detail()
 * helper reaches an app's detail screen through the 发现 tab's search, then waits until the screen's
 * request is answered and its button is usable again. Orders are checked in the server's appOrders
 * section. The service that stores the user's apps is started by hand in runPermissionSync, since
 * Robolectric runs no started service. Installs are made in the shadow package manager and then
 * announced by a broadcast, or by calling AppInstallReceiver directly.
 */
package cn.mellerex.wepi.mclient.controller.appexperient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.LoginToHome;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.controller.my.MyAppsActivity;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.platform.boardcast.AppInstallReceiver;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.NetConfig;
import cn.mellerex.wepi.mclient.controller.applist.imagepage.SiAppBigMapActivity;
import cn.mellerex.wepi.mclient.controller.applist.imagepage.Workspace;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.platform.service.SIMessageService;
import cn.mellerex.wepi.mclient.si.activity.SiMainActivity;
import standin.server.StandInServer;

/** Getting an app: its detail screen, the free order, and the app on the home grid and in 我的应用. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailJobsTest {

    /**
     * This test's application: its shadow keeps the queue of started activities, and its
     * preferences are the app's.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Runs first, so every screen built later talks to this run's server.
        server = TestHost.startServer();
        BaseSharedPreferences.getInstance(app).setBoolean("firstInstallation", false);
        // Set together with firstInstallation, before any screen reads the preferences.
        BaseSharedPreferences.getInstance(app).setString("HAS_LOAD_DUI", "N");
    }

    @After
    public void tearDown() {
        // Lets the order and download tasks end before the server stops; some of them hold for 10
        // s.
        TestHost.stop(server);
    }

    /**
     * The same steps as LoginToHome.login, but it returns home without waiting for tiles; tests
     * that need the grid wait for it themselves.
     */
    private FragmentTabsPager login(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditTextControlView) login.findViewById(R.id.user_text_etcv)).setText(phone);
        ((EditTextControlView) login.findViewById(R.id.pas_text_etcv)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return Robolectric.buildActivity(FragmentTabsPager.class, next(FragmentTabsPager.class)).setup().get();
    }

    /**
     * Takes the next started activity whatever its class, so an unexpected screen in between fails
     * at once. After 15 s with none, the assertion fails with null.
     */
    private Intent next(Class<?> expected) throws Exception {
        final Intent[] started = new Intent[1];
        TestHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0] == null ? null : started[0].getComponent().getClassName());
        return started[0];
    }

    /** The detail screen of an app of the 发现 tab's search. */
    private AppListDetailActivity detail(FragmentTabsPager home, String keyword) throws Exception {
        // Switches to the discovery tab; tapping its search field then starts the search screen.
        home.findViewById(R.id.tab_discovery_btn).performClick();
        home.findViewById(R.id.discovery_search_keyword).performClick();
        android.app.Activity search = Robolectric.buildActivity(
                cn.mellerex.wepi.mclient.controller.discovery.AppSearchActivity.class,
                next(cn.mellerex.wepi.mclient.controller.discovery.AppSearchActivity.class)).setup().get();
        ((TextView) search.findViewById(R.id.search_input)).setText(keyword);
        // Setting the text above is all that starts the search, since no button is pressed. The
        // results list fills when the answer arrives.
        AdapterView<?> results = (AdapterView<?>) search.findViewById(R.id.discovery_app_search_list);
        TestHost.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        // Taps the first result, passing no view.
        results.performItemClick(null, 0, 0);
        AppListDetailActivity detail = Robolectric.buildActivity(AppListDetailActivity.class,
                next(AppListDetailActivity.class)).setup().get();
        // First waits until the server has logged the detail screen's request, then for the button
        // that its answer restores.
        TestHost.waitFor(() -> server.received().contains("S2013/2013/5"));
        // its answer handled: the button shown again and enabled
        TestHost.waitFor(() -> detail.findViewById(R.id.btn_ok).getVisibility() == View.VISIBLE
                && detail.findViewById(R.id.btn_ok).isEnabled());
        return detail;
    }

    /** What the host does with a started service: runs it (here the app permission sync) until appName is stored. */
    private void runPermissionSync(String appName) throws Exception {
        // The action that makes the service run the sync of the user's apps.
        Intent service = new Intent(app, SIMessageService.class).setAction("ACTION_USER_INFO");
        // Created and started once with start id 1. The service's work then runs in the
        // background, so the two waits follow.
        Robolectric.buildService(SIMessageService.class, service).create().startCommand(0, 1);
        // The sync's request reached the server...
        TestHost.waitFor(() -> server.received().contains("S2001/2001/13"));
        // ...and the app is in the local database that home and the menus read.
        TestHost.waitFor(() -> LoginToHome.storedApp(appName) != null);
    }

    /**
     * Every item must be a SiApp, or the cast throws.
     */
    private static List<String> names(AdapterView<?> grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((SiApp) grid.getAdapter().getItem(i)).getAppName());
        }
        return names;
    }

    /**
     * True on the first appOrders record with both the user and the app number. Each record must
     * hold both fields, or reading them fails.
     */
    private boolean ordered(String userId, String appNo) {
        for (JsonElement e : server.section("appOrders")) {
            if (e.getAsJsonObject().get("userId").getAsString().equals(userId)
                    && e.getAsJsonObject().get("appNo").getAsString().equals(appNo)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aFreeAppIsOrderedThenShowsOnTheHomeGridAndInMyAppsAndOpens() throws Exception {
        FragmentTabsPager home = login("13800000001", "123456");
        AppListDetailActivity detail = detail(home, "外勤");
        TextView action = (TextView) detail.findViewById(R.id.btn_ok);
        // The label of a free app that is not yet ordered.
        assertEquals("免费", action.getText().toString());

        action.performClick();
        // The order is proved by the server's data, not by the screen.
        TestHost.waitFor(() -> ordered("100001", "S3100"));
        assertTrue(ordered("100001", "S3100"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // 订购处理中

        // the next home start syncs the user's apps (240001) and fetches the app's descriptor
        home = Robolectric.buildActivity(FragmentTabsPager.class).setup().get();
        // The new home's sync is run by hand until 外勤日报 is stored.
        runPermissionSync("外勤日报");
        GridView grid = (GridView) home.findViewById(R.id.my_GridView);
        TestHost.waitFor(() -> names(grid).contains("外勤日报"));
        assertTrue(names(grid).contains("外勤日报"));

        // 我的应用 lists the stored apps, with the ordered one first.
        MyAppsActivity mine = Robolectric.buildActivity(MyAppsActivity.class).setup().get();
        AdapterView<?> list = (AdapterView<?>) mine.findViewById(R.id.myapps_list_order);
        TestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("外勤日报", ((SiApp) list.getAdapter().getItem(0)).getAppName());

        // ordered: the detail now opens the app
        AppListDetailActivity reopened = detail(home, "外勤");
        // The reopened detail shows 打开 only after its state answer arrives.
        TextView open = (TextView) reopened.findViewById(R.id.btn_ok);
        TestHost.waitFor(() -> "打开".equals(open.getText().toString()));
        open.performClick();
        Intent si = next(SiMainActivity.class);
        // The app is opened inside the client, with its app number passed as an extra.
        assertEquals("S3100", si.getStringExtra("SIMAIN_APPID"));
        // the free order's task (FreeOrderActionTask) holds 10 s; it ends in this run: the button clickable again
        TestHost.waitFor(() -> action.isClickable());
    }

    @Test
    public void anApkAppIsDownloadedFromMyAppsInstalledByTheSystemThenOffersToOpen() throws Exception {
        FragmentTabsPager home = login("13800000001", "123456");
        // The button's label here is 免费, so one tap orders the app.
        TextView order = (TextView) detail(home, "记账").findViewById(R.id.btn_ok);
        order.performClick(); // 免费
        TestHost.waitFor(() -> ordered("100001", "jizhang"));
        home = Robolectric.buildActivity(FragmentTabsPager.class).setup().get();
        runPermissionSync("随手记账");
        MyAppsActivity mine = Robolectric.buildActivity(MyAppsActivity.class).setup().get();
        AdapterView<?> list = (AdapterView<?>) mine.findViewById(R.id.myapps_list_order);
        TestHost.waitFor(() -> list.getAdapter() != null && names(list).contains("随手记账")
                && list.getChildCount() > names(list).indexOf("随手记账")); // its row laid out
        // A row is taken by child index equal to item index. The wait above ensures that many rows
        // are laid out.
        TextView button = (TextView) list.getChildAt(names(list).indexOf("随手记账")).findViewById(R.id.myapps_item_order_btn_ok);
        assertEquals("下载", button.getText().toString());

        // The 下载 tap fetches the package and then asks the system to install it.
        button.performClick(); // download, then the system's install screen
        Intent install = null;
        // Polls for up to 15 s, running the main looper in 200 ms steps. A started activity that
        // is not ACTION_VIEW is popped and dropped. If none comes, install stays null and the next
        // line throws.
        for (long end = System.currentTimeMillis() + 15000; install == null && System.currentTimeMillis() < end;) {
            TestHost.waitFor(() -> false, 200);
            Intent i = shadowOf(app).getNextStartedActivity();
            install = i != null && Intent.ACTION_VIEW.equals(i.getAction()) ? i : null;
        }
        assertEquals("application/vnd.android.package-archive", install.getType());

        // the system installs it and tells the app (AppInstallReceiver; the manifest's receiver
        // is registered by Robolectric for its actions only, without the "package" scheme, so the
        // broadcast carries no data: the receiver reads none)
        TestHost.waitFor(() -> false, 1000); // the person confirms on the install screen
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = "com.example.jizhang";
        // Installed in the shadow package manager before the broadcast, so a lookup the app makes
        // on it finds the package.
        shadowOf(app.getPackageManager()).installPackage(installed);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED));
        TestHost.waitFor(() -> "打开".equals(button.getText().toString()));
        assertEquals("打开", button.getText().toString());
        // The app starts the installed package's MainActivity by itself, with no tap on 打开.
        assertEquals("com.example.jizhang.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the free order's task holds 10 s, then fetches the package; it ends in this run: the button clickable again
        TestHost.waitFor(() -> order.isClickable());
    }

    @Test
    public void theExperienceAccountOfAPaidAppSwitchesTheLoginOpensTheAppAndIsLeftAgain() throws Exception {
        FragmentTabsPager home = login("13800000001", "123456");
        AppListDetailActivity detail = detail(home, "客户");
        TextView action = (TextView) detail.findViewById(R.id.btn_ok);
        // A paid app offers 体验 instead of 免费.
        assertEquals("体验", action.getText().toString());

        action.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton2).performClick(); // 体验通知
        Intent si = next(SiMainActivity.class);
        assertEquals("S3200", si.getStringExtra("SIMAIN_APPID"));
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(app);
        // The login is switched to the experience account: user 900001, flagged as such.
        assertEquals("900001", sp.getString(SPConfig.LOG_USER_ID, ""));
        assertEquals("Y", sp.getString(SPConfig.IS_EXPERIENCE_ACCOUNT, ""));
        // The server maps the stored session to the same account.
        assertEquals("900001", server.userOf(sp.getString(SPConfig.LOG_SESSION_ID, "")));

        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton2).performClick(); // 点击退出体验
        // the experience account freed and its session ended (after the request is logged; the login again runs beside it)
        TestHost.waitFor(() -> server.received().contains("S2001/2001/16") && server.sessionId("900001") == null);
        // Waits for the login again to bring back the member's own user.
        TestHost.waitFor(() -> "100001".equals(sp.getString(SPConfig.LOG_USER_ID, "")));
        assertEquals("100001", sp.getString(SPConfig.LOG_USER_ID, ""));
        assertEquals(null, server.sessionId("900001"));
    }

    @Test
    public void noFreeExperienceAccountLeavesTheLoginAsItWas() throws Exception {
        // Done before login, directly in the server's live data: the first experience record is
        // marked in use, so the request finds none free.
        server.section("appExperience").get(0).getAsJsonObject().addProperty("inUse", true); // another phone has it
        FragmentTabsPager home = login("13800000001", "123456");
        AppListDetailActivity detail = detail(home, "客户");
        detail.findViewById(R.id.btn_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton2).performClick();
        TestHost.waitFor(() -> "当前产品暂无体验服务".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("当前产品暂无体验服务", ShadowToast.getTextOfLatestToast());
        // The user id is unchanged and the button is enabled again.
        assertEquals("100001", BaseSharedPreferences.getInstance(app).getString(SPConfig.LOG_USER_ID, ""));
        assertTrue(detail.findViewById(R.id.btn_ok).isEnabled());
    }

    @Test
    public void anApkAppIsDownloadedInstalledByTheHostAndOpensFromTheHomeGrid() throws Exception {
        FragmentTabsPager home = login("13800000001", "123456");
        AppListDetailActivity detail = detail(home, "记账");
        TextView action = (TextView) detail.findViewById(R.id.btn_ok);
        assertEquals("免费", action.getText().toString());
        action.performClick();

        // ordered, the package downloaded from the file server, the system's installer asked
        final Intent[] install = new Intent[1];
        // Up to 30 s, since this covers the order, the download and the request to install. Any
        // started activity is taken.
        TestHost.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null, 30000);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file saved in the app's APK folder holds exactly the bytes the server served.
        assertEquals("APK jizhang", new String(java.nio.file.Files.readAllBytes(
                new java.io.File(Config.APK_FLODER, "jizhang.apk").toPath()), "UTF-8"));
        assertTrue(ordered("100001", "jizhang"));

        // the host installs it (once the client listens for the result)
        TestHost.waitFor(() -> false, 1000);
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.jizhang";
        // The install comes first, so the receiver's handling finds the package.
        shadowOf(app.getPackageManager()).installPackage(pkg);
        // and tells the receiver the manifest names (the system's PACKAGE_ADDED)
        new AppInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.jizhang")));
        // The detail screen still on hand shows 打开 once the install is known.
        TestHost.waitFor(() -> "打开".equals(action.getText().toString()));
        assertEquals("打开", action.getText().toString());

        home = Robolectric.buildActivity(FragmentTabsPager.class).setup().get();
        runPermissionSync("随手记账");
        GridView grid = (GridView) home.findViewById(R.id.my_GridView);
        TestHost.waitFor(() -> names(grid).contains("随手记账"));
        // Taps the tile by its index in the adapter, passing no view.
        grid.performItemClick(null, names(grid).indexOf("随手记账"), 0);
        // Read at once, with no wait: the tap starts the package's activity on the main thread.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.jizhang.MainActivity", open.getComponent().getClassName());
    }

    /**
     * Depth first: the view itself, then each child in order. Null if no view of the type is
     * found.
     */
    private static View first(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = first(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aScreenshotOpensLargeAndATapClosesIt() throws Exception {
        FragmentTabsPager home = login("13800000001", "123456");
        AppListDetailActivity detail = detail(home, "外勤");
        AdapterView<?> shots = (AdapterView<?>) detail.findViewById(R.id.workpace);
        assertEquals(2, shots.getAdapter().getCount()); // shot1.png, shot2.png (the default picture while none loads)
        // Opens the second shot.
        shots.performItemClick(null, 1, 1);
        Intent big = next(SiAppBigMapActivity.class);
        // The big viewer is told which shot to show first.
        assertEquals(1, big.getIntExtra("position", 0));
        SiAppBigMapActivity screen = Robolectric.buildActivity(SiAppBigMapActivity.class, big).setup().get();
        // Found by walking the decor view, since the search does not rely on an id.
        Workspace pages = (Workspace) first(screen.getWindow().getDecorView(), Workspace.class);
        // One page per screenshot.
        assertEquals(2, pages.getChildCount());
        pages.getChildAt(1).performClick();
        // Tapping a page finishes the viewer.
        assertTrue(screen.isFinishing());
    }

    /** Nothing in the program reaches it (the state's listener takes the button): the host starts it as the code would. */
    @Test
    public void theInfoPageOfAnAppLoadsFromThisMachine() throws Exception {
        // APP_INFO_DETAIL was rewritten by startServer to this server's address, keeping its path.
        Intent intent = new Intent(app, AppInfoWebActivity.class).putExtra("appname", "翼机通")
                .putExtra("url", NetConfig.APP_INFO_DETAIL + "yijitong/index.html");
        AppInfoWebActivity page = Robolectric.buildActivity(AppInfoWebActivity.class, intent).setup().get();
        WebView web = (WebView) first(page.getWindow().getDecorView(), WebView.class);
        // The expected address shows that the rewritten constant ends in a single "/" after the
        // server's address.
        assertEquals(server.url() + "/yijitong/index.html", shadowOf(web).getLastLoadedUrl());
    }
}
