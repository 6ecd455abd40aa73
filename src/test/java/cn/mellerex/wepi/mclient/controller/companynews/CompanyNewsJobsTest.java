/*
 * Drives the company pages end to end under Robolectric against a local test server. A helper logs
 * a user in through the real login screen, takes the home screen's Intent off the started-activity
 * queue, then builds the search screen itself and waits for its recommendations. Tests search by
 * keyword and open a company's detail page. For a managing user, they go from detail to editor,
 * attach a picked photo, submit, then reread the detail and download the stored picture. Each
 * screen is built by hand from the Intent the previous screen started.
 */
package cn.mellerex.wepi.mclient.controller.companynews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.ShowImageView;
import cn.mellerex.wepi.mclient.controller.common.view.album.AlbumControlView;
import cn.mellerex.wepi.mclient.controller.common.view.memorysearch.MemorySearchView;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.si.view.widget.photoAlbum.ImageBean;
import cn.mellerex.wepi.mclient.utils.FileUtils;
import standin.server.StandInServer;

/** Company yellow pages: search, detail, and a manager's edit of texts and pictures. */
@RunWith(RobolectricTestRunner.class)
public class CompanyNewsJobsTest {

    /**
     * The Robolectric application, whose shadow records each activity and popup the screens start.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started anew in setUp and stopped in tearDown; tests read its request log through
     * received().
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        // The first-installation flag is set false before any screen is built, so screens start as
        // on a device that has run the app before.
        BaseSharedPreferences.getInstance(app).setBoolean("firstInstallation", false);
        // Reset because this static flag would otherwise carry over from an earlier test in the
        // same JVM.
        LoginBaseActivity.loginProcessIn = false;
    }

    @After
    public void tearDown() {
        TestHost.stop(server);
    }

    /** Logs in and opens the yellow pages (nothing in the app starts them: the host does). */
    private CompanyNewsSearchActivity search(String phone, String password) throws Exception {
        // A real login through the screen's fields and button, so the session that later requests
        // use comes from the server.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditTextControlView) login.findViewById(R.id.user_text_etcv)).setText(phone);
        ((EditTextControlView) login.findViewById(R.id.pas_text_etcv)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // The home screen's Intent is consumed but that screen is never built; the search screen
        // is built directly below.
        next(FragmentTabsPager.class);
        CompanyNewsSearchActivity search = Robolectric.buildActivity(CompanyNewsSearchActivity.class).setup().get();
        ListView recommended = (ListView) search.findViewById(R.id.rec_list);
        // A non-null adapter on the recommended list marks that the screen's first load has come
        // back.
        TestHost.waitFor(() -> recommended.getAdapter() != null);
        return search;
    }

    private Intent next(Class<?> screen) throws Exception {
        // A one-element array lets the lambda hand the last polled Intent out.
        final Intent[] next = new Intent[1];
        // Each poll pops one Intent, so starts of other screens queued ahead of the wanted one are
        // discarded; the wait ends only on a match.
        TestHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        // If the wait ended without a match, this reports the class actually seen, or null when
        // the queue was empty.
        assertEquals(screen.getName(), next[0] == null ? null : next[0].getComponent().getClassName());
        return next[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds the screen from the started Intent and waits until the company name is filled, the
     * sign that its detail data has been shown.
     */
    private <T extends Activity> T detail(Intent intent, Class<T> cls) throws Exception {
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        TestHost.waitFor(() -> text(screen, R.id.yellow_ent_name).length() > 0);
        return screen;
    }

    @Test
    public void searchAndOpenACompanysPage() throws Exception {
        CompanyNewsSearchActivity search = search("13800000003", "654321");
        ListView recommended = (ListView) search.findViewById(R.id.rec_list);
        // The server's data gives exactly two recommended companies.
        assertEquals(2, recommended.getAdapter().getCount());

        MemorySearchView box = (MemorySearchView) search.findViewById(R.id.search_ent_container);
        box.getEditText().setText("物流");
        box.findViewById(R.id.search_btn).performClick();
        ListView found = (ListView) search.findViewById(R.id.yellow_search_lst);
        // The result list gets its adapter only after the query is answered, so both the adapter
        // and a non-empty count are awaited.
        TestHost.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        // A row is built from the adapter without a recycled view, and its inner layout is clicked
        // to open the detail.
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("青松物流有限公司", ((TextView) row.findViewById(R.id.yel_rec_text)).getText().toString());

        row.findViewById(R.id.item_rlyt).performClick();
        CompanyNewsDetialActivity page = detail(next(CompanyNewsDetialActivity.class), CompanyNewsDetialActivity.class);
        assertEquals("青松物流有限公司", text(page, R.id.yellow_ent_name));
        assertEquals("400-555-0102", text(page, R.id.text_phone));
        assertEquals("示例市物流园3号", text(page, R.id.text_address));
        assertEquals(View.GONE, page.findViewById(R.id.right_ab_btn).getVisibility()); // not his company: no edit
        page.findViewById(R.id.phone_call).performClick();
        // The phone icon starts an Intent whose data is the shown number in the tel: scheme.
        assertEquals("tel:400-555-0102", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aSearchThatFindsNothingShowsTheEmptyPage() throws Exception {
        CompanyNewsSearchActivity search = search("13800000003", "654321");
        MemorySearchView box = (MemorySearchView) search.findViewById(R.id.search_ent_container);
        // Searching with the box still empty only raises the prompt toast.
        box.findViewById(R.id.search_btn).performClick();
        assertEquals(search.getString(R.string.common_search_prompt), ShadowToast.getTextOfLatestToast());

        box.getEditText().setText("不存在的公司");
        box.findViewById(R.id.search_btn).performClick();
        // The no-data view turns visible only after the server has answered with no match.
        TestHost.waitFor(() -> search.findViewById(R.id.contact_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.contact_nodata).getVisibility());
    }

    @Test
    public void managerEditsTextsAndPicturesAndTheDetailShowsThem() throws Exception {
        CompanyNewsSearchActivity search = search("13800000001", "123456");
        // The right title button becomes visible later than the screen's setup, so the test waits
        // before clicking it.
        TestHost.waitFor(() -> search.findViewById(R.id.right_ab_btn).getVisibility() == View.VISIBLE);
        search.findViewById(R.id.right_ab_btn).performClick(); // 我的企业
        CompanyNewsDetialActivity mine = detail(next(CompanyNewsDetialActivity.class), CompanyNewsDetialActivity.class);
        assertEquals("星河科技有限公司", text(mine, R.id.yellow_ent_name));
        mine.findViewById(R.id.web_icon).performClick(); // the official site
        // The website screen gets the company's address in the webUrl extra.
        Intent site = next(CompanyNewsOfficialWebsite.class);
        Robolectric.buildActivity(CompanyNewsOfficialWebsite.class, site).setup();
        assertEquals("http://www.xinghe.example", site.getStringExtra("webUrl"));
        mine.findViewById(R.id.right_ab_btn).performClick(); // 编辑

        // The editor is built from the Intent that the detail's edit button started.
        CompanyNewsEditorActivity editor = Robolectric.buildActivity(CompanyNewsEditorActivity.class,
                next(CompanyNewsEditorActivity.class)).setup().get();
        ((EditTextControlView) editor.findViewById(R.id.intro_et)).setText("星河科技：移动办公与企业通讯。");
        ((EditTextControlView) editor.findViewById(R.id.tel_value)).setText("400-555-0199");
        GridView pictures = (GridView) editor.findViewById(R.id.pic_gv);
        pictures.performItemClick(pictures, 0, 0); // the add tile
        // Tapping the add tile opens a popup; its pick-photo button starts the album screen.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Intent album = next(AlbumControlView.class);
        // A few fixed bytes in the cache directory give the upload content that is compared byte
        // for byte at the end.
        File photo = new File(app.getCacheDir(), "office.jpg");
        Files.write(photo.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3, 4, 5, 6, (byte) 0xff, (byte) 0xd9 });
        ArrayList<ImageBean> picked = new ArrayList<ImageBean>();
        // The album's result is a list of ImageBean under the data extra; this one points at the
        // file just written.
        picked.add(new ImageBean(1, photo.getPath(), true, "image", photo.length(), photo.getPath()));
        // Delivers the result to the editor as if the album screen had returned it for that
        // Intent.
        shadowOf(editor).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        // The picked photo now sits at position 0, where the add tile was before.
        FImage uploaded = (FImage) pictures.getAdapter().getItem(0);
        // The upload runs in the background, so the picture's state is polled until it reads 1
        // before submitting.
        TestHost.waitFor(() -> uploaded.getmState() == 1);
        assertEquals(1, uploaded.getmState());

        editor.findViewById(R.id.right_ab_btn).performClick(); // 提交
        CompanyNewsDetialActivity saved = detail(next(CompanyNewsDetialActivity.class), CompanyNewsDetialActivity.class);
        // The new number shows only once the detail has been reloaded from the server.
        TestHost.waitFor(() -> "400-555-0199".equals(text(saved, R.id.text_phone)));
        assertEquals("星河科技：移动办公与企业通讯。", text(saved, R.id.introduce_text_hide));
        GridView shown = (GridView) saved.findViewById(R.id.pic_gv);
        // Only the one uploaded picture is listed.
        assertEquals(1, shown.getAdapter().getCount());

        shown.performItemClick(shown, 0, 0);
        // The viewer receives the picture list under the YELLOW_DE_P extra.
        Intent viewer = next(ShowImageView.class);
        Robolectric.buildActivity(ShowImageView.class, viewer).setup();
        @SuppressWarnings("unchecked")
        ArrayList<FImage> images = (ArrayList<FImage>) viewer.getSerializableExtra("YELLOW_DE_P");
        // The picture's netUrl is turned into a download address and fetched; its bytes must equal
        // the file that was uploaded.
        try (InputStream in = new URL(FileUtils.getWepiImageDownloadUrl(images.get(0).netUrl)).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes()); // the picture the viewer loads
        }
    }

    @Test
    public void aFailedUploadIsMarkedAndATapRetriesIt() throws Exception {
        search("13800000001", "123456");
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(app);
        // The real session id is kept so it can be restored for the retry.
        String session = sp.getString("LOG_SESSION_ID", "");
        // With this session id in place, the upload is expected to fail.
        sp.setString("LOG_SESSION_ID", "ended");
        // The editor is built from a hand-made model instead of going through search and detail.
        CompanyNewsEditorActivity editor = Robolectric.buildActivity(CompanyNewsEditorActivity.class, new Intent(app,
                CompanyNewsEditorActivity.class).putExtra("YELLOW_DE", new cn.mellerex.wepi.mclient.model.vo.CompanyNewsModel(
                "星河科技有限公司", "", "简介", "", "400", "软件", new ArrayList<String>(), "115201", "", ""))).setup().get();
        File photo = new File(app.getCacheDir(), "door.jpg");
        Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
        ArrayList<ImageBean> picked = new ArrayList<ImageBean>();
        picked.add(new ImageBean(1, photo.getPath(), true, "image", 3, photo.getPath()));
        GridView pictures = (GridView) editor.findViewById(R.id.pic_gv);
        pictures.performItemClick(pictures, 0, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        shadowOf(editor).receiveResult(next(AlbumControlView.class), Activity.RESULT_OK, new Intent().putExtra("data", picked));
        FImage image = (FImage) pictures.getAdapter().getItem(0);
        // The failed upload leaves the picture in state 3.
        TestHost.waitFor(() -> image.getmState() == 3);
        assertEquals(3, image.getmState()); // failed

        sp.setString("LOG_SESSION_ID", session);
        // Tapping the failed picture, not the add tile, starts its upload again.
        pictures.performItemClick(pictures, 0, 0);
        TestHost.waitFor(() -> image.getmState() == 1);
        assertEquals(1, image.getmState());
    }

    @Test
    public void theEditorRefusesAnEmptyIntroOrPhone() throws Exception {
        search("13800000001", "123456");
        Intent intent = new Intent(app, CompanyNewsEditorActivity.class)
                .putExtra("YELLOW_DE", new cn.mellerex.wepi.mclient.model.vo.CompanyNewsModel("星河科技有限公司", "", "简介", "", "", "软件",
                        new ArrayList<String>(), "115201", "", ""));
        CompanyNewsEditorActivity editor = Robolectric.buildActivity(CompanyNewsEditorActivity.class, intent).setup().get();
        // Submitting the form as the model filled it.
        editor.findViewById(R.id.right_ab_btn).performClick();
        assertEquals(editor.getString(R.string.common_value_perfect_prompt), ShadowToast.getTextOfLatestToast());
        // The log must hold no entry for that request, so the check stopped the submit before any
        // call went out.
        assertTrue(!server.received().contains("S2003/2003/31"));
    }
}
