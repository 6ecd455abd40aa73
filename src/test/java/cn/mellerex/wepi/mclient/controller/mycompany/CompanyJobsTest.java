/*
 * Robolectric tests that drive the app's company screens, from creating, switching, joining and
 * leaving a company to handling join notices, against a local server that TestHost starts before
 * each test and stops after it. Each test logs in through LoginActivity, builds the screen it
 * needs with open() and clicks views by id. It then follows the program by polling: nextStarted
 * takes the next intent the program started, inDialog finds a view in the dialog that is showing,
 * and toast waits for a toast text. The state shared across steps is the BaseSharedPreferences
 * singleton, where a login stores the user and company ids that the assertions read. Logging in
 * again with another phone number is how one test changes the acting user, so the order of logins
 * within a test matters.
 */
package cn.mellerex.wepi.mclient.controller.mycompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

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
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.common.view.cropimage.CropImageUI;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.contacts.InviteActivity;
import cn.mellerex.wepi.mclient.controller.contacts.SearchEntActivity;
import cn.mellerex.wepi.mclient.controller.my.AboutActivity;
import cn.mellerex.wepi.mclient.controller.my.ApplyingEntActivity;
import cn.mellerex.wepi.mclient.controller.my.CompanyInfoActivity;
import cn.mellerex.wepi.mclient.controller.my.MyInfoDetailActivity;
import cn.mellerex.wepi.mclient.controller.my.ZxingCompanyDetailActivity;
import cn.mellerex.wepi.mclient.controller.notice.NoticeActivity;
import cn.mellerex.wepi.mclient.controller.notice.NoticeUtile;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.NoticeDao;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.functions.LocalContactFun;
import cn.mellerex.wepi.zbarscan.CaptureActivity;
import standin.server.StandInServer;

/** Create, switch, join, manage a company and its notices, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CompanyJobsTest {

    /**
     * The Robolectric application. Every screen, preference and shadow call goes through it, so
     * shadowOf(app) sees activities started by any of the screens.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started before every test, and tearDown stops it after every test, pass or
        // fail.
        server = TestHost.startServer();
        BaseSharedPreferences.getInstance(app).setBoolean("firstInstallation", false);
        // The flag is static, so its value would otherwise carry over from an earlier test in the
        // same JVM.
        LoginBaseActivity.loginProcessIn = false; // a new process
    }

    @After
    public void tearDown() {
        TestHost.stop(server);
    }

    private BaseSharedPreferences sp() {
        return BaseSharedPreferences.getInstance(app);
    }

    /** Logs in from the login screen (a user of one company or none) until home is started: home's intent. */
    private Intent login(String phone, String password) throws Exception {
        // setup() runs the screen through create, start and resume so its views exist. Then the
        // fields are filled and the button clicked. This fits a user with one company or none. For
        // a user of several companies a company-picking dialog comes before home, so
        // loginPickingFirst must be used instead.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditTextControlView) login.findViewById(R.id.user_text_etcv)).setText(phone);
        ((EditTextControlView) login.findViewById(R.id.pas_text_etcv)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // The assertion in nextStarted fails if the first activity the program starts after the
        // click is anything other than home.
        return nextStarted(FragmentTabsPager.class);
    }

    /** Logs in a user of several companies, picking the first one offered. */
    private void loginPickingFirst(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditTextControlView) login.findViewById(R.id.user_text_etcv)).setText(phone);
        ((EditTextControlView) login.findViewById(R.id.pas_text_etcv)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // The company list appears in a dialog instead of a new activity, so it is found through
        // the showing dialog.
        ListView companies = (ListView) inDialog(R.id.lv_company);
        // getView builds row 0 the way the list would, and clicking its ll_company view runs that
        // row's listener, choosing the first company offered.
        companies.getAdapter().getView(0, null, companies).findViewById(R.id.ll_company).performClick();
        nextStarted(FragmentTabsPager.class);
    }

    /** The next activity that the program starts. */
    private Intent nextStarted(Class<?> type) throws Exception {
        // The lambda can only capture effectively final locals, so the intent found while polling
        // is kept in a one-element array.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns. Each call therefore consumes one
        // start, and an earlier start that no test step took is returned before the wanted one,
        // which makes the assertion fail.
        TestHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // If polling ends without a start, next[0] is still null and the assertion reports null
        // against the expected class name instead of throwing a NullPointerException.
        assertEquals(type.getName(), next[0] == null ? null : next[0].getComponent().getClassName());
        return next[0];
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // The intent decides which extras the screen sees. A bare intent opens the screen as if
        // reached without arguments.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A view of the showing dialog. */
    private View inDialog(int id) throws Exception {
        final View[] v = new View[1];
        // Polling repeats until the latest dialog is showing and actually contains the id. A
        // dialog that is dismissed, or one that lacks the view, keeps the wait going.
        TestHost.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            v[0] = d != null && d.isShowing() ? d.findViewById(id) : null;
            return v[0] != null;
        });
        return v[0];
    }

    private void toast(String text) throws Exception {
        // Asserting again after the wait turns a timeout into a readable comparison of expected
        // and actual toast text.
        TestHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createCompanySwitchesIntoItAsManagerAndOpensInvite() throws Exception {
        login("13800000001", "123456");
        MyCompanyActivity my = open(MyCompanyActivity.class, new Intent(app, MyCompanyActivity.class));
        // The popup menu used on the next line only works after the companies have arrived.
        companiesShown(my); // the add menu opens once they came
        my.findViewById(R.id.right_ab_img_btn).performClick();
        // The popup is taken from the shadow application because the click shows it without
        // starting an activity.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.bt_company_join).performClick();
        Intent create = nextStarted(CreateCompanyActivity.class);

        CreateCompanyActivity screen = open(CreateCompanyActivity.class, create);
        ((EditText) screen.findViewById(R.id.et_company_name)).setText("晨光文化传媒");
        screen.findViewById(R.id.bt_create_ok).performClick();
        // The creation is confirmed in a dialog. Only after that confirmation does the program
        // start the invite screen.
        inDialog(R.id.bt_ok).performClick();
        Intent invite = nextStarted(InviteActivity.class);
        // The new company's id is read from the preferences where the app stored it. The invite
        // intent must carry the same id, and the user must now be marked as its manager.
        String companyId = sp().getString("LOG_USER_COMPANY_ID", "");
        assertEquals(companyId, invite.getStringExtra("companyId"));
        assertTrue(companyId.startsWith("c8"));
        assertEquals("Y", sp().getString("IS_COMPANY_MANAGER", ""));
    }

    @Test
    public void switchToAnotherOfMyCompaniesLogsInAgainIntoIt() throws Exception {
        loginPickingFirst("13800000002", "abc123");
        // With the first company picked at login, c1001 is current. The switch dialog below then
        // offers exactly one row, and choosing it must leave c2001 stored.
        assertEquals("c1001", sp().getString("LOG_USER_COMPANY_ID", ""));
        MyCompanyActivity my = open(MyCompanyActivity.class, new Intent(app, MyCompanyActivity.class));
        // The change link is clicked only once the joined companies have been added to
        // ll_already_join.
        TestHost.waitFor(() -> ((LinearLayout) my.findViewById(R.id.ll_already_join)).getChildCount() > 0);
        my.findViewById(R.id.tv_company_change).performClick();
        ListView companies = (ListView) inDialog(R.id.lv_company);
        assertEquals(1, companies.getAdapter().getCount());
        companies.getAdapter().getView(0, null, companies).findViewById(R.id.ll_company).performClick();
        // Switching company logs in again, which is seen as home being started once more.
        nextStarted(FragmentTabsPager.class);
        assertEquals("c2001", sp().getString("LOG_USER_COMPANY_ID", ""));
    }

    @Test
    public void userWithoutCompanyGoesFromHomeToTheCompanySearchAndApplies() throws Exception {
        // login returns home's intent, so the home screen can be built with exactly what the
        // program started.
        FragmentTabsPager home = open(FragmentTabsPager.class, login("13800000004", "qwerty"));
        String userId = sp().getString("LOG_USER_ID", "");
        // A null default tells "not written yet" apart from the empty value this user ends up
        // with. The wait lasts until the value is stored, and the assertion then checks that it is
        // empty.
        TestHost.waitFor(() -> sp().getStringByUserId(userId, "USER_CONTACT_PERMISSION_BY_USERID", null) != null);
        assertEquals("", sp().getStringByUserId(userId, "USER_CONTACT_PERMISSION_BY_USERID", null)); // sees no org

        home.findViewById(R.id.tab_mine_btn).performClick();
        home.findViewById(R.id.mine_info_layout).performClick();
        MyInfoDetailActivity info = open(MyInfoDetailActivity.class, nextStarted(MyInfoDetailActivity.class));
        TextView company = (TextView) info.findViewById(R.id.company_tv);
        // The company label is filled asynchronously, so the test waits for the not-joined text
        // before tapping the row.
        TestHost.waitFor(() -> "未加入".equals(company.getText().toString()));
        info.findViewById(R.id.name_layout).performClick();
        // This consumes the started search intent. applyTo then builds its own search screen with
        // a bare intent.
        nextStarted(SearchEntActivity.class);
        applyTo("星河");
        toast("申请已提交，请等待管理员审核");
    }

    /** Searches companies from the search screen and taps "apply" on the first one found. */
    private SearchEntActivity applyTo(String name) throws Exception {
        // A new search screen is built here, so the helper also works when the test did not
        // navigate to search.
        SearchEntActivity search = open(SearchEntActivity.class, new Intent(app, SearchEntActivity.class));
        ((EditTextControlView) search.findViewById(R.id.search_et)).setText(name);
        search.findViewById(R.id.searchBtn).performClick();
        ListView found = (ListView) search.findViewById(R.id.enterprise_lv);
        // Results arrive from the server, so the test waits for a filled adapter. Exactly one
        // match is then required, so the apply click lands on the intended company.
        TestHost.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        assertEquals(1, found.getAdapter().getCount());
        found.getAdapter().getView(0, null, found).findViewById(R.id.add_btn).performClick();
        return search;
    }

    @Test
    public void applicationIsAgreedByTheManagerInNoticesThenTheUserLogsIntoTheCompany() throws Exception {
        login("13800000004", "qwerty");
        // A user with no company reaches the search from NoCompanyActivity's button. The start it
        // causes is consumed before applyTo opens its own screen.
        open(NoCompanyActivity.class, new Intent(app, NoCompanyActivity.class)).findViewById(R.id.bt_search_company).performClick();
        nextStarted(SearchEntActivity.class);
        applyTo("星河");
        toast("申请已提交，请等待管理员审核");
        // The pending applications show in ll_will_join as a ListView child. Clicking its position
        // 0 with a null view opens the screen for that application.
        MyCompanyActivity my = open(MyCompanyActivity.class, new Intent(app, MyCompanyActivity.class));
        LinearLayout pending = (LinearLayout) my.findViewById(R.id.ll_will_join);
        TestHost.waitFor(() -> pending.getChildCount() > 0);
        ((ListView) pending.getChildAt(0)).performItemClick(null, 0, 0);
        ApplyingEntActivity applying = open(ApplyingEntActivity.class, nextStarted(ApplyingEntActivity.class));
        assertTrue(((TextView) applying.findViewById(R.id.applying_tip)).getText().toString().contains("星河科技有限公司"));

        login("13800000001", "123456");
        // Opening About fetches the manager's notices. Its notice row then starts NoticeActivity.
        open(AboutActivity.class, new Intent(app, AboutActivity.class)).findViewById(R.id.notice_layout).performClick();
        Intent notices = nextStarted(NoticeActivity.class);
        // The notices screen reads stored notices, so it is built only after they are stored, or
        // its list would be empty.
        noticesStored();
        NoticeActivity screen = open(NoticeActivity.class, notices);
        ListView list = (ListView) screen.findViewById(R.id.unhandle_list);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.action_llyt).performClick();
        // On this dialog the negative button is the agree action, as the later tests also mark.
        inDialog(R.id.negativeButton).performClick();
        toast("已同意该申请");

        login("13800000004", "qwerty");
        // Logging in again after the manager agreed is what makes the applicant land in the
        // company.
        assertEquals("c1001", sp().getString("LOG_USER_COMPANY_ID", ""));
    }

    @Test
    public void emptySearchRepeatedApplicationAndFullCompanyAreRefused() throws Exception {
        login("13800000004", "qwerty");
        open(SearchEntActivity.class, new Intent(app, SearchEntActivity.class)).findViewById(R.id.searchBtn).performClick();
        // The empty-search toast is shown synchronously, so it is read without waiting. No request
        // with that key may reach the server.
        assertEquals(app.getString(R.string.search_condition), ShadowToast.getTextOfLatestToast());
        assertFalse(server.received().contains("S2003/2003/13"));
        applyTo("星河");
        toast("申请已提交，请等待管理员审核");
        // The same company again gets the already-applied message instead of a second application.
        applyTo("星河");
        toast("你已申请加入星河科技有限公司，请等待管理员审核");
        applyTo("青松");
        toast("单位人数已达上限，无法加入");
    }

    /** Waits until my companies' answer is shown, the current one among them. */
    private static void companiesShown(MyCompanyActivity my) throws Exception {
        // The current company's row becomes visible only after the list answer has been shown.
        // Callers wait for it before using the menu or the company name.
        TestHost.waitFor(() -> my.findViewById(R.id.ll_current_company).getVisibility() == View.VISIBLE);
    }

    /** Waits until the notices that About fetches when it opens are stored, where the notices screen reads them. */
    private void noticesStored() throws Exception {
        // The wait ends only when NoticeUtile's static flag reports no notice request running and
        // the DAO holds at least one notice for the user id currently logged in.
        NoticeDao dao = DaoFactory.getInstance().getDao(NoticeDao.class);
        TestHost.waitFor(() -> !NoticeUtile.reqNoticeProcess
                && !dao.queryNoticeListByUserIdAscUpdateTime(sp().getString("LOG_USER_ID", "")).isEmpty());
    }

    /** My current company's info page, opened from my companies. */
    private CompanyInfoActivity currentCompanyInfo() throws Exception {
        MyCompanyActivity my = open(MyCompanyActivity.class, new Intent(app, MyCompanyActivity.class));
        companiesShown(my);
        // Tapping the current company's name starts the company info screen, which is built from
        // the started intent.
        my.findViewById(R.id.tv_company_name).performClick();
        return open(CompanyInfoActivity.class, nextStarted(CompanyInfoActivity.class));
    }

    @Test
    public void memberExitsTheCurrentCompany() throws Exception {
        login("13800000003", "654321");
        // For a member, switch_ent followed by the dialog's negative button leaves the company.
        currentCompanyInfo().findViewById(R.id.switch_ent).performClick();
        inDialog(R.id.negativeButton).performClick();
        toast("已退出单位");
        TestHost.settle(); // the app's own login again, after leaving its current company, done before the person logs in

        login("13800000003", "654321");
        // After leaving, a fresh login stores an empty company id.
        assertEquals("", sp().getString("LOG_USER_COMPANY_ID", ""));
    }

    @Test
    public void managerDissolvesTheCompany() throws Exception {
        login("13800000001", "123456");
        CompanyInfoActivity info = currentCompanyInfo();
        // For a manager the switch_ent row carries the dissolve label. This checks that the
        // manager variant of the page is shown before its action is used.
        assertEquals("解散单位", ((TextView) info.findViewById(R.id.title_phone)).getText().toString());
        info.findViewById(R.id.switch_ent).performClick();
        inDialog(R.id.negativeButton).performClick();
        toast("成功");
        // The info screen closes itself once dissolving succeeds.
        assertTrue(info.isFinishing());

        open(MyCompanyActivity.class, new Intent(app, MyCompanyActivity.class));
        // Without a company, opening my companies redirects to NoCompanyActivity.
        nextStarted(NoCompanyActivity.class);
    }

    /** The host's camera: shows the scanner the bitmap as one preview frame (its luminance). */
    private void showToCamera(CaptureActivity scanner, Bitmap image) throws Exception {
        SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.capture_preview);
        // Calling surfaceCreated on each callback registered on the fake holder is what makes the
        // scanner open its camera in the test.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        // The camera is read from the scanner's private field so the test can set its preview size
        // and feed it a frame.
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(scanner);
        int w = image.getWidth(), h = image.getHeight();
        Camera.Parameters p = camera.getParameters();
        // The preview size is set to the bitmap's size so the frame below has the dimensions the
        // scanner reads it with.
        p.setPreviewSize(w, h);
        camera.setParameters(p);
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        // A YUV 4:2:0 frame is w*h luminance bytes followed by w*h/2 chroma bytes. A 300x300 image
        // gives 90000 + 45000 = 135000 bytes. Only the luminance part is filled, and the chroma
        // bytes stay zero.
        byte[] frame = new byte[w * h * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            // Each pixel's green channel stands in for its brightness. The cast keeps the low 8
            // bits, 0 to 255.
            frame[i] = (byte) Color.green(pixels[i]);
        }
        // The frame goes to whatever preview callback the scanner registered on the camera.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void scanningTheManagersCompanyCardJoinsTheCompany() throws Exception {
        login("13800000001", "123456");
        // The code picture is taken from the manager's company page, so the scan uses exactly what
        // the app drew.
        ImageView card = (ImageView) currentCompanyInfo().findViewById(R.id.zxing_img);
        Bitmap image = ((BitmapDrawable) card.getDrawable()).getBitmap();

        login("13800000004", "qwerty");
        // The camera permission is granted before the scanner is built, so it does not stop to ask
        // for it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        showToCamera(open(CaptureActivity.class, new Intent(app, CaptureActivity.class)), image);
        ZxingCompanyDetailActivity detail = open(ZxingCompanyDetailActivity.class, nextStarted(ZxingCompanyDetailActivity.class));
        assertEquals("星河科技有限公司", ((TextView) detail.findViewById(R.id.comply_name)).getText().toString());
        detail.findViewById(R.id.add_contacts).performClick();
        // Joining by scan needs no approval. The dialog reports the user joined at once, and the
        // next login lands in c1001.
        assertEquals("已加入单位", ((TextView) inDialog(R.id.tvMsg)).getText().toString());

        login("13800000004", "qwerty");
        assertEquals("c1001", sp().getString("LOG_USER_COMPANY_ID", ""));
    }

    /** The device's address book: one phone number per row. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[] { "display_name", "data1", "_id" });
            rows.addRow(new Object[] { "张伟", "13800000001", 1 });
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void applyToTheCompanyOfAContactNoneTickedIsRefused() throws Exception {
        login("13800000004", "qwerty");
        ProviderInfo info = new ProviderInfo();
        // The provider is registered under the contacts authority, so the app's address-book
        // queries reach PhoneBook.
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(PhoneBook.class).create(info);
        // The contacts are synced into the app's database before the friends' companies screen is
        // opened, since that screen needs them.
        new LocalContactFun().addLocalContactToDB(); // the contacts screen's sync of the address book

        open(SearchEntActivity.class, new Intent(app, SearchEntActivity.class)).findViewById(R.id.bt_search_friends_company).performClick();
        FriendsCompanyActivity friends = open(FriendsCompanyActivity.class, nextStarted(FriendsCompanyActivity.class));
        ListView list = (ListView) friends.findViewById(R.id.lv_friends);
        TestHost.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        friends.findViewById(R.id.bt_join_company).performClick();
        // With no row ticked, the join is refused synchronously, before any request is made.
        assertEquals("请选择要加入的企业", ShadowToast.getTextOfLatestToast());

        // Clicking position 0 ticks the only friend's company. The same join button then submits
        // an application.
        list.performItemClick(null, 0, 0);
        friends.findViewById(R.id.bt_join_company).performClick();
        toast("申请已提交，请等待管理员审核");
    }

    @Test
    public void managerTakesALogoPhotoAndGetsItToCrop() throws Exception {
        login("13800000001", "123456");
        CompanyInfoActivity info = currentCompanyInfo();
        info.findViewById(R.id.yellow_ent_icon).performClick();
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Row 0 of the photo menu starts the camera for a result instead of a plain activity.
        menu.getAdapter().getView(0, null, menu).performClick(); // 拍照
        Intent shot = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());

        // the host's camera writes the photo where it was asked to
        File photo = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result comes back with null data, so the app must find the photo through the path it
        // asked for, not through the result intent.
        shadowOf(info).receiveResult(shot, Activity.RESULT_OK, null);
        Intent crop = nextStarted(CropImageUI.class);
        assertEquals(photo.getPath(), crop.getStringExtra("MY_ICON_CROP_PATH"));
        assertTrue(crop.getBooleanExtra("iscompany", false));
        // The crop screen staying open shows it accepted the path and the company flag.
        assertFalse(open(CropImageUI.class, crop).isFinishing());
    }

    @Test
    public void companyNameWithDigitsIsRefusedAndATakenNameGetsTheServersMessage() throws Exception {
        login("13800000004", "qwerty");
        CreateCompanyActivity screen = open(CreateCompanyActivity.class, new Intent(app, CreateCompanyActivity.class));
        EditText name = (EditText) screen.findViewById(R.id.et_company_name);
        name.setText("星河2号");
        screen.findViewById(R.id.bt_create_ok).performClick();
        // The name check runs locally before any request. The toast is shown synchronously, and no
        // request with that key reaches the server.
        assertEquals("企业名称不能包含数字或特殊字符", ShadowToast.getTextOfLatestToast());
        assertFalse(server.received().contains("S2003/2003/58"));

        name.setText("星河科技有限公司");
        screen.findViewById(R.id.bt_create_ok).performClick();
        // A name already held by a company gets the server's message, and no company id is stored.
        toast("单位名称已存在");
        assertEquals("", sp().getString("LOG_USER_COMPANY_ID", ""));
    }

    /** The notices screen after the notices were fetched (About opened). */
    private ListView managersNotices() throws Exception {
        // Opening About starts the notice fetch. Every call builds a new NoticeActivity, so two
        // calls give two screens that each hold the data they loaded.
        open(AboutActivity.class, new Intent(app, AboutActivity.class));
        noticesStored();
        NoticeActivity screen = open(NoticeActivity.class, new Intent(app, NoticeActivity.class));
        return (ListView) screen.findViewById(R.id.unhandle_list);
    }

    @Test
    public void refusedApplicationCannotBeAgreedFromAnOlderScreen() throws Exception {
        login("13800000004", "qwerty");
        applyTo("星河");
        toast("申请已提交，请等待管理员审核");

        login("13800000001", "123456");
        // older is built before the refusal, so its row still offers agreeing while the server
        // already has the application refused.
        ListView older = managersNotices();
        ListView list = managersNotices();
        list.getAdapter().getView(0, null, list).findViewById(R.id.action_llyt).performClick();
        inDialog(R.id.positiveButton).performClick(); // 拒绝
        toast("已拒绝该申请");

        older.getAdapter().getView(0, null, older).findViewById(R.id.action_llyt).performClick();
        inDialog(R.id.negativeButton).performClick(); // 同意
        // The server's refusal arrives as the dialog message. The wait repeats until the dialog
        // shows that exact text.
        TestHost.waitFor(() -> "该申请已被其他管理员处理".equals(((TextView) inDialog(R.id.tvMsg)).getText().toString()));
        assertEquals("该申请已被其他管理员处理", ((TextView) inDialog(R.id.tvMsg)).getText().toString());

        login("13800000004", "qwerty");
        // The refused applicant still has no company after logging in.
        assertEquals("", sp().getString("LOG_USER_COMPANY_ID", ""));
    }

    @Test
    public void tappingARefusedApplicationDoesNotSendTheManagerToTheCompanySearch() throws Exception {
        login("13800000004", "qwerty");
        applyTo("星河");
        toast("申请已提交，请等待管理员审核");

        login("13800000001", "123456");
        ListView list = managersNotices();
        list.getAdapter().getView(0, null, list).findViewById(R.id.action_llyt).performClick();
        inDialog(R.id.positiveButton).performClick(); // 拒绝
        toast("已拒绝该申请");

        ListView refused = managersNotices();
        View row = refused.getAdapter().getView(0, null, refused);
        // The row of the refused application is rebuilt from a screen loaded after the refusal and
        // shows the refused state.
        assertEquals("已拒绝", ((TextView) row.findViewById(R.id.action)).getText().toString());
        // The loop drains every start so far, so the null check below only sees starts caused by
        // the tap.
        while (shadowOf(app).getNextStartedActivity() != null) { // the screens opened so far
        }
        row.findViewById(R.id.action_llyt).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void invitationToAFullCompanyCannotBeAgreedButCanBeRefused() throws Exception {
        // User 3 is invited to a company that is already full, so agreeing must fail on the server
        // side.
        login("13800000003", "654321"); // invited by 青松物流 (data: joinRequests)
        ListView list = managersNotices();
        View row = list.getAdapter().getView(0, null, list).findViewById(R.id.action_llyt);
        row.performClick();
        inDialog(R.id.negativeButton).performClick(); // 同意
        TestHost.waitFor(() -> "单位人数已达上限，无法加入".equals(((TextView) inDialog(R.id.tvMsg)).getText().toString()));
        assertEquals("单位人数已达上限，无法加入", ((TextView) inDialog(R.id.tvMsg)).getText().toString());
        // negativeButton2 closes the failure dialog. The same row view is then clicked again,
        // which reuses the listener it was built with.
        inDialog(R.id.negativeButton2).performClick();

        row.performClick();
        inDialog(R.id.positiveButton).performClick(); // 拒绝
        // Refusing still works for an invitation that cannot be agreed.
        toast(app.getString(R.string.notice_toast_reject));
    }

    @Test
    public void invitationOpenedFromMyCompaniesShowsTheServersRefusal() throws Exception {
        login("13800000003", "654321");
        MyCompanyActivity my = open(MyCompanyActivity.class, new Intent(app, MyCompanyActivity.class));
        LinearLayout pending = (LinearLayout) my.findViewById(R.id.ll_will_join);
        TestHost.waitFor(() -> pending.getChildCount() > 0);
        ((ListView) pending.getChildAt(0)).performItemClick(null, 0, 0);
        Intent ask = nextStarted(CompanyInfoActivity.class);
        // An invitation opens the company page with its request id, not the applying screen that
        // an application opens.
        assertEquals("r0001", ask.getStringExtra("requestId"));
        open(CompanyInfoActivity.class, ask).findViewById(R.id.bt_accept_apply).performClick();
        // Accepting from this page gets the same full-company refusal as agreeing from the
        // notices.
        toast("单位人数已达上限，无法加入");
    }
}
