/*
 * Exercises the home tab end to end under Robolectric against StandInServer. loginToHome drives
 * LoginActivity, or its tourist button, picks up the FragmentTabsPager intent it starts, and waits
 * until the grid has tiles and the unread count is stored. Tests tap tiles by name through names
 * and tap, follow each started activity through next, and come back through backToHome, which
 * pauses and resumes the kept home controller so the grid reloads. Results are checked through the
 * request keys the server received, the home layout it stored (read back by storedLayout), and
 * banner rows in the greenDAO database. setUp resets the static loginProcessIn flag and the
 * firstInstallation preference before each test.
 */
package cn.mellerex.wepi.mclient.controller.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.banner.BannerMyImgScroll;
import cn.mellerex.wepi.mclient.banner.BannerWebViewActivity;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.announcement.AnnouncementActivity;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.dotogether.TogetherListActivity;
import cn.mellerex.wepi.mclient.controller.freewifi.component.WifiLaunchActivity;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.controller.news.NewsFragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.newtask.TaskCategoryActivity;
import cn.mellerex.wepi.mclient.controller.sms.ConversationList;
import cn.mellerex.wepi.mclient.controller.survey.SurveyListActivity;
import cn.mellerex.wepi.mclient.controller.task.TaskListActivity;
import cn.mellerex.wepi.mclient.controller.tianyi.auth.TianyiLoginActivity;
import cn.mellerex.wepi.mclient.controller.timetracking.TimeTrackingActivity;
import cn.mellerex.wepi.mclient.controller.wepis.WepisActivity;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.AppConfigInfo;
import cn.mellerex.wepi.mclient.model.HomePageInfo;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;
import cn.mellerex.wepi.mclient.si.activity.WeiSiteActivity;
import cn.mellerex.wepi.mclient.tourist.FunShowActivity;
import standin.server.StandInServer;

/** The home tab: tiles, banner, arranging apps, web apps and the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /**
     * The controller loginToHome built, kept so backToHome and the account-switch test can pause,
     * resume or destroy it; null until loginToHome runs.
     */
    private ActivityController<FragmentTabsPager> home;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        // Written before any screen is built, so the login screen already sees it set.
        BaseSharedPreferences.getInstance(app).setBoolean("firstInstallation", false);
        // Static, so it survives from one test to the next in the same JVM; cleared here, and
        // cleared again in the account-switch test before its second login.
        LoginBaseActivity.loginProcessIn = false;
    }

    @After
    public void tearDown() {
        TestHost.stop(server);
    }

    /** Logs in on the login screen (or as a tourist when phone is null) and opens home. */
    private GridView loginToHome(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A null phone picks the tourist path, and the password is then ignored.
        if (phone == null) {
            login.findViewById(R.id.btn_tourist).performClick();
        } else {
            ((EditTextControlView) login.findViewById(R.id.user_text_etcv)).setText(phone);
            ((EditTextControlView) login.findViewById(R.id.pas_text_etcv)).setText(password);
            login.findViewById(R.id.loginButton).performClick();
        }
        // next asserts that the started activity is FragmentTabsPager and gives its intent to the
        // controller.
        home = Robolectric.buildActivity(FragmentTabsPager.class, next(FragmentTabsPager.class));
        GridView grid = (GridView) home.setup().get().findViewById(R.id.my_GridView);
        // Sending S2011/2011/8 is not the same as handling its answer, so a second wait follows
        // for the value stored from it.
        TestHost.waitFor(() -> grid.getAdapter().getCount() > 0 && server.received().contains("S2011/2011/8"));
        String userId = BaseSharedPreferences.getInstance(app).getString(SPConfig.LOG_USER_ID, "");
        // its answer handled: the unread count stored for the user
        TestHost.waitFor(() -> BaseSharedPreferences.getInstance(app).getStringByUserId(userId, SPConfig.ANNOUNCEMNET_NUMBER, null) != null);
        return grid;
    }

    /** The next activity that the program starts. */
    private Intent next(Class<?> expected) throws Exception {
        // A one-element array, because the lambda may only assign into an effectively final
        // holder.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call to next takes the
        // next start in order.
        TestHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // On a timeout started[0] is null, and the assert fails with null as the actual value
        // rather than a NullPointerException.
        assertEquals(expected.getName(), started[0] == null ? null : started[0].getComponent().getClassName());
        return started[0];
    }

    private List<String> names(AdapterView<?> grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Every item is cast to SiApp, so this only works on adapters holding SiApp rows: the
            // home grid, the edit grid and HomeAppActivity's list.
            names.add(((SiApp) grid.getAdapter().getItem(i)).getAppName());
        }
        return names;
    }

    private Intent tap(GridView grid, String name, Class<?> expected) throws Exception {
        // indexOf takes the first match, so a repeated name such as the two 任务 tiles needs
        // lastIndexOf instead, as in eachTileOpensItsScreen.
        int position = names(grid).indexOf(name);
        // No view is passed; the row id is given the value of the position.
        grid.performItemClick(null, position, position);
        return next(expected);
    }

    /** Home shown again: waits until its grid, reloaded then, shows what shown() looks for. */
    private void backToHome(Callable<Boolean> shown) throws Exception {
        // Resuming again triggers the reload that shown() waits for.
        home.pause().resume();
        TestHost.waitFor(shown);
    }

    /** In HomeAppActivity (更多): the base-app tab, the add/remove button of the app named. */
    private void toggleOnHomeAppScreen(Activity screen, String name) {
        // Switches to the base-app tab first, so myapps_list_basic holds the base apps before a
        // row is looked up.
        screen.findViewById(R.id.myapps_basic).performClick();
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.myapps_list_basic);
        int position = names(list).indexOf(name);
        // A row built from the adapter, not one on screen, so its button carries the adapter's
        // listener for that position even if the list was never laid out.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.myapps_item_basic_btn_ok).performClick();
    }

    /** The home layout the server stored, asked for as the app's AppTask does (S2011/24). */
    private List<String> storedLayout() {
        // The same user 100001 and company c1001 that 13800000001 logs in as, so this reads that
        // user's stored layout.
        Request req = new Request();
        req.setExtend("userId", "100001");
        req.setExtend("companyId", "c1001");
        req.setExtend("os", "android");
        NetworkServiceHelper net = new NetworkServiceHelper();
        net.setHeadTo("S2011");
        net.setHeadType("2011");
        net.setBodyAction("24");
        // A blocking call on the test thread, so it is safe to use inside waitFor conditions.
        Response res = net.doSyncPost(req, HomePageInfo.class);
        List<String> shown = new ArrayList<String>();
        for (AppConfigInfo info : ((HomePageInfo) res.getResult()).getHomePage()) {
            // Keeps only entries whose isShow is "0", each written as "sortIndex:appNo"; an entry
            // with appNo wagefunction at index 5 gives "5:wagefunction", which the ":wagefunction"
            // checks find.
            if ("0".equals(info.getIsShow())) {
                shown.add(info.getSortIndex() + ":" + info.getAppNo());
            }
        }
        return shown;
    }

    @Test
    public void theHomeScreenOnItsOwnShowsTheTiles() throws Exception {
        // No login first: the home screen built directly still fills its grid.
        HomeActivity screen = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.my_GridView);
        TestHost.waitFor(() -> grid.getAdapter().getCount() > 0);
        assertTrue(names(grid).contains("公告"));
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        GridView grid = loginToHome("13800000001", "123456");
        // Pairs each tile name with the activity it must start; tap asserts each one through next.
        Object[][] tiles = { { "公告", AnnouncementActivity.class }, { "小派+", WepisActivity.class },
                { "微WiFi", WifiLaunchActivity.class }, { "召集", TogetherListActivity.class },
                { "资讯", NewsFragmentTabsPager.class }, { "189邮箱", TianyiLoginActivity.class },
                { "日程", TimeTrackingActivity.class }, { "免费短信", ConversationList.class },
                { "调查问卷", SurveyListActivity.class }, { "企业新闻", NewsFragmentTabsPager.class },
                { "微论坛", WeiSiteActivity.class }, { "更多", HomeAppActivity.class } };
        for (Object[] tile : tiles) {
            Intent intent = tap(grid, (String) tile[0], (Class<?>) tile[1]);
            if (tile[1] != WifiLaunchActivity.class) { // its WLAN scan would wait 20 s into later tests
                // asSubclass narrows Class<?> to an Activity type so buildActivity accepts it;
                // setup() runs each screen's start-up once with the tile's intent.
                Robolectric.buildActivity(((Class<?>) tile[1]).asSubclass(Activity.class), intent).setup();
            }
        }
        // two 任务 tiles: the old task list and the new task categories
        int oldTask = names(grid).indexOf("任务");
        // indexOf finds the first 任务 tile and lastIndexOf the second.
        grid.performItemClick(null, oldTask, oldTask);
        Robolectric.buildActivity(TaskListActivity.class, next(TaskListActivity.class)).setup();
        int newTask = names(grid).lastIndexOf("任务");
        grid.performItemClick(null, newTask, newTask);
        Robolectric.buildActivity(TaskCategoryActivity.class, next(TaskCategoryActivity.class)).setup();
    }

    @Test
    public void touristTappingRestrictedTileGetsFunShow() throws Exception {
        GridView grid = loginToHome(null, null);
        // A restricted tile starts FunShowActivity instead of its own screen.
        Intent intent = tap(grid, "召集", FunShowActivity.class);
        Activity show = Robolectric.buildActivity(FunShowActivity.class, intent).setup().get();
        assertEquals("召集", ((TextView) show.findViewById(R.id.fun_show_name)).getText().toString());
        tap(grid, "免费短信", FunShowActivity.class);
        tap(grid, "日程", TimeTrackingActivity.class); // not restricted

        // 登录正式账号: the tourist session ends and the login screen opens
        String touristId = BaseSharedPreferences.getInstance(app).getString("LOG_USER_ID", "");
        TestHost.settle(); // home's start-up requests answered before the tourist logs out: one still under way would log in again
        show.findViewById(R.id.fun_show_login).performClick();
        next(LoginActivity.class);
        // The server has no session left for the tourist's id once the tourist session ends.
        TestHost.waitFor(() -> server.sessionId(touristId) == null);
        assertEquals(null, server.sessionId(touristId));
    }

    @Test
    public void newerBannerVersionRefetchesOnceAndIsKeptPerCompany() throws Exception {
        loginToHome("13800000001", "123456");
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(app);
        // Exactly one banner fetch (S2011/2011/11) after login, before the version changes.
        TestHost.waitFor(() -> count(server.received(), "S2011/2011/11") == 1);
        sp.setString("UPDATE_BANNER", "5"); // as the banner push (action 22) stores it
        // The stored version key begins with the company id c1001, so each company keeps its own
        // banner version.
        TestHost.waitFor(() -> "5".equals(sp.getString("c1001BANNER_VERSION", "0")));
        assertEquals("5", sp.getString("c1001BANNER_VERSION", "0"));
        // The newer version caused exactly one more fetch, making two.
        assertEquals(2, count(server.received(), "S2011/2011/11"));
        assertEquals(2, DatabaseManager.getInstance().getDaoSession().getBannerDao().findAllModelByType("homePage").size());

        sp.setString("UPDATE_BANNER", "4"); // not newer: no fetch
        home.pause().resume();
        // A condition that never holds makes this a fixed pause of 500, time for any fetch the
        // resume would start; the count must still be 2.
        TestHost.waitFor(() -> false, 500);
        assertEquals(2, count(server.received(), "S2011/2011/11"));
    }

    private static int count(List<String> list, String item) {
        // Counts the entries equal to item, so the same request key sent twice counts 2.
        return java.util.Collections.frequency(list, item);
    }

    @Test
    public void bannerShowsServerBannersAndOpensThePage() throws Exception {
        GridView grid = loginToHome("13800000001", "123456");
        ViewGroup banner = (ViewGroup) grid.getRootView().findViewById(R.id.layout_1);
        // Waits until the banner view exists, its adapter holds two banners, and the pager has
        // laid out at least one child to click.
        TestHost.waitFor(() -> banner.getChildCount() > 0 && ((BannerMyImgScroll) banner.getChildAt(0)).getAdapter().getCount() == 2
                && ((BannerMyImgScroll) banner.getChildAt(0)).getChildCount() > 0); // the banners came and were laid out
        BannerMyImgScroll pager = (BannerMyImgScroll) banner.getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount()); // company banner and common banner; market not kept
        assertEquals(2, DatabaseManager.getInstance().getDaoSession().getBannerDao().findAllModelByType("homePage").size());

        // The first laid-out page's click opens that banner's page.
        pager.getChildAt(0).performClick();
        Intent intent = next(BannerWebViewActivity.class);
        assertEquals("星河科技年会", intent.getStringExtra("webTitle"));
        Activity page = Robolectric.buildActivity(BannerWebViewActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.banner_webview);
        // The page's link is loaded with the user's mobile number added as a query parameter.
        assertEquals("http://www.example.com/xinghe/annual.html?mobile=13800000001", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void arrangeAppsAddsRemovesReordersAndServerStoresTheOrder() throws Exception {
        GridView grid = loginToHome("13800000001", "123456");
        // 更多 → add 工资条, remove 微店
        ActivityController<HomeAppActivity> more = Robolectric.buildActivity(HomeAppActivity.class, tap(grid, "更多", HomeAppActivity.class));
        // Both toggles use the same controller; more.get() returns the activity that setup()
        // built.
        toggleOnHomeAppScreen(more.setup().get(), "工资条");
        toggleOnHomeAppScreen(more.get(), "微店");
        more.pause().stop().destroy();
        backToHome(() -> names(grid).contains("工资条"));
        List<String> shown = names(grid);
        assertTrue(shown.contains("工资条") && !shown.contains("微店"));
        // 更多 stays the last tile after an app is added.
        assertEquals("更多", shown.get(shown.size() - 1));
        TestHost.waitFor(() -> storedLayout().toString().contains(":wagefunction"));
        // Added wagefunction is now stored by the server, and removed weidian is not.
        assertTrue(storedLayout().toString().contains(":wagefunction") && !storedLayout().toString().contains(":weidian"));

        // long-press → drag the first tile onto the third, save with back
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ActivityController<DynamicGridActivity> edit = Robolectric.buildActivity(DynamicGridActivity.class, next(DynamicGridActivity.class));
        DynamicGridActivity editScreen = edit.setup().get();
        // The edit grid has no id, so it is taken as the first child of the content view.
        GridView editGrid = (GridView) ((ViewGroup) editScreen.findViewById(android.R.id.content)).getChildAt(0);
        // More than three laid-out cells, so cells 0 and 2 exist and have positions to drag
        // between.
        TestHost.waitFor(() -> editGrid.getChildCount() > 3);
        String first = names(editGrid).get(0);
        // The app number is kept for the server check, since the stored layout lists app numbers,
        // not names.
        String firstNo = ((SiApp) editGrid.getAdapter().getItem(0)).getAppNo();
        // The long-press on the first cell starts drag mode before the touch events arrive.
        editGrid.getOnItemLongClickListener().onItemLongClick(editGrid, editGrid.getChildAt(0), 0, 0);
        drag(editGrid, editGrid.getChildAt(0), editGrid.getChildAt(2));
        assertEquals(first, names(editGrid).get(2));
        editScreen.onBackPressed(); // leaves edit mode, saving the order
        // The second back leaves the edit screen.
        editScreen.onBackPressed();
        edit.pause().stop().destroy();
        backToHome(() -> first.equals(names(grid).get(2)));
        assertEquals(first, names(grid).get(2));
        // The moved app is now stored at sortIndex 2, for example "2:announce" if its app number
        // were announce.
        TestHost.waitFor(() -> storedLayout().contains("2:" + firstNo));
        assertTrue(storedLayout().contains("2:" + firstNo));
    }

    @Test
    public void editScreenTapHidesAnAppButNotTheFixedOnes() throws Exception {
        GridView grid = loginToHome("13800000001", "123456");
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ActivityController<DynamicGridActivity> edit = Robolectric.buildActivity(DynamicGridActivity.class, next(DynamicGridActivity.class));
        GridView editGrid = (GridView) ((ViewGroup) edit.setup().get().findViewById(android.R.id.content)).getChildAt(0);
        TestHost.waitFor(() -> editGrid.getAdapter().getCount() > 0);
        // All four are tapped; 公告, 日程 and 微WiFi are fixed and stay, while 微论坛 is hidden.
        for (String name : new String[] { "公告", "日程", "微WiFi", "微论坛" }) {
            int position = names(editGrid).indexOf(name);
            editGrid.performItemClick(null, position, position);
        }
        TestHost.waitFor(() -> !names(editGrid).contains("微论坛")); // the grid reloaded
        // Home still shows N tiles, including 更多 and 微论坛, because it has not reloaded yet; the
        // edit grid lacks both, so it holds N - 2.
        assertEquals(names(grid).size() - 2, names(editGrid).size()); // home also has 更多
        edit.pause().stop().destroy();
        backToHome(() -> !names(grid).contains("微论坛"));
        assertTrue(names(grid).containsAll(java.util.Arrays.asList("公告", "日程", "微WiFi")));
        assertTrue(!names(grid).contains("微论坛"));
        TestHost.waitFor(() -> !storedLayout().toString().contains(":weiluntan"));
        assertTrue(!storedLayout().toString().contains(":weiluntan"));
    }

    @Test
    public void loggingIntoAnotherCompanyReplacesItsBannersAndCount() throws Exception {
        loginToHome("13800000001", "123456");
        // The first company shows two homePage banners.
        TestHost.waitFor(() -> DatabaseManager.getInstance().getDaoSession().getBannerDao().findAllModelByType("homePage").size() == 2);
        assertEquals(2, DatabaseManager.getInstance().getDaoSession().getBannerDao().findAllModelByType("homePage").size());
        TestHost.settle(); // home's start-up requests (小派+'s among them) answered before the person switches accounts
        // The first home screen is destroyed before the next login builds a new one.
        home.pause().stop().destroy();
        LoginBaseActivity.loginProcessIn = false;

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditTextControlView) login.findViewById(R.id.user_text_etcv)).setText("13800000002");
        ((EditTextControlView) login.findViewById(R.id.pas_text_etcv)).setText("abc123");
        login.findViewById(R.id.loginButton).performClick();
        // Waits for the company picker dialog with its list.
        TestHost.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lv_company) != null);
        android.widget.ListView companies = (android.widget.ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lv_company);
        // Row 1 is built from the adapter and its ll_company view clicked, choosing the second
        // company in the list.
        companies.getAdapter().getView(1, null, companies).findViewById(R.id.ll_company).performClick(); // 青松物流
        home = Robolectric.buildActivity(FragmentTabsPager.class, next(FragmentTabsPager.class));
        GridView grid = (GridView) home.setup().get().findViewById(R.id.my_GridView);
        // The second company's single banner replaces the first company's two.
        TestHost.waitFor(() -> DatabaseManager.getInstance().getDaoSession().getBannerDao().findAllModelByType("homePage").size() == 1);
        assertEquals("微派新功能", DatabaseManager.getInstance().getDaoSession().getBannerDao().findAllModelByType("homePage").get(0).getName());
        TestHost.waitFor(() -> names(grid).contains("公告")
                && ((SiApp) grid.getAdapter().getItem(names(grid).indexOf("公告"))).getNumber() == 1);
        assertEquals(1, ((SiApp) grid.getAdapter().getItem(names(grid).indexOf("公告"))).getNumber());
    }

    private void drag(View grid, View from, View to) {
        // All three events share the down time t: DOWN at the centre of from at t, MOVE at the
        // centre of to at t+50, and UP at the same point at t+100. The centres come from the
        // cells' left and top plus half their size, which are in the grid's coordinates because
        // the cells are its children. Each event is recycled once the grid has handled it.
        long t = SystemClock.uptimeMillis();
        float[][] points = { { from.getLeft() + from.getWidth() / 2f, from.getTop() + from.getHeight() / 2f },
                { to.getLeft() + to.getWidth() / 2f, to.getTop() + to.getHeight() / 2f } };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < actions.length; i++) {
            float[] p = points[i == 0 ? 0 : 1];
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], p[0], p[1], 0);
            grid.onTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void webAppsOpenTheirPagesWithUserAndCompany() throws Exception {
        GridView grid = loginToHome("13800000001", "123456");
        Intent shop = tap(grid, "微店", WeiSiteActivity.class);
        // The tile's URL carries the user's phone and name, the company id and name, and
        // appID=weidian.
        assertEquals("http://shop.example:6685/weipai/company.action?contactPhone=13800000001&contactName=张伟&cmpId=c1001"
                + "&cmpName=星河科技有限公司&appID=weidian", shop.getStringExtra("HtmlWeiSite"));
        Activity page = Robolectric.buildActivity(WeiSiteActivity.class, shop).setup().get();
        // The web view has no id here, so it is found by walking the window's view tree.
        assertEquals(shop.getStringExtra("HtmlWeiSite"), shadowOf(findWebView(page.getWindow().getDecorView())).getLastLoadedUrl());

        ActivityController<HomeAppActivity> more = Robolectric.buildActivity(HomeAppActivity.class, tap(grid, "更多", HomeAppActivity.class));
        toggleOnHomeAppScreen(more.setup().get(), "排班");
        toggleOnHomeAppScreen(more.get(), "会议管理");
        more.pause().stop().destroy();
        backToHome(() -> names(grid).contains("排班") && names(grid).contains("会议管理"));
        // App links added through 更多 end with the user and company ids, each in its own parameter
        // layout.
        assertTrue(tap(grid, "排班", WeiSiteActivity.class).getStringExtra("HtmlWeiSite")
                .endsWith("/WePi/scheduling/mobileList?&1=1&userId=100001&companyId=c1001"));
        assertTrue(tap(grid, "会议管理", WeiSiteActivity.class).getStringExtra("HtmlWeiSite")
                .endsWith("/lightService/meeting/auth?contactPhone=13800000001&companyId=c1001&cmpName=星河科技有限公司&userId=100001"));
        assertTrue(tap(grid, "爱心活动", WeiSiteActivity.class).getStringExtra("HtmlWeiSite")
                .endsWith("/boot/index?userId=100001&appNo=benevolence&os=android/ios"));
    }

    private WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // Only ViewGroups are descended into, depth first; the first WebView found is returned, or
        // null if there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
