/*
 * Fills in and submits a field report form under Robolectric against a local StandInServer, with a
 * photo in one test and an audio recording in the other. openForm logs in, builds home, starts
 * SIMessageService by hand so the report app's tile and stored descriptor appear, taps the tile,
 * opens the form and fills its first field. Each test then plays the camera or recorder: it writes
 * the file the app expects, delivers the activity result, waits for the upload toast, submits, and
 * reads the stored record and the uploaded file back from the server. The view helpers come from
 * SiAppJobsTest; ESPhotoPickerMenu's file watching is stopped in tearDown.
 */
package cn.mellerex.wepi.mclient.si.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.LoginToHome;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.platform.service.SIMessageService;
import cn.mellerex.wepi.mclient.si.view.widget.ESCaptureBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESPhotoPickerMenu;
import cn.mellerex.wepi.mclient.si.view.widget.audio.AudioRecordView;
import cn.mellerex.wepi.mclient.si.view.widget.audio.ESAudioBox;
import standin.server.StandInServer;

/** Photos and audio go with 周洁's 外勤日报: taken by the phone's camera / recorder, uploaded, sent with the form. */
@RunWith(RobolectricTestRunner.class)
public class SiMediaJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        BaseSharedPreferences.getInstance(app).setBoolean("firstInstallation", false);
    }

    @After
    public void tearDown() {
        ESPhotoPickerMenu.stopFileWatching(); // a camera's file write ends it on a phone; none comes here
        TestHost.stop(server);
    }

    /**
     * Takes whatever activity is started next and fails if it is not the expected class; unlike a
     * search, nothing ahead of it is skipped.
     */
    private Intent next(Class<?> expected) throws Exception {
        final Intent[] started = new Intent[1];
        TestHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0] == null ? null : started[0].getComponent().getClassName());
        return started[0];
    }

    /** 周洁 logs in, her 外勤日报 tile opens the app, 写日报 shows its form. */
    private SiMainActivity openForm() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditTextControlView) login.findViewById(R.id.user_text_etcv)).setText("13800000005");
        ((EditTextControlView) login.findViewById(R.id.pas_text_etcv)).setText("zxcvbn");
        login.findViewById(R.id.loginButton).performClick();
        FragmentTabsPager home = Robolectric.buildActivity(FragmentTabsPager.class, next(FragmentTabsPager.class))
                .setup().get();
        // SIMessageService is started by hand with this action: create(), then startCommand with
        // flags 0 and start id 1.
        Intent sync = new Intent(app, SIMessageService.class).setAction("ACTION_USER_INFO");
        Robolectric.buildService(SIMessageService.class, sync).create().startCommand(0, 1);
        GridView grid = (GridView) home.findViewById(R.id.my_GridView);
        // Waits for the home grid's adapter to list the report app's tile.
        TestHost.waitFor(() -> position(grid) >= 0);
        // its descriptor stored: SiMainActivity reads it
        TestHost.waitFor(() -> {
            SiApp stored = LoginToHome.storedApp("外勤日报");
            return stored != null && stored.getDuiJson() != null;
        });
        // Clicks with a null view, using the tile's position as both the position and the id.
        grid.performItemClick(null, position(grid), position(grid));
        SiMainActivity si = Robolectric.buildActivity(SiMainActivity.class, next(SiMainActivity.class)).setup().get();
        // Taps the view with this text anywhere in the window.
        SiAppJobsTest.tap(si.getWindow().getDecorView(), "写日报");
        // The form has to show exactly two fields; only the first is filled, and the same text is
        // used in both tests.
        TestHost.waitFor(() -> SiAppJobsTest.fields(si).size() == 2);
        SiAppJobsTest.fields(si).get(0).setText("拜访客户张总");
        return si;
    }

    /**
     * Index of the first adapter item named 外勤日报, or -1 while the adapter is null or the item is
     * missing; every item is cast to SiApp.
     */
    private static int position(GridView grid) {
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if ("外勤日报".equals(((SiApp) grid.getAdapter().getItem(i)).getAppName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first shown view of the given type in the activity's window, and throws
     * AssertionError when there is none.
     */
    private static <T extends View> T find(Activity a, Class<T> type) {
        for (View v : SiAppJobsTest.views(a.getWindow().getDecorView())) {
            if (type.isInstance(v) && v.isShown()) {
                return type.cast(v);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The stored record's field, a JSON array of uploaded files. */
    private JsonArray sent(String field) {
        // The tests wait for siRecords to hold two records and read the second, the one just
        // submitted.
        return server.section("siRecords").get(1).getAsJsonObject().getAsJsonObject("fields").getAsJsonArray(field);
    }

    private byte[] download(String token) throws Exception {
        // The file is fetched from the server's download endpoint by the id stored in the record;
        // the stream is closed after reading.
        try (InputStream in = new URL(server.url() + "/file/download?token=" + token).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aPhotoTakenByTheCameraIsUploadedAndSentWithTheReport() throws Exception {
        SiMainActivity si = openForm();
        // The photo grid is found inside the shown ESCaptureBox by this fixed view id.
        GridView photos = (GridView) find(si, ESCaptureBox.class).findViewById(2014030402);
        photos.performItemClick(null, 0, 0); // the "add" tile → the picker
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        SiAppJobsTest.tap(picker.getContentView(), "拍照");
        // The camera is only recorded as started for result; its EXTRA_OUTPUT URI names the file
        // the app will read.
        ShadowActivity.IntentForResult camera = shadowOf(si).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Writes a 320 by 240 JPEG at that path, as a camera would.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", shot); // the camera's picture
        // The result carries no data intent, so the app has to read the picture from the
        // EXTRA_OUTPUT path.
        shadowOf(si).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TestHost.waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
        SiAppJobsTest.tap(si.getWindow().getDecorView(), "提交");
        TestHost.waitFor(() -> server.section("siRecords").size() == 2);
        JsonArray photo = sent("photo");
        assertEquals(1, photo.size());
        // The record holds one photo entry, with file type jpg and a downloadable id.
        assertEquals("jpg", photo.get(0).getAsJsonObject().get("fileType").getAsString());
        assertTrue(download(photo.get(0).getAsJsonObject().get("id").getAsString()).length > 0);
        assertEquals(0, sent("audio").size()); // no earlier form's recording goes with it
    }

    @Test
    public void aRecordingIsUploadedAndSentWithTheReport() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's SD card
        SiMainActivity si = openForm();
        // The audio grid is found inside the shown ESAudioBox by the id that class exposes.
        GridView audios = (GridView) find(si, ESAudioBox.class).findViewById(ESAudioBox.gvViewId);
        audios.performItemClick(null, 0, 0); // the "add" tile → the recorder screen
        ShadowActivity.IntentForResult started = shadowOf(si).getNextStartedActivityForResult();
        AudioRecordView recorder = Robolectric.buildActivity(AudioRecordView.class, started.intent).setup().get();
        TestHost.waitFor(() -> false, 3000); // three seconds of speech
        // Pressing the on/off button stops recording; the recorder then finishes with a result
        // holding audioPath.
        recorder.findViewById(R.id.audio_onoff_btn).performClick();
        TestHost.waitFor(() -> recorder.isFinishing());
        Intent result = shadowOf(recorder).getResultIntent();
        byte[] speech = "#!AMR\n speech".getBytes(StandardCharsets.US_ASCII); // what the phone's recorder wrote
        // Overwrites the recorded file before the result is delivered, so the uploaded bytes are
        // known exactly.
        Files.write(new File(result.getStringExtra("audioPath")).toPath(), speech);
        shadowOf(si).receiveResult(started.intent, Activity.RESULT_OK, result);
        TestHost.waitFor(() -> "音频上传成功".equals(ShadowToast.getTextOfLatestToast()));
        SiAppJobsTest.tap(si.getWindow().getDecorView(), "提交");
        TestHost.waitFor(() -> server.section("siRecords").size() == 2);
        JsonArray audio = sent("audio");
        assertEquals(1, audio.size());
        // The stored length must be over 1000 after the 3000 ms wait; on failure the message shows
        // the whole array.
        assertTrue(audio.toString(), audio.get(0).getAsJsonObject().get("length").getAsLong() > 1000);
        // The server must return exactly the bytes written, so the upload sent the file unchanged.
        assertArrayEquals(speech, download(audio.get(0).getAsJsonObject().get("id").getAsString()));
    }
}
