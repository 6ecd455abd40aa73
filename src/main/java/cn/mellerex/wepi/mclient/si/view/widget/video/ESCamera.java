/*
 * Records a video from the camera opened by Camera.open() into Config.VIDEO_FLODER, registers it
 * in the media store and returns its path to the caller. The surface callbacks own the camera:
 * surfaceCreated opens it, surfaceChanged starts the preview, and surfaceDestroyed stops recording
 * or releases it. Checking the toggle runs startRecording, which unlocks the camera, sets up the
 * shared MediaRecorder and starts the CountDownTimer. Unchecking it, the timer ending, or a
 * FINISH_RECORD message runs the stop, media-store save and result-screen steps. Each second the
 * timer checks file growth to see when the recorder has stopped at its size limit.
 */
package cn.mellerex.wepi.mclient.si.view.widget.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.utils.FileUtils;
import cn.mellerex.wepi.mclient.utils.MyLog;
import cn.mellerex.wepi.mclient.utils.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Date;

public class ESCamera extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

    private Camera prCamera = null;
    private SurfaceView prSurfaceView = null;
    private SurfaceHolder prSurfaceHolder = null;
    private MediaRecorder prMediaRecorder;
    private ToggleButton recordtogglebutton;
    private File prRecordedFile = null;

    private TextView videoTipTv;
    private Button videoCancleBtn, videoOkBtn;
    /**
     * Used both as the recorder's duration limit and as the countdown length of timer.
     */
    private int cMaxRecordDurationInMs = 10 * 60000; // 10 minutes
    private int rotated_angle = 90;
    private long cMaxFileSizeInBytes = (long) 50 * 1024 * 1024;// 50M
    /**
     * File size seen at the previous timer tick; an unchanged size shows that growth has stalled.
     */
    private long currFileSizeInBytes = 0;
    /**
     * Elapsed recording time in ms, shown once recording has ended.
     */
    private long currentRecTime;
    private boolean prRecordInProcess = false;
    /**
     * Lets REC_WARNING go out at most once per recording; startRecording sets it again.
     */
    private boolean needShowWarning = true;

    /**
     * Number of consecutive ticks in which the file did not grow near the size limit.
     */
    private int finishCounter = 0;
    /**
     * Preview width times height, used as a rough margin for how much the file can grow per tick.
     */
    private int frameSize = 0;
    private String VideoDir = Config.VIDEO_FLODER;
    private AlphaAnimation alphaAnimation;
    private ImageView icRecordingIv;
    private TextView videoContentTv;
    private LinearLayout recordLayout;

    private static final int FINISH_RECORD = 1;
    private static final int REC_WARNING = 2;
    private MyHandler handler = null;

    /**
     * Holds the activity through a WeakReference, so messages waiting in the queue do not keep it
     * reachable.
     */
    private static class MyHandler extends Handler {
        WeakReference<ESCamera> mActivity;

        MyHandler(ESCamera activity) {
            mActivity = new WeakReference<ESCamera>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ESCamera theActivity = mActivity.get();
            switch (msg.what) {
                case FINISH_RECORD:
                    WepiToastUtil.showLong(theActivity, "文件的大小达到上限，录制自动结束");
                    theActivity.recordEnd();
                    break;
                case REC_WARNING:
                    // With the 50 MB limit, 52428800 bytes is formatted as "50.0MB" in the toast.
                    WepiToastUtil.showShort(theActivity, String.format("录制文件的大小将达到%1$s",bytes2kb(theActivity.cMaxFileSizeInBytes)));
                    break;
                default:
                    break;
            }
        }
    }

    /** Listener attaches to the record ToggleButton */
    private CompoundButton.OnCheckedChangeListener checkedchangelistener = new CompoundButton.OnCheckedChangeListener() {
        // If startRecording fails, the record layout has already been shown, but the timer and the
        // blinking icon are not started.
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) { // Start recording
                recordLayout.setVisibility(View.VISIBLE);
                videoTipTv.setVisibility(View.GONE);
                boolean success = startRecording();
                if (success) {
                    timer.start();
                    startIconAnimation();
                }
            } else { // Stop recording
                recordEnd();
            }
        }
    };

    /**
     * A recorder error stops and releases the recorder and the camera, but leaves the UI as it is.
     */
    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            stopRecording();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_si_cammera);

        prRecordInProcess = false;
        prSurfaceView = (SurfaceView) this.findViewById(R.id.surfaceView1);
        recordtogglebutton = (ToggleButton) this.findViewById(R.id.recordtogglebutton);
        videoCancleBtn = (Button) this.findViewById(R.id.video_cancle);
        videoOkBtn = (Button) this.findViewById(R.id.video_ok);
        videoTipTv = (TextView) findViewById(R.id.tv_record_tip);
        videoCancleBtn.setOnClickListener(this);
        videoOkBtn.setOnClickListener(this);
        icRecordingIv = (ImageView) findViewById(R.id.icon_recording);
        videoContentTv = (TextView) findViewById(R.id.tv_record_content);
        recordLayout = (LinearLayout) findViewById(R.id.record_layout);

        prSurfaceHolder = prSurfaceView.getHolder();
        prSurfaceHolder.addCallback(this);
        // Push buffers are needed for a camera preview surface on older Android versions.
        prSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The only recorder instance; stopRecording releases it and sets the field to null.
        prMediaRecorder = new MediaRecorder();
        prMediaRecorder.setOnErrorListener(errorListener);
        recordtogglebutton.setOnCheckedChangeListener(checkedchangelistener);

        checkIsHasSd();

        handler = new MyHandler(this);
    }

    private void checkIsHasSd() {
        // 检查是否有SD卡
        if (!FileUtils.existSDCard()) {
            WepiToastUtil.showShort(this, "使用前请插入SD卡");
            if (recordtogglebutton != null) {
                recordtogglebutton.setEnabled(false);
            }
        }
    }

    /**
     * Fades the icon from 0.1 to 1 alpha in 100 ms and reverses, repeating forever, until
     * stopIconAnimation runs.
     */
    private void startIconAnimation() {
        if (alphaAnimation == null) {
            alphaAnimation = new AlphaAnimation(0.1f, 1f);
        }
        alphaAnimation.setDuration(100);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        icRecordingIv.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }

    /**
     * Dropping the animation means the next start builds a new one.
     */
    private void stopIconAnimation() {
        icRecordingIv.clearAnimation();
        icRecordingIv.setVisibility(View.GONE);
        if (alphaAnimation != null) {
            alphaAnimation.cancel();
            alphaAnimation = null;
        }
    }

    /**
     * Shows the elapsed time and size, and needs prRecordedFile to be set: 65000 ms and 3145728
     * bytes show "1:05 3.0MB".
     */
    private void stopUiRefresh() {
        recordtogglebutton.setVisibility(View.GONE);
        videoCancleBtn.setVisibility(View.VISIBLE);
        videoOkBtn.setVisibility(View.VISIBLE);
        stopIconAnimation();
        videoContentTv.setText(countTime(currentRecTime) + " " + bytes2kb(prRecordedFile.length()));
    }

    @SuppressLint("NewApi")
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Once surface is ready, configure focus and start the preview
        try {
            // Nothing is configured when surfaceCreated could not open the camera.
            if (prCamera == null) {
                return;
            }
            Camera.Parameters parameters = prCamera.getParameters();
            // Auto focus is set only when the camera lists it, because setParameters rejects a
            // mode the camera does not support.
            if(parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)){
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            // Tells the camera that recording will follow, so the preview can be tuned for video.
            parameters.setRecordingHint(true);
            prCamera.setParameters(parameters);
            prCamera.setPreviewDisplay(holder);
            prCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // One retry on failure; a second RuntimeException leaves prCamera null.
            prCamera = Camera.open();
        } catch (RuntimeException e) {
            try {
                prCamera = Camera.open();
            } catch (RuntimeException e2) {
                prCamera = null;
            }
        }

        if (prCamera == null) {
            finish();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        MyLog.info(ESCamera.class, "destory");
        final boolean isCheck = recordtogglebutton.isChecked();
        // While recording, the stop step always runs, but the media-store row is written only when
        // the toggle is unchecked; a checked toggle closes the activity without it.
        if (prRecordInProcess) {
            stopRecording();
            if (!isCheck) {
                saveInfoToDb();
            } else {
                finish();
            }
        } else {
            // With no recording running, only the camera has to be given back.
            releaseCamera();
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private boolean startRecording() {
        boolean success = true;
        try {
            // The preview must stop before the camera is handed to the recorder; a failure here
            // returns before the recorder is touched.
            prCamera.stopPreview();
        } catch (Exception e) {
            return false;
        }

        try {
            // unlock lets MediaRecorder take the camera and must come before setCamera.
            prCamera.unlock();
            prMediaRecorder.setCamera(prCamera);
            // The sources have to be set before setProfile, which then sets the output format and
            // the encoders.
            prMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            prMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // fall back to low quality when hasProfile is unavailable
            try {
                // Uses QVGA when the device has that profile, otherwise the low-quality one.
                if (!CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA)) {
                    prMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
                } else {
                    prMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA));
                }
            } catch (NoSuchMethodError e) {
                prMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
            }

            // The recorder stops by itself at either limit; the timer detects the size stop only
            // through the file no longer growing.
            prMediaRecorder.setMaxDuration(cMaxRecordDurationInMs);
            prMediaRecorder.setMaxFileSize(cMaxFileSizeInBytes);

            // Each recording gets a new file named by the current time in ms.
            prRecordedFile = createFile(VideoDir);
            prMediaRecorder.setOutputFile(prRecordedFile.getPath());
            prMediaRecorder.setPreviewDisplay(prSurfaceHolder.getSurface());
            // prepare must succeed before start; a failure throws and goes to the handlers below.
            prMediaRecorder.prepare();
            prMediaRecorder.start();

            // Per-recording state is set only after start succeeds.
            prRecordInProcess = true;
            needShowWarning = true;
            currFileSizeInBytes = 0;
            finishCounter = 0;

            // For a 320x240 preview, frameSize is 76800.
            Camera.Size size = prCamera.getParameters().getPreviewSize();
            frameSize = size.height * size.width;

        } catch (IOException ioe) {
            // Releases the recorder and the camera as well, so the caller gets false with nothing
            // left open.
            stopRecording();
            ioe.printStackTrace();
            success = false;
        } catch (IllegalStateException e) {
            WepiToastUtil.showShort(this, "您需要重新启动录像");
            finish();
            success = false;
        }
        return success;
    }

    /**
     * Cancels the timer, waits, then stops, resets and releases the recorder, and releases the
     * camera in every case. Setting the fields to null makes later calls skip those steps.
     */
    private void stopRecording() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            Thread.sleep(1000); // short delay before stopping the recorder
            if (prMediaRecorder != null) {
                prMediaRecorder.stop();
                prMediaRecorder.reset();
                prMediaRecorder.release();
                prMediaRecorder = null;
            }
            prRecordInProcess = false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) { // stop() throws a RuntimeException when it fails

            if (prMediaRecorder != null) {
                prMediaRecorder.reset();
                prMediaRecorder.release();
                prMediaRecorder = null;
                prRecordInProcess = false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        releaseCamera();
    }

    /**
     * lock takes the camera back from the recorder before release; the null check makes repeated
     * calls do nothing.
     */
    private void releaseCamera() {
        if (prCamera != null) {
            prCamera.lock();
            prCamera.stopPreview();
            prCamera.release();
            prCamera = null;
        }
    }

    /**
     * The path is fileDir followed directly by the time in ms and ".mp4", with no separator added.
     * An empty file is created first, and a failure to create it is only logged.
     */
    private File createFile(String fileDir) {
        String tempImagePath = fileDir + System.currentTimeMillis()+ ".mp4";
        File filedir = new File(fileDir);
        if (!filedir.exists()) {
            filedir.mkdirs();
        }
        File file = new File(tempImagePath);
        if (!file.exists()) {
            try {
               file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    /**
     * Adds a row for the recorded file to the external video store, with its name, the current
     * time as taken, added and modified time, its size and its absolute path. The bucket fields
     * come from the parent folder, in lower case.
     */
    private void saveInfoToDb() {

        java.util.Date taken = new java.util.Date();
        ContentValues values = new ContentValues(10);
        values.put(MediaStore.MediaColumns.TITLE, prRecordedFile.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, prRecordedFile.getName());
        values.put(MediaStore.MediaColumns.DATE_TAKEN, taken.getTime());
        values.put(MediaStore.MediaColumns.DATE_ADDED, taken.getTime());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, taken.getTime());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.BUCKET_ID, prRecordedFile.getParentFile().toString().toLowerCase());
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, prRecordedFile.getParentFile().getName().toLowerCase());
        values.put(MediaStore.MediaColumns.SIZE, prRecordedFile.length());
        values.put(MediaStore.MediaColumns.DATA, prRecordedFile.getAbsolutePath());
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        Uri base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        contentResolver.insert(base, values);
    }

    /**
     * @Description 功能： 当录像结束时，保存文件，显示录像时间及录像文件大小
     */
    private void recordEnd() {
        // The recorder is stopped first, so the file is complete before its size is saved and
        // shown.
        stopRecording();
        saveInfoToDb();
        stopUiRefresh();
    }

    /**
     * @Description 将录像时间转换为m:ss格式的字符串
     */
    private String countTime(long miliseconds) {
        // 65000 ms gives itime 65, mtime 1 and stime 5, so the result is "1:05".
        String time = new String();
        long itime = miliseconds / 1000;
        long mtime = itime / 60;
        long stime = itime % 60;
        time = mtime + ":" + (stime < 10 ? ("0" + stime) : stime);
        return time;
    }

    /**
     * Returns the absolute path under "videoPath" with RESULT_OK and closes the screen.
     */
    private void finishRecord() {
        Intent intent = new Intent();
        intent.putExtra("videoPath", prRecordedFile.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Unlike the strict test elsewhere, 1 MB counts as MB here: 1048576 bytes gives "1.0MB", while
     * 500 bytes gives 0.49 after rounding up, so "0.49KB".
     */
    private static String bytes2kb(long bytes) {
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
        if (returnValue >= 1) {
            return (returnValue + "MB");
        } else {
            BigDecimal kilobyte = new BigDecimal(1024);
            returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP).floatValue();
            return (returnValue + "KB");
        }
    }

    /**
     * Rounds up at two decimals, so 1048577 bytes gives 1.01.
     */
    private static float bytes2mb(long bytes) {
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
        return returnValue;
    }

    /**
     * Field initializers run in declaration order, so cMaxRecordDurationInMs is already 600000
     * here; the timer ticks every 1000 ms.
     */
    private CountDownTimer timer = new CountDownTimer(cMaxRecordDurationInMs, 1000) {

        @Override
        public void onTick(final long millisUntilFinished) {
            // With 595000 ms left, the elapsed time is 5000.
            currentRecTime = cMaxRecordDurationInMs - millisUntilFinished;
            final long fileSize = prRecordedFile.length();
            // With frameSize 76800, a tick counts as stalled only when the size did not change and
            // is above 50000000 − 153600 = 49846400 bytes.
            if (fileSize == currFileSizeInBytes && frameSize * 2 + fileSize > 50000000l) {
                finishCounter++;
            } else {
                finishCounter = 0;
                // The label counts down: 595000 ms left shows "9:55".
                videoContentTv.setText(countTime(millisUntilFinished));
            }
            // 如果录像文件已经连续2次没有增长，说明该段视频已经录制完毕
            if (finishCounter >= 2 && prRecordInProcess) {
                // Takes off the stalled ticks plus 999 ms: 300000 with finishCounter 2 becomes
                // 297001, shown as "4:57".
                currentRecTime = currentRecTime - (finishCounter * 1000 + 999);
                handler.sendEmptyMessage(FINISH_RECORD);
            } else {
                currFileSizeInBytes = fileSize;
                // With frameSize 76800, the warning fires once the file passes 50000000 − 384000 =
                // 49616000 bytes.
                if (frameSize * 5 + fileSize > 50000000l && needShowWarning && prRecordInProcess) {
                    needShowWarning = false;
                    handler.sendEmptyMessage(REC_WARNING);
                }
            }

        }

        @Override
        public void onFinish() {
            // The whole duration has passed, so the full limit is shown as the elapsed time.
            currentRecTime = cMaxRecordDurationInMs;
            stopRecording();
            saveInfoToDb();
            stopUiRefresh();
        }
    };

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.video_cancle:
                finish();
                break;
            case R.id.video_ok:
                if (prRecordedFile != null) {
                    final float fileMb = bytes2mb(prRecordedFile.length());
                    System.out.println("===FileSize:" + fileMb);
                    // Files over 1 MB off Wi-Fi get a dialog first: its OK button only opens the
                    // settings and leaves this screen open, while its cancel button returns the
                    // video.
                    if(fileMb > 1 && !SystemUtils.isWifi(ESCamera.this)){
                        final ConfirmDialog dialog = new ConfirmDialog(ESCamera.this,
                                getResources().getString(R.string.common_info), "您当前处于非WIFI环境,请注意移动数据流量", true, "去设置", "知道了");
                        dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
                            @Override
                            public void onResult() {
                                // Above API 10 it opens the general settings screen, otherwise the
                                // wireless settings.
                                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                                    startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                                } else {
                                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                                }
                            }
                        });
                        dialog.setCancelListener(new ConfirmDialog.ButtonCancelListener() {
                            @Override
                            public void onResult() {
                                finishRecord();
                            }
                        });
                        dialog.show();
                    }else{
                        finishRecord();
                    }
                }
                break;
        }
    }
}
