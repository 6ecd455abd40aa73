/*
 * Runs a server-defined light app end to end. A user logs in, the SI message service is started to
 * sync the apps, and the home grid's tile opens SiMainActivity, whose form is built from the
 * stored app descriptor. The form's views are generated, so the tests find them by walking the
 * view tree: views lists every view, fields the shown EditTexts, texts the shown strings, and tap
 * clicks by visible text. Submissions are checked in the server's siRecords section, which starts
 * with one record, so a new record is at index 1. Static location and geocoder results set by a
 * test are cleared in tearDown.
 */
package cn.mellerex.wepi.mclient.si.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.geocode.GeoCoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.LoginToHome;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.platform.service.SIMessageService;
import standin.server.StandInServer;

/** An SI light app (外勤日报 of 周洁): its form is filled and submitted, its list and details shown. */
@RunWith(RobolectricTestRunner.class)
public class SiAppJobsTest {

    /**
     * The application of the Robolectric environment, used to start services, read started
     * activities and reach shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        // Clears the first-installation flag before any screen is built in the test.
        BaseSharedPreferences.getInstance(app).setBoolean("firstInstallation", false);
    }

    @After
    public void tearDown() {
        // These setters hold static values, so they are reset to null to keep one test's location
        // from reaching the next.
        LocationClient.setLocation(null);
        GeoCoder.setAddress(null);
        TestHost.stop(server);
    }

    private Intent next(Class<?> expected) throws Exception {
        // One-element array so the lambda can keep the intent it polled; each
        // getNextStartedActivity call consumes one intent.
        final Intent[] started = new Intent[1];
        TestHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The null check makes an intent that never came fail as a mismatch of class names rather
        // than a NullPointerException.
        assertEquals(expected.getName(), started[0] == null ? null : started[0].getComponent().getClassName());
        return started[0];
    }

    /** 周洁 logs in; the host runs the app sync the home starts; her 外勤日报 tile opens the app. */
    private SiMainActivity openFromHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditTextControlView) login.findViewById(R.id.user_text_etcv)).setText("13800000005");
        ((EditTextControlView) login.findViewById(R.id.pas_text_etcv)).setText("zxcvbn");
        login.findViewById(R.id.loginButton).performClick();
        FragmentTabsPager home = Robolectric.buildActivity(FragmentTabsPager.class, next(FragmentTabsPager.class))
                .setup().get();
        // The home screen's sync is run here by hand: the service is created and given a start
        // command with the user-info action.
        Intent sync = new Intent(app, SIMessageService.class).setAction("ACTION_USER_INFO");
        Robolectric.buildService(SIMessageService.class, sync).create().startCommand(0, 1);
        GridView grid = (GridView) home.findViewById(R.id.my_GridView);
        // Polled because the grid fills only after the sync; the position is computed again below
        // in case the adapter changed.
        TestHost.waitFor(() -> position(grid, "外勤日报") >= 0);
        // its descriptor stored: SiMainActivity reads it
        TestHost.waitFor(() -> {
            SiApp stored = LoginToHome.storedApp("外勤日报");
            return stored != null && stored.getDuiJson() != null;
        });
        int at = position(grid, "外勤日报");
        grid.performItemClick(null, at, at);
        return Robolectric.buildActivity(SiMainActivity.class, next(SiMainActivity.class)).setup().get();
    }

    private static int position(GridView grid, String name) {
        // Checks for a missing adapter on each round and returns -1 when there is none or when no
        // app has that name.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((SiApp) grid.getAdapter().getItem(i)).getAppName())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the shown view with that text (or its clickable parent). */
    private static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    /** Taps the shown text under root (its row's item click in a list); SiMediaJobsTest too. */
    static void tap(View root, String text) {
        for (View v : views(root)) {
            // Only the first shown TextView in tree order whose text matches exactly is used.
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
                // Climbs to the nearest ancestor that has a click listener; if a list is met
                // first, its item click at the row's position is used instead. If no ancestor has
                // a listener, the climb stops at the root and the root is clicked.
                while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
                    if (v.getParent() instanceof AdapterView) { // a row of a list: its item click
                        AdapterView<?> list = (AdapterView<?>) v.getParent();
                        int at = list.getPositionForView(v);
                        list.performItemClick(v, at, at);
                        return;
                    }
                    v = (View) v.getParent();
                }
                v.performClick();
                return;
            }
        }
        // Reached only when no shown view has that text.
        throw new AssertionError("no " + text);
    }

    static List<View> views(View v) {
        // Pre-order walk: the view itself, then each child's subtree in child order, so
        // fields(...).get(0) is the first field in tree order.
        List<View> all = new ArrayList<View>();
        all.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) v).getChildAt(i)));
            }
        }
        return all;
    }

    private static List<String> texts(Activity a) {
        List<String> texts = new ArrayList<String>();
        for (View v : views(a.getWindow().getDecorView())) {
            // Only shown views count, so contains checks see what is currently visible.
            if (v instanceof TextView && v.isShown()) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    static List<EditText> fields(Activity a) {
        List<EditText> fields = new ArrayList<EditText>();
        for (View v : views(a.getWindow().getDecorView())) {
            if (v instanceof EditText && v.isShown()) {
                fields.add((EditText) v);
            }
        }
        return fields;
    }

    @Test
    public void aReportIsFilledInSubmittedAndShownInTheListAndItsDetail() throws Exception {
        SiMainActivity si = openFromHome();
        tap(si, "写日报");
        // The generated form has two fields: index 0 takes the reason and index 1 the place, as
        // the stored fields below confirm.
        TestHost.waitFor(() -> fields(si).size() == 2);
        fields(si).get(0).setText("拜访客户张总");
        fields(si).get(1).setText("青松物流总部");
        tap(si, "提交");
        // The server starts with one record, so a size of two means the new report arrived, at
        // index 1.
        TestHost.waitFor(() -> server.section("siRecords").size() == 2);
        JsonObject stored = server.section("siRecords").get(1).getAsJsonObject();
        assertEquals("100005", stored.get("userId").getAsString());
        assertEquals("拜访客户张总", stored.getAsJsonObject("fields").get("reason").getAsString());
        assertEquals("青松物流总部", stored.getAsJsonObject("fields").get("place").getAsString());
        // No shown fields left means the form was closed after the server's answer.
        TestHost.waitFor(() -> fields(si).isEmpty()); // the answer handled: the form went back

        tap(si, "日报列表");
        TestHost.waitFor(() -> texts(si).contains("拜访客户张总"));
        assertTrue(texts(si).contains("拜访青松仓库")); // the earlier report, below the new one
        tap(si, "拜访客户张总");
        TestHost.waitFor(() -> texts(si).contains("事由"));
        assertTrue(texts(si).toString(), texts(si).containsAll(java.util.Arrays.asList("事由", "拜访客户张总", "地点", "青松物流总部")));
    }

    @Test
    public void aReportWhoseTextHoldsQuotesIsStoredAsTyped() throws Exception {
        SiMainActivity si = openFromHome();
        tap(si, "写日报");
        TestHost.waitFor(() -> fields(si).size() == 2);
        // Embedded double quotes must arrive unchanged in the stored reason.
        fields(si).get(0).setText("拜访客户\"张总\"");
        fields(si).get(1).setText("青松物流总部");
        tap(si, "提交");
        TestHost.waitFor(() -> server.section("siRecords").size() == 2);
        assertEquals("拜访客户\"张总\"", server.section("siRecords").get(1).getAsJsonObject().getAsJsonObject("fields").get("reason").getAsString());
    }

    @Test
    public void aReportWithoutItsRequiredFieldIsNotSent() throws Exception {
        SiMainActivity si = openFromHome();
        tap(si, "写日报");
        TestHost.waitFor(() -> fields(si).size() == 2);
        // Only the second field is filled, leaving the required reason empty.
        fields(si).get(1).setText("青松物流总部");
        tap(si, "提交");
        // The condition never holds, so the call just gives the app the given timeout to act
        // before the test checks that nothing was sent.
        TestHost.waitFor(() -> false, 500);
        assertEquals(si.getString(R.string.common_notnull, "事由"), ShadowToast.getTextOfLatestToast());
        // The server still holds only the seeded record, and the submit request code never reached
        // it.
        assertEquals(1, server.section("siRecords").size());
        assertTrue(!server.received().contains("AS3100/3002/1"));
    }

    @Test
    public void theReportCarriesWherePhoneIsFoundByTheLocationService() throws Exception {
        // Set before login, so the form gets this location when it asks for one; the geocoder's
        // address is what the form shows.
        BDLocation here = new BDLocation(); // what the phone's location service reports
        here.setLatitude(31.2);
        here.setLongitude(121.5);
        here.setAddrStr("青松路1号");
        LocationClient.setLocation(here);
        GeoCoder.setAddress("上海市青松路1号");
        SiMainActivity si = openFromHome();
        tap(si, "写日报");
        // The geocoded address appearing in the form shows that the location and address lookups
        // have finished.
        TestHost.waitFor(() -> texts(si).contains("上海市青松路1号"));
        fields(si).get(0).setText("拜访客户张总");
        tap(si, "提交");
        TestHost.waitFor(() -> server.section("siRecords").size() == 2);
        String location = server.section("siRecords").get(1).getAsJsonObject().getAsJsonObject("fields")
                .get("location").toString();
        // 121.5 is sent formatted with six decimals, as 121.500000, together with the geocoded
        // address.
        assertTrue(location, location.contains("\"longitude\":\"121.500000\"") && location.contains("上海市青松路1号"));
    }
}
