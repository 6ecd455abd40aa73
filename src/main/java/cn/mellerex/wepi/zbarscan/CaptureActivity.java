/*
 * Scans QR codes from the camera preview. The camera opens only when a preview surface exists, the
 * camera permission is granted and no result has been handled yet; onResume, surfaceCreated and
 * the permission callback can each trigger the opening. Frames are requested one at a time: each
 * goes to a decode thread created in onResume and quit in onPause, and the outcome comes back to
 * the main thread. That either handles the text once or asks for another frame.
 */
package cn.mellerex.wepi.zbarscan;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.my.ZxingCompanyDetailActivity;
import cn.mellerex.wepi.mclient.controller.my.ZxingUserDetailActivity;
import cn.mellerex.wepi.mclient.utils.Base64;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;

import java.util.List;

/**
 * 扫一扫：相机预览中识别二维码。
 * 启动时带 "type"=1 时把识别内容放在 "data" 中返回给调用方；否则按内容打开单位名片或个人名片页面。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int REQUEST_CAMERA_PERMISSION = 1;

    private SurfaceView previewView;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. The camera can only show a preview on
     * a live surface, and surfaceCreated may arrive before or after onResume.
     */
    private boolean hasSurface = false;
    private Camera camera;
    /**
     * Used only on the decode thread, one frame at a time, and reset after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Bound to the thread that constructs the activity, so the decode results posted to it run on
     * the main thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Set once handleResult runs. After that, openCamera refuses to reopen the camera and later
     * results are ignored.
     */
    private boolean finished = false;

    @Override
    public void initView() {
        setContentView(R.layout.activity_capture);
        setActionBarTitle(R.string.capture_title);
        previewView = (SurfaceView) findViewById(R.id.capture_preview);
        previewView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new decode thread is created on each resume because onPause quits the old one.
        decodeThread = new HandlerThread("qr_decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        // If the surface survived the pause, surfaceCreated will not fire again, so the camera has
        // to be opened here.
        if (hasSurface) {
            openCamera(previewView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        // The camera is closed first so no new frame is requested after the thread stops; quitting
        // drops any decode still queued.
        closeCamera();
        decodeThread.quit();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Ignores repeat callbacks while the surface is already known.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not released here; onPause releases it.
        hasSurface = false;
    }

    private void openCamera(SurfaceHolder holder) {
        // Prevents a second open and any open after a result has been handled.
        if (camera != null || finished) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Returns without a camera; onRequestPermissionsResult opens it once the permission is
            // granted.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        try {
            // Camera.open() with no argument gives null on a device without a back-facing camera,
            // which is turned into the error path below.
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no back camera");
            }
            // Rotates only what is shown on screen, for portrait display; the frame bytes passed
            // to onPreviewFrame stay in sensor orientation.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when the camera lists it; otherwise the default focus
            // mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // A one-shot callback delivers a single frame and then unregisters, so a new frame is
            // requested only after a decode attempt fails.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
            WepiToastUtil.showShort(this, getString(R.string.capture_camera_error));
            finish();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before the preview stops, so no further frame reaches this
            // activity.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        // An empty result array, as when the request is interrupted, is treated the same as a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (hasSurface) {
                openCamera(previewView.getHolder());
            }
        } else {
            WepiToastUtil.showShort(this, getString(R.string.capture_camera_error));
            finish();
        }
    }

    /**
     * 每次只取一帧，在解码线程识别；识别不出时再取下一帧
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // The preview size is read when the frame arrives, giving the width and height that match
        // the byte array.
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                // The result is sent back to the main thread because the camera and the activity
                // state are used there.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            handleResult(text);
                        } else if (camera != null) {
                            camera.setOneShotPreviewCallback(CaptureActivity.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * 用 zxing 识别一帧 NV21 预览数据（只用亮度平面）
     */
    private String decode(byte[] data, int width, int height) {
        try {
            // Wraps the whole frame with no crop and no mirroring. In NV21 the first width*height
            // bytes are the luminance plane, which is all the source reads.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        } finally {
            // Clears the reader's state so the next frame starts fresh, whatever the outcome.
            reader.reset();
        }
    }

    private void handleResult(String text) {
        if (finished) {
            return;
        }
        // Set before anything else, so a second decoded frame that reaches handleResult returns at
        // once.
        finished = true;
        closeCamera();
        // A missing "type" extra reads as 0, so only a caller that passes 1 receives the text as
        // its result; every other start opens a card page.
        if (getIntent().getIntExtra("type", 0) == 1) {
            Intent data = new Intent();
            data.putExtra("data", text);
            setResult(RESULT_OK, data);
        } else {
            Intent intent;
            if (isCompanyCard(text)) {
                intent = new Intent(this, ZxingCompanyDetailActivity.class);
            } else {
                intent = new Intent(this, ZxingUserDetailActivity.class);
            }
            // The scanned text is passed on as read, without decoding; the card page does its own
            // decoding.
            intent.putExtra("data", text);
            startActivity(intent);
        }
        finish();
    }

    /**
     * 单位名片二维码：JSON（可为 Base64 编码）中 type 为 companyCard
     */
    private boolean isCompanyCard(String text) {
        String json = text;
        try {
            json = Base64.decodeString(text);
        } catch (Exception e) {
            // 不是 Base64，按原文处理
        }
        // optString gives "" when there is no type, and any parse failure returns false, so
        // anything that is not a company card opens the personal card page.
        try {
            return "companyCard".equals(new JSONObject(json).optString("type"));
        } catch (Exception e) {
            return false;
        }
    }
}
