/*
 * Tests for the gift list and QR scanning, reached from the 我的 tab through the log-in and
 * screen-following helpers of MineTestBase. The gift test long-presses the first data row and
 * reads the code off the system clipboard. The scan tests never use a camera image. They make a QR
 * bitmap, turn it into an NV21 preview frame, set the camera's preview size to the bitmap's size
 * and hand the frame to CaptureActivity.onPreviewFrame. They then check which card screen the scan
 * starts.
 */
package cn.mellerex.wepi.mclient.controller.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.zbarscan.CaptureActivity;
import cn.mellerex.wepi.zbarscan.EncodingHandler;

/** 活动风采 (gifts, copying a code) and 扫一扫 reading a QR card (the wallet: MyAppsTest). */
public class GiftsWalletScanTest extends MineTestBase {

    @Test
    public void giftsAreListedAndALongPressCopiesTheCode() throws Exception {
        PresentActivity gifts = open(mineTab("13800000001", "123456"), R.id.mine_present_layout, PresentActivity.class);
        ListView list = (ListView) gifts.findViewById(R.id.listview_present);
        // The adapter's count includes header and footer views, so they are subtracted to count
        // only gift rows.
        TestHost.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        int first = list.getHeaderViewsCount();
        // Called directly with a null view at the first data position, which comes right after the
        // headers.
        list.getOnItemLongClickListener().onItemLongClick(list, null, first, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("WP2015NY01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void scanningMyQrCardOpensThePersonsCard() throws Exception {
        FragmentTabsPager home = mineTab("13800000001", "123456");
        MyInfoDetailActivity info = open(home, R.id.mine_info_layout, MyInfoDetailActivity.class);
        // Waits for the profile to load so the card screen opened next shows this user's code.
        TestHost.waitFor(() -> "张伟".equals(text(info, R.id.realname_tv)));
        ZxingDetailActivity card = open(info, R.id.zxing_layout, ZxingDetailActivity.class);
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.zxing_img)).getDrawable()).getBitmap();

        // Granted before the scanner is built, since it needs camera access when it opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity scan = open(home, R.id.mine_scan_layout, CaptureActivity.class);
        Camera camera = Camera.open();
        Camera.Parameters p = camera.getParameters();
        // The frame from nv21 is laid out at the bitmap's width and height, so the preview size
        // must match for the scanner to read it.
        p.setPreviewSize(qr.getWidth(), qr.getHeight());
        camera.setParameters(p);
        scan.onPreviewFrame(nv21(qr), camera); // the frame the camera would deliver

        // Built from the intent the scan started, so the fields checked are the ones that the
        // scanned code led to.
        ZxingUserDetailActivity person = Robolectric.buildActivity(ZxingUserDetailActivity.class, next(ZxingUserDetailActivity.class)).setup().get();
        assertEquals("张伟", text(person, R.id.name));
        assertEquals("星河科技有限公司", text(person, R.id.comply_name));
        assertEquals("电话：13800000001", text(person, R.id.phone));
    }

    @Test
    public void aCompanyCardOpensTheCompanysCard() throws Exception {
        // The returned home is unused; the call only leaves a user logged in.
        mineTab("13800000001", "123456");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // a company card as CompanyInfoActivity makes it
        Bitmap qr = EncodingHandler.createQRCode("{\"type\":\"companyCard\",\"companyId\":\"c1001\"}", 200);
        Camera camera = Camera.open();
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(qr.getWidth(), qr.getHeight());
        camera.setParameters(p);
        scan.onPreviewFrame(nv21(qr), camera);
        next(ZxingCompanyDetailActivity.class);
    }

    /** The picture as an NV21 preview frame (luminance plane, then neutral chroma). */
    private static byte[] nv21(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // NV21 takes one luminance byte per pixel plus half as many chroma bytes: a 200x200
        // picture needs 40000 + 20000 = 60000 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        // Every byte is set to 128 first, so the chroma part stays neutral and only the luminance
        // part is overwritten below.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = bitmap.getPixel(x, y);
                // Luminance is the plain mean of red, green and blue: white gives (255+255+255)/3
                // = 255 and black gives 0.
                frame[y * w + x] = (byte) ((((c >> 16) & 0xff) + ((c >> 8) & 0xff) + (c & 0xff)) / 3);
            }
        }
        return frame;
    }
}
