/*
 * Drives the 微WiFi screens end to end under Robolectric. Each test logs in through LoginToHome,
 * opens WifiLaunchActivity with the intent the home tile produced, and shapes the host's WLAN
 * through the shadow WifiManager and ConnectivityManager before or during the run. Progress is
 * polled rather than timed: TestHost.waitFor checks button text, toasts, preferences and what
 * StandInServer recorded, such as received request keys and the wifiOnline section. The test
 * instance subscribes to the EventBus so onEvent can count scan answers. Every screen it opens is
 * kept and torn down after the payment result is reset.
 */
package cn.mellerex.wepi.mclient.controller.freewifi.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import com.bestpay.plugin.Plugin;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.banner.BannerWebViewActivity;
import cn.mellerex.wepi.mclient.controller.LoginToHome;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.freewifi.model.WifiSearchEvent;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import standin.server.StandInServer;

/**
 * 微WiFi: the host's WLAN (Robolectric's WifiManager, scan results and connection set here), the
 * stand-in server's 540xxx answers and campus portal; buying a card through the Bestpay stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeWifiJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken from the test application, so shadowOf(wifi) changes the same WifiManager the app
     * under test reads.
     */
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * Started fresh in setUp and stopped in tearDown, so no request log or section carries over
     * between tests.
     */
    private StandInServer server;
    /** The WiFi screens that this test opened: ended at its end, and their signal and login threads with them. */
    private final List<ActivityController<WifiLaunchActivity>> screens = new ArrayList<>();
    /** The WiFi searches answered (WiFiScanner's results, posted on the app's EventBus). */
    private final AtomicInteger searches = new AtomicInteger();

    /**
     * Found by EventBus through its onEvent method name, since the test registers itself on the
     * bus; the atomic counter lets waitFor's polling read the latest count.
     */
    public void onEvent(WifiSearchEvent event) {
        searches.incrementAndGet();
    }

    @Before
    public void setUp() throws Exception {
        // Must come before register: startServer replaces the default bus, so registering first
        // would subscribe to a bus the app no longer posts on.
        server = TestHost.startServer();
        de.greenrobot.event.EventBus.getDefault().register(this); // the bus that startServer made new for this test
        // A secured network and the open WePi at -50 on 2412; the first test needs WePi in the
        // scan to reach 切换到微WiFi, and hostConnects later reuses WePi's BSSID.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("CMCC", "00:aa:bb:cc:dd:01", "[WPA2-PSK-CCMP]", -70, 2437),
                ShadowScanResult.newInstance("WePi", "00:11:22:33:44:55", "[ESS]", -50, 2412)));
    }

    @After
    public void tearDown() {
        // The payment Plugin's result is static and outlives a test, so it is put back to
        // RESULT_CANCELED; the first half of the card payment test depends on this, whatever order
        // the tests run in.
        Plugin.setPayResult(Activity.RESULT_CANCELED, null);
        // Lets requests still under way be answered while the screens exist, before they are
        // destroyed and the server stops.
        TestHost.settle();
        for (ActivityController<WifiLaunchActivity> screen : screens) {
            // Every controller registered through opened() goes down through pause, stop and
            // destroy, in that order.
            screen.pause().stop().destroy();
        }
        // Stopped last, after the screens, so their final requests still reach a running server.
        TestHost.stop(server);
    }

    /** The host joins the hotspot: connection info, the WiFi network connected, the broadcast. */
    private void hostConnects(String ssid, String bssid) {
        // The WifiInfo, the WIFI NetworkInfo and the active network are all set before the
        // broadcast, because a receiver reacting to CONNECTIVITY_ACTION reads them back and must
        // see them agree.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        // Same level as WePi's scan result.
        shadowOf(info).setRssi(-50);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
        shadowOf(cm).setActiveNetworkInfo(net);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private String online(String mobile) {
        // Searches the wifiOnline section's text for the exact fragment "mobile":"<number>" and
        // returns the number when found, null otherwise, so waits can test != null and asserts can
        // compare directly; for example online("13800000005") is null before the recharge tap and
        // "13800000005" after it.
        return server.section("wifiOnline").toString().contains("\"mobile\":\"" + mobile + "\"") ? mobile : null;
    }

    /** Logs in, taps the 微WiFi tile and opens the screen. */
    private WifiLaunchActivity open(String phone, String password) throws Exception {
        GridView grid = LoginToHome.login(phone, password);
        // tapTile returns the intent the 微WiFi tile started; opened() records the controller and
        // runs setup, and get() hands back the activity.
        return opened(Robolectric.buildActivity(WifiLaunchActivity.class, LoginToHome.tapTile(grid, "微WiFi", WifiLaunchActivity.class))).get();
    }

    private ActivityController<WifiLaunchActivity> opened(ActivityController<WifiLaunchActivity> screen) {
        // Recorded before setup(), so tearDown still reaches a screen whose setup fails.
        screens.add(screen);
        return screen.setup();
    }

    private static String text(Activity a, int id) {
        // Works for buttons too, since Button extends TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void wlanTurnedOnScanFindsWePiSwitchAuthenticateAndOnlineWithRemainingTime() throws Exception {
        // Starting with WLAN off sends the screen down its turn-on path.
        wifi.setWifiEnabled(false);
        WifiLaunchActivity screen = open("13800000001", "123456"); // WLAN off: the screen turns it on and searches
        TestHost.waitFor(() -> searches.get() == 1); // that search answered before the host's WLAN state changes
        Button operation = (Button) screen.findViewById(R.id.tx_wifi_operation);
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)); // the host: WLAN state changes
        TestHost.waitFor(() -> "打开WiFi".equals(operation.getText().toString()));
        assertEquals("打开WiFi", operation.getText().toString());
        operation.performClick();
        TestHost.waitFor(() -> "切换到微WiFi".equals(operation.getText().toString()));
        assertTrue(wifi.isWifiEnabled());
        assertEquals("切换到微WiFi", operation.getText().toString()); // WePi found in the scan

        operation.performClick();
        // The app added the network through WifiManager; its SSID is kept wrapped in double
        // quotes, hence the expected "\"WePi\"".
        TestHost.waitFor(() -> !wifi.getConfiguredNetworks().isEmpty());
        assertEquals("\"WePi\"", wifi.getConfiguredNetworks().get(0).SSID); // the app added and enabled it
        // The app only asked to join; the test completes the join itself with WePi's BSSID, which
        // reaches the server as the mac 001122334455 with the colons removed.
        hostConnects("WePi", "00:11:22:33:44:55");
        TestHost.waitFor(() -> "认证".equals(operation.getText().toString()));
        operation.performClick();
        // Waits both for the server to list the account as online and for the screen to show the
        // remaining time.
        TestHost.waitFor(() -> online("13800000001") != null && text(screen, R.id.wifi_left_time).startsWith("5天"));
        assertTrue(server.received().contains("S2001/2001/21"));
        assertTrue(server.section("wifiOnline").toString().contains("\"mac\":\"001122334455\""));
        assertTrue(text(screen, R.id.wifi_left_time), text(screen, R.id.wifi_left_time).startsWith("5天")); // paid, 5.5 days left
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wifi_charged_info_view).getVisibility());
    }

    @Test
    public void trialOnWePiPausesOffline() throws Exception {
        // Joined before the screen opens, so no operation-button tap is needed before checking the
        // offline button.
        hostConnects("WePi", "00:11:22:33:44:55");
        WifiLaunchActivity screen = open("13800000003", "654321"); // connected: authenticates by itself
        View offline = screen.findViewById(R.id.wifi_btn_offline);
        TestHost.waitFor(() -> online("13800000003") != null && offline.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, offline.getVisibility()); // WCL trial

        // Going offline asks for confirmation first; the dialog's negativeButton is the one that
        // confirms.
        offline.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick(); // 确定
        TestHost.waitFor(() -> "微WiFi下线成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("微WiFi下线成功！", ShadowToast.getTextOfLatestToast());
        // After going offline the account's entry is gone from wifiOnline and the button offers 认证
        // again.
        assertEquals(null, online("13800000003"));
        assertEquals("认证", ((Button) screen.findViewById(R.id.tx_wifi_operation)).getText().toString());
    }

    @Test
    public void authenticateOnAZeroAccessPointWarnsAndKeepsTheButtonUsable() throws Exception {
        hostConnects("WePi", "00:11:22:33:44:55");
        WifiLaunchActivity screen = open("13800000003", "654321");
        View offline = screen.findViewById(R.id.wifi_btn_offline);
        TestHost.waitFor(() -> online("13800000003") != null && offline.getVisibility() == View.VISIBLE);
        offline.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick(); // 确定
        TestHost.waitFor(() -> "微WiFi下线成功！".equals(ShadowToast.getTextOfLatestToast()));
        Button operation = (Button) screen.findViewById(R.id.tx_wifi_operation);
        assertEquals("认证", operation.getText().toString());

        // The current connection's BSSID becomes all zeros just before 认证 is tapped again.
        shadowOf(wifi.getConnectionInfo()).setBSSID("00:00:00:00:00:00");
        operation.performClick();
        // Checked without waiting: the toast is already shown when performClick returns.
        assertEquals("连接手机WiFi异常，请手动关闭WiFi后重新开启。", ShadowToast.getTextOfLatestToast());
        assertTrue(operation.isEnabled()); // the user can try again
    }

    @Test
    public void expiredAccountGoesOnlineForAWhileToPay() throws Exception {
        hostConnects("WePi", "00:11:22:33:44:55");
        WifiLaunchActivity screen = open("13800000005", "zxcvbn");
        // Waits for the S2001/2001/21 request and for the expiry text together, so the online
        // check below runs after the server's answer.
        TestHost.waitFor(() -> server.received().contains("S2001/2001/21") && "WiFi时长已到期，请充值".equals(text(screen, R.id.tx_wifi_ap_desc)));
        assertEquals("WiFi时长已到期，请充值", text(screen, R.id.tx_wifi_ap_desc));
        assertEquals(null, online("13800000005")); // no time left: not let online

        screen.findViewById(R.id.wifi_btn_recharge).performClick();
        // LoginToHome.next asserts that the started activity is BannerWebViewActivity and returns
        // its intent.
        Intent page = LoginToHome.next(BannerWebViewActivity.class);
        assertEquals("13800000005", online("13800000005")); // 540030: online for the payment page
        // Only the start and the end of the URL are checked; the userId value between them is left
        // open.
        assertTrue(page.getStringExtra("webUrl"), page.getStringExtra("webUrl").startsWith(server.url() + "/WePi/mobilePayment/orderDetails?userId="));
        assertTrue(page.getStringExtra("webUrl").endsWith("&ssid=WePi&mac=001122334455"));
    }

    @Test
    public void campusWifiLogsInAtThePortalAndThePasswordIsChanged() throws Exception {
        hostConnects("WePi-School", "00:66:77:88:99:aa");
        // Built by hand rather than through open(), so the test keeps the controller and can pause
        // and resume it.
        ActivityController<WifiLaunchActivity> controller = Robolectric.buildActivity(WifiLaunchActivity.class,
                LoginToHome.tapTile(LoginToHome.login("13800000003", "654321"), "微WiFi", WifiLaunchActivity.class));
        WifiLaunchActivity screen = opened(controller).get();
        TestHost.waitFor(() -> server.received().contains("S2001/2001/25")); // the SSID list
        // The default 0 means the SSID list has not been stored yet; any other value ends the
        // wait.
        TestHost.waitFor(() -> BaseSharedPreferences.getInstance(app).getLong("FREE_WIFI_SSID_UPDATE_TIME", 0) != 0); // stored
        controller.pause().resume(); // back on the screen: now a known hotspot
        TestHost.waitFor(() -> online("13800000003") != null);
        assertTrue(server.section("wifiOnline").toString().contains("WePi-School")); // through the portal's ticket
        // Waits on the ending, then compares the whole tip text.
        TestHost.waitFor(() -> text(screen, R.id.tx_wifi_online_tips).endsWith("修改Wifi密码"));
        assertEquals("您正在使用默认密码，建议修改Wifi密码", text(screen, R.id.tx_wifi_online_tips));

        screen.findViewById(R.id.forget_wifi_pwd).performClick();
        Activity pwd = Robolectric.buildActivity(SearchInsitituteWifiModPwdActivity.class,
                LoginToHome.next(SearchInsitituteWifiModPwdActivity.class)).setup().get();
        ((EditTextControlView) pwd.findViewById(R.id.insititute_new_pwd1)).setText("school8");
        ((EditTextControlView) pwd.findViewById(R.id.insititute_new_pwd2)).setText("school9");
        // First save with school8 and school9, which differ: a toast, and no S2001/2001/29 request
        // reaches the server.
        pwd.findViewById(R.id.right_ab_btn).performClick();
        assertEquals("密码不能为空，且两次输入应一致！", ShadowToast.getTextOfLatestToast());
        assertFalse(server.received().contains("S2001/2001/29"));

        ((EditTextControlView) pwd.findViewById(R.id.insititute_new_pwd2)).setText("school8");
        // Both fields now hold school8; success is seen as the screen finishing, then its toast.
        pwd.findViewById(R.id.right_ab_btn).performClick();
        TestHost.waitFor(pwd::isFinishing);
        assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
        // The server's account record holds the new campus password and no longer flags the
        // default password.
        assertTrue(server.section("wifiAccounts").toString().contains("\"campusPassword\":\"school8\",\"defaultPassword\":false"));
    }

    @Test
    public void smartHotspotLogsInAtItsGatewayAndTheTokenIsReported() throws Exception {
        hostConnects("WePi-Smart", "00:66:77:88:99:bb");
        // Built by hand, like the campus test, to keep the controller for pause and resume.
        ActivityController<WifiLaunchActivity> controller = Robolectric.buildActivity(WifiLaunchActivity.class,
                LoginToHome.tapTile(LoginToHome.login("13800000001", "123456"), "微WiFi", WifiLaunchActivity.class));
        WifiLaunchActivity screen = opened(controller).get();
        TestHost.waitFor(() -> server.received().contains("S2001/2001/25")); // the SSID list
        TestHost.waitFor(() -> BaseSharedPreferences.getInstance(app).getLong("FREE_WIFI_SSID_UPDATE_TIME", 0) != 0); // stored
        controller.pause().resume(); // back on the screen: now a known hotspot
        // Waits for the S2001/2001/26 request and for the time display together.
        TestHost.waitFor(() -> server.received().contains("S2001/2001/26") && text(screen, R.id.wifi_left_time).startsWith("5天"));
        assertTrue(text(screen, R.id.wifi_left_time), text(screen, R.id.wifi_left_time).startsWith("5天")); // online, paid
        assertTrue(server.section("wifiOnline").toString().contains("WePi-Smart")); // through the gateway
        // The token report carries the logged-in user's id, 100001.
        assertTrue(server.section("wifiTokens").toString().contains("\"userId\":\"100001\""));
    }

    @Test
    public void smartHotspotThatRefusesTheLoginLeavesThePhoneOffline() throws Exception {
        // Replaces the gateway's token handler before anything connects, so every token request
        // gets resultCode 1 and an empty redirect. The content length is the UTF-8 byte count, and
        // close() ends the exchange.
        server.serve("/wifi/smart/smartwifi/token", ex -> { // the gateway refuses the phone's login
            byte[] reply = "{\"resultCode\":\"1\",\"redirect\":\"\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        hostConnects("WePi-Smart", "00:66:77:88:99:bb");
        ActivityController<WifiLaunchActivity> controller = Robolectric.buildActivity(WifiLaunchActivity.class,
                LoginToHome.tapTile(LoginToHome.login("13800000001", "123456"), "微WiFi", WifiLaunchActivity.class));
        // Only registered and set up; nothing on this screen is read later.
        opened(controller);
        TestHost.waitFor(() -> BaseSharedPreferences.getInstance(app).getLong("FREE_WIFI_SSID_UPDATE_TIME", 0) != 0);
        controller.pause().resume(); // back on the screen: now a known hotspot
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(app);
        // A default of -2 tells "not written yet" apart from any stored value, so the wait ends
        // once the app writes a login time for user 100001.
        TestHost.waitFor(() -> sp.getLongByUserId("100001", "FREE_WIFI_LOGIN_TIME", -2) != -2);
        assertEquals(0, sp.getLongByUserId("100001", "FREE_WIFI_LOGIN_TIME", -2)); // a failed login
        // With the gateway's login refused, no S2001/2001/26 request is ever sent.
        assertFalse(server.received().contains("S2001/2001/26"));
    }

    @Test
    public void cardPaymentUnpaidKeepsTheScreenPaidClosesIt() throws Exception {
        LoginToHome.login("13800000001", "123456");
        Robolectric.buildActivity(BuyDurationCardActivity.class).setup(); // started by the host: nothing in the code opens it
        // Price 3000 with the description 30元; the confirm screen shows the month card's name for
        // these extras.
        Intent intent = new Intent(app, WiFiPayingConfirmActivity.class).putExtra(WiFiPayingConfirmActivity.PAY_PRICING, 3000)
                .putExtra(WiFiPayingConfirmActivity.PAY_PRICING_DESC, "30元");
        Activity confirm = Robolectric.buildActivity(WiFiPayingConfirmActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.wifi_card_name_month), text(confirm, R.id.wifi_card_name));
        Button pay = (Button) confirm.findViewById(R.id.wifi_btn_paying_confirm);
        pay.performClick();
        // A condition that never holds turns waitFor into a fixed pause of 300, time for the
        // payment result to arrive; it does not fail when it runs out.
        TestHost.waitFor(() -> false, 300);
        assertFalse(confirm.isFinishing()); // Bestpay answered "not paid": the screen stays, the button off
        assertFalse(pay.isEnabled());

        // Paid from now on; a second confirm screen is built from the same intent.
        Plugin.setPayResult(Activity.RESULT_OK, new Intent());
        Activity again = Robolectric.buildActivity(WiFiPayingConfirmActivity.class, intent).setup().get();
        again.findViewById(R.id.wifi_btn_paying_confirm).performClick();
        TestHost.waitFor(again::isFinishing);
        // The screen finished with RESULT_OK for the activity that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }
}
