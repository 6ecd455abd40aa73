/*
 * Robolectric tests that drive the attendance screen after a login. A location fix placed in
 * LocationClient fills the place text. A photo is produced by writing a JPEG to the file the
 * camera intent named, and the photo grid is polled until the upload finishes. Check-in is then
 * sent to the server TestHost started, whose stored attendance section is inspected. Each test
 * gets its own server, and tearDown clears the injected fix.
 */
package cn.mellerex.wepi.mclient.controller.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.LoginToHome;
import standin.server.StandInServer;

/**
 * 考勤 (started by the host: nothing in the code opens it): the place from the Baidu location
 * stand-in, photos uploaded to the stand-in's file server, the check-in (S2011/15).
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        // setLocation is a static call, so without this the fix would carry over into the next
        // test.
        LocationClient.setLocation(null);
        TestHost.stop(server);
    }

    /**
     * The coordinates are fixed; later assertions compare only the address text.
     */
    private static void fix(String address) {
        BDLocation here = new BDLocation();
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        here.setAddrStr(address);
        LocationClient.setLocation(here);
    }

    /**
     * Logs in without the login screen, then takes the activity through its lifecycle up to
     * resumed with setup().
     */
    private AttendaceActivity open(String phone, String password) throws Exception {
        LoginToHome.loginOnly(phone, password);
        return Robolectric.buildActivity(AttendaceActivity.class).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // native decodeFile needs java.io opened to the test JVM
    public void placeAndPhotoAreCheckedIn() throws Exception {
        fix("北京市东城区长安街1号");
        AttendaceActivity screen = open("13800000001", "123456");
        screen.findViewById(R.id.locate_btn).performClick();
        TextView place = (TextView) screen.findViewById(R.id.loaction_text);
        // Locating finishes asynchronously, so the test polls until the place text is filled
        // before comparing it.
        TestHost.waitFor(() -> place.getText().length() > 0);
        assertEquals("北京市东城区长安街1号", place.getText().toString());

        screen.findViewById(R.id.low_fun_btn).performClick(); // add a photo
        // The app asks for the camera through an intent, and no camera runs under Robolectric. The
        // test writes the picture to the EXTRA_OUTPUT file itself and then delivers RESULT_OK.
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        FileOutputStream out = new FileOutputStream(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out); // the camera app
        out.close();
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        GridView photos = (GridView) screen.findViewById(R.id.photo_grid_view);
        // Waits until the adapter has two items and the first has state 0, which the assertion
        // below reads as uploaded. Item 0 is the new photo.
        TestHost.waitFor(() -> photos.getAdapter().getCount() == 2 && ((AttenPhotoFile) photos.getAdapter().getItem(0)).getState() == 0);
        AttenPhotoFile uploaded = (AttenPhotoFile) photos.getAdapter().getItem(0);
        assertEquals(0, uploaded.getState()); // on the file server

        // The click should start PhotoViewActivity; building it from that intent checks that it
        // opens without error.
        photos.performItemClick(null, 0, 0); // the photo opens large
        Intent large = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), large.getComponent().getClassName());
        Robolectric.buildActivity(PhotoViewActivity.class, large).setup();

        screen.findViewById(R.id.right_ab_btn).performClick(); // 打卡
        // A successful check-in closes the screen. The record the server stored must hold the user
        // id, the address and the photo's upload token.
        TestHost.waitFor(screen::isFinishing);
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());
        String stored = server.section("attendance").toString();
        assertTrue(stored, stored.contains("\"userId\":\"100001\"") && stored.contains("长安街1号") && stored.contains(uploaded.getToken()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void aPhotoTakenTurnedIsUploadedUpright() throws Exception {
        fix("北京市东城区长安街1号");
        AttendaceActivity screen = open("13800000001", "123456");
        screen.findViewById(R.id.locate_btn).performClick();
        TextView place = (TextView) screen.findViewById(R.id.loaction_text);
        TestHost.waitFor(() -> place.getText().length() > 0);
        screen.findViewById(R.id.low_fun_btn).performClick(); // add a photo
        Intent camera = shadowOf(app).getNextStartedActivity();
        String shot = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        FileOutputStream out = new FileOutputStream(new File(shot));
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out); // the camera app
        out.close();
        // A 300x200 JPEG tagged ROTATE_90 must come out as a 200x300 file. That means the app
        // rotates the pixels rather than leaving the tag to readers.
        android.media.ExifInterface exif = new android.media.ExifInterface(shot); // the phone held upright
        exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, String.valueOf(android.media.ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        GridView photos = (GridView) screen.findViewById(R.id.photo_grid_view);
        TestHost.waitFor(() -> photos.getAdapter().getCount() == 2 && ((AttenPhotoFile) photos.getAdapter().getItem(0)).getState() == 0);
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // A bounds-only decode reads the size of the file the grid item points at, without
        // allocating pixels.
        android.graphics.BitmapFactory.decodeFile(((AttenPhotoFile) photos.getAdapter().getItem(0)).getPath(), size);
        assertEquals("200x300", size.outWidth + "x" + size.outHeight); // the uploaded file turned upright
    }

    @Test
    public void noFixLeavesCheckInOffAndNoCompanyIsRefused() throws Exception {
        AttendaceActivity screen = open("13800000004", "qwerty"); // in no company
        screen.findViewById(R.id.locate_btn).performClick();
        TextView place = (TextView) screen.findViewById(R.id.loaction_text);
        // Gives the lookup up to 2000 ms with no fix set. The text is expected to stay empty and
        // check-in to stay disabled.
        TestHost.waitFor(() -> place.getText().length() > 0, 2000);
        assertEquals("", place.getText().toString()); // no fix from the location service: nothing to submit
        assertFalse(screen.findViewById(R.id.right_ab_btn).isEnabled());

        fix("上海市浦东新区世纪大道100号");
        // A fix that arrives later must enable check-in without another tap on locate.
        TestHost.waitFor(() -> screen.findViewById(R.id.right_ab_btn).isEnabled());
        screen.findViewById(R.id.right_ab_btn).performClick();
        assertEquals("您还没有加入单位，暂时无法提交考勤数据，请赶紧加入您的单位吧!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString());
        // The refusal comes from the app itself: the check-in request never reaches the server.
        assertFalse(server.received().contains("S2011/2011/15"));
    }
}
