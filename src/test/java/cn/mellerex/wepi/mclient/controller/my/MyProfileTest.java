/*
 * Robolectric tests for the profile screen: showing the server's user data, editing fields through
 * child screens opened for a result, refusing bad input, and changing the avatar from the camera
 * or album through the crop screen and upload. Child screens are not run by the parent here. The
 * test takes the started intent with `next`, builds that activity from it, presses the action-bar
 * button, and waits for it to finish. It then passes the result code and intent back with
 * receiveResult, and only then does the parent update. Server effects are checked through
 * `server.received()` and the `profiles` section of the server data.
 */
package cn.mellerex.wepi.mclient.controller.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.cropimage.CropImageUI;
import cn.mellerex.wepi.mclient.controller.common.view.cropimage.ShowCropBigImage;

/** My profile: the server's data, each edit stored on the server and shown back, and the checks. */
public class MyProfileTest extends MineTestBase {

    /** Opens the edit screen for a result, lets it do its job, and hands its result back. */
    private Activity edit(Activity info, int rowId, Class<? extends Activity> cls, int fieldId, String value) throws Exception {
        info.findViewById(rowId).performClick();
        Intent request = next(cls);
        Activity screen = Robolectric.buildActivity(cls, request).setup().get();
        // A fieldId of 0 means no text field is filled, and only the confirm button is pressed.
        if (fieldId != 0) {
            ((EditTextControlView) screen.findViewById(fieldId)).setText(value);
        }
        screen.findViewById(R.id.right_ab_btn).performClick();
        // The result code and intent are set as the screen finishes, so they are read only after
        // it has.
        waitFinished(screen);
        ShadowActivity done = shadowOf(screen);
        // The original request intent is passed back, so the parent matches the result to the
        // request it started.
        shadowOf(info).receiveResult(request, done.getResultCode(), done.getResultIntent());
        return screen;
    }

    @Test
    public void theMineScreenOnItsOwnShowsTheUserAndOpensTheProfile() throws Exception {
        mineTab("13800000001", "123456");
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertEquals("张伟", text(mine, R.id.mine_name));
        open(mine, R.id.mine_info_layout, MyInfoDetailActivity.class);
    }

    @Test
    public void profileShowsTheServersDataAndEditsAreStoredAndShownBack() throws Exception {
        MyInfoDetailActivity info = open(mineTab("13800000001", "123456"), R.id.mine_info_layout, MyInfoDetailActivity.class);
        TestHost.waitFor(() -> "zhangwei@xinghe.example".equals(text(info, R.id.myinfo_email_tv)));
        assertEquals("张伟", text(info, R.id.realname_tv));
        assertEquals("研发部 - 工程师", text(info, R.id.position_tv1));
        assertEquals("未设置", text(info, R.id.myinfo_qq_tv));

        edit(info, R.id.email_layout, ChangeEmailActivity.class, R.id.myinfo_email, "zw@example.com");
        edit(info, R.id.qq_layout, ChangeQQActivity.class, R.id.myinfo_qq, "10001");
        edit(info, R.id.weixin_layout, ChangeWeixinActivity.class, R.id.myinfo_weixin, "zw_wx");
        // Sex is set by hand because the choice is a click on a row, not text in a field, which
        // `edit` cannot express.
        info.findViewById(R.id.sex_layout).performClick();
        Intent sexRequest = next(ChangeSexActivity.class);
        ChangeSexActivity sex = Robolectric.buildActivity(ChangeSexActivity.class, sexRequest).setup().get();
        sex.findViewById(R.id.men_layout).performClick();
        sex.findViewById(R.id.right_ab_btn).performClick();
        waitFinished(sex);
        shadowOf(info).receiveResult(sexRequest, shadowOf(sex).getResultCode(), shadowOf(sex).getResultIntent());
        // The nickname screen is opened without `edit` because it does not finish after saving, so
        // there is no result to wait for.
        ChangeNicknameActivity nickname = open(info, R.id.nickname_layout, ChangeNicknameActivity.class);
        ((EditText) nickname.findViewById(R.id.myinfo_nickname_et)).setText("张大伟");
        nickname.findViewById(R.id.right_ab_btn).performClick();
        toast(app.getString(R.string.myinfo_username_change_ok)); // the screen stays

        assertEquals("zw@example.com", text(info, R.id.myinfo_email_tv));
        assertEquals("女", text(info, R.id.sex_mime));
        // A new profile screen loads from the server again, so these checks prove the edits were
        // stored and not only shown on the first screen.
        MyInfoDetailActivity again = Robolectric.buildActivity(MyInfoDetailActivity.class).setup().get();
        TestHost.waitFor(() -> "zw_wx".equals(text(again, R.id.myinfo_weixin_tv)));
        assertEquals("zw_wx", text(again, R.id.myinfo_weixin_tv));
        assertEquals("10001", text(again, R.id.myinfo_qq_tv));
        assertEquals("zw@example.com", text(again, R.id.myinfo_email_tv));
        assertEquals("女", text(again, R.id.sex_mime));
        assertEquals("张大伟", text(again, R.id.realname_tv));
    }

    @Test
    public void aBadEmailOrAnEmptyNicknameIsRefusedByTheScreen() throws Exception {
        mineTab("13800000001", "123456");
        // Built directly with no intent; the earlier sign-in still supplies the account.
        ChangeEmailActivity email = Robolectric.buildActivity(ChangeEmailActivity.class).setup().get();
        ((EditTextControlView) email.findViewById(R.id.myinfo_email)).setText("zw@example");
        email.findViewById(R.id.right_ab_btn).performClick();
        assertEquals("您输入的邮箱地址为空或者输入的不是一个邮箱地址", toast("您输入的邮箱地址为空或者输入的不是一个邮箱地址"));
        // On refusal the screen stays open, so the user can correct the address.
        assertFalse(email.isFinishing());

        ChangeNicknameActivity nickname = Robolectric.buildActivity(ChangeNicknameActivity.class).setup().get();
        ((EditText) nickname.findViewById(R.id.myinfo_nickname_et)).setText("   ");
        nickname.findViewById(R.id.right_ab_btn).performClick();
        assertEquals("请输入昵称", toast("请输入昵称"));
        // The blank nickname never produced a request to the server.
        assertFalse(server.received().contains("S2011/2011/2"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // native decodeFile needs java.io opened to the test JVM
    public void aCameraPhotoIsCroppedUploadedAndBecomesTheAvatar() throws Exception {
        MyInfoDetailActivity info = open(mineTab("13800000001", "123456"), R.id.mine_info_layout, MyInfoDetailActivity.class);
        TestHost.waitFor(() -> "张伟".equals(text(info, R.id.realname_tv)));
        info.findViewById(R.id.rl_change_user_pic).performClick();
        // The avatar click shows a popup whose content is a ListView; position 0 is the camera
        // entry.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.getAdapter().getView(0, null, menu).performClick(); // 相机

        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names the output file in EXTRA_OUTPUT, and the test writes the photo
        // to that path itself.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream out = new FileOutputStream(photo); // what the camera app writes
        // A 300 by 200 JPEG at quality 90 gives the crop screen a real, decodable, non-empty file.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries no data because the camera writes to EXTRA_OUTPUT, so the screen must
        // use the path it chose itself.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = next(CropImageUI.class);
        // The crop screen is handed the photo's file path, not a URI.
        assertEquals(photo.getPath(), crop.getStringExtra("MY_ICON_CROP_PATH"));
        CropImageUI screen = Robolectric.buildActivity(CropImageUI.class, crop).setup().get();
        screen.findViewById(R.id.right_ab_btn).performClick(); // 确定
        waitFinished(screen);
        shadowOf(info).receiveResult(crop, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // The avatar token is read from the server's stored profile for user 100001; an empty
        // string means none was set.
        String logo = logoOf("100001");
        assertTrue(received("S2001/2001/12") && !logo.isEmpty()); // token (410001), then 350003 with it
        // Downloading by that token from the file server proves the upload stored real bytes.
        HttpURLConnection file = (HttpURLConnection) new URL(server.url() + "/file/download?token=" + logo).openConnection();
        assertTrue(file.getInputStream().readAllBytes().length > 0); // the cropped picture is on the file server
        TestHost.waitFor(() -> info.findViewById(R.id.iv_myinfo_photo_iv).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, info.findViewById(R.id.iv_myinfo_photo_iv).getVisibility());
    }

    @Test
    public void aPictureFromTheAlbumGoesToTheCropScreenByItsFilePath() throws Exception {
        MyInfoDetailActivity info = open(mineTab("13800000001", "123456"), R.id.mine_info_layout, MyInfoDetailActivity.class);
        TestHost.waitFor(() -> "张伟".equals(text(info, R.id.realname_tv)));
        info.findViewById(R.id.rl_change_user_pic).performClick();
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.getAdapter().getView(1, null, menu).performClick(); // 从相册选择
        Intent album = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // Registers a provider under the authority "media" so the picked content URI resolves. Its
        // query returns one row holding a file path, which the profile screen turns into a path
        // for the crop screen.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() { // the host's gallery
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] columns, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(columns);
                c.addRow(new Object[] { "/sdcard/DCIM/7.jpg" });
                return c;
            }
            public String getType(Uri u) { return "image/jpeg"; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // The album result carries a content URI, not a file path.
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("/sdcard/DCIM/7.jpg", next(CropImageUI.class).getStringExtra("MY_ICON_CROP_PATH"));
    }

    /**
     * Scans the profiles array for the matching userId and returns its logo. It returns "" when
     * the user is missing or has no logo, so callers fail an assertion instead of hitting a null.
     */
    private String logoOf(String userId) {
        for (JsonElement e : server.section("profiles")) {
            JsonObject p = e.getAsJsonObject();
            if (userId.equals(p.get("userId").getAsString())) {
                return p.has("logo") ? p.get("logo").getAsString() : "";
            }
        }
        return "";
    }

    @Test
    public void theAvatarOpensLargeFromTheFileServer() throws Exception {
        // This account's stored profile already has an avatar, so the photo view can be clicked
        // without an upload first.
        MyInfoDetailActivity info = open(mineTab("13800000003", "654321"), R.id.mine_info_layout, MyInfoDetailActivity.class);
        TestHost.waitFor(() -> "王强".equals(text(info, R.id.realname_tv)));
        ShowCropBigImage big = open(info, R.id.iv_myinfo_photo_iv, ShowCropBigImage.class);
        // The large view is given a download URL built from the server address and that profile's
        // logo token, not a local file.
        assertEquals(server.url() + "/file/download?token=p100003", big.getIntent().getStringExtra("bigImagePath"));
    }
}
