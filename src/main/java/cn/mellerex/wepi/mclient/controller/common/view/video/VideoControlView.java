/*
 * Previews the camera on a SurfaceView, records video with MediaRecorder into an mp4 file while
 * the toggle is checked, then registers the file in MediaStore and shows its length and size. The
 * surface callbacks drive the camera: surfaceCreated opens it, surfaceChanged starts the rotated
 * preview, and surfaceDestroyed stops recording or releases it. A CountDownTimer sized to the
 * maximum duration shows the remaining time and ends the session when it runs out. The OK button
 * returns the file path to the caller, first warning about mobile data when the file is over 1 MB
 * and wifi is off.
 */
package cn.mellerex.wepi.mclient.controller.common.view.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.utils.FileUtils;
import cn.mellerex.wepi.mclient.utils.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 视频录制界面
 */
@SuppressLint("DefaultLocale")
public class VideoControlView extends Activity implements SurfaceHolder.Callback, View.OnClickListener
{
	private Camera prCamera;

	private SurfaceView prSurfaceView;

	private SurfaceHolder prSurfaceHolder;

	private MediaRecorder prMediaRecorder;

	private ToggleButton recordtogglebutton;

	private Button videoCancleBtn;// 取消
	private Button videoOkBtn;// 确定
	private ImageView icRecordingIv;// 录制视频中的图标
	private TextView videoContentTv;// 时间与视频大小显示

	private boolean prRecordInProcess;

	private File prRecordedFile;

	/**
	 * Default is 600000 ms, which is 10 minutes. initData replaces it with the
	 * "maxRecordDurationInMs" extra when that extra is non-zero.
	 */
	private int cMaxRecordDurationInMs = 60000 * 10;

	/**
	 * Degrees used both for the preview display orientation and as the recorder's orientation
	 * hint, so the preview and the stored video share one rotation.
	 */
	private int rotatedAngle = 90;

	/**
	 * Default is 52428800 bytes, which is 50 MB. A non-zero "maxFileSizeInBytes" extra overrides
	 * it.
	 */
	private long cMaxFileSizeInBytes = 1024 * 1024 * 50;

	private AlphaAnimation animation;

	private String VideoDir = Config.VIDEO_FLODER;// 视频存放目录

	/**
	 * Elapsed milliseconds, updated on each timer tick and shown by stopUiRefresh.
	 */
	private long currentRecTime;// 设置当前录像时间

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contro_video_layout);
		// initData reads prSurfaceView, so initView must run first. initListener attaches to the
		// holder and recorder that initData creates, so it must come after initData.
		initView();
		initData();
		initListener();
		checkIsHasSd();
	}

	/**
	 * 添加监听器
	 * 
	 */
	private void initListener()
	{
		videoCancleBtn.setOnClickListener(this);
		videoOkBtn.setOnClickListener(this);
		prSurfaceHolder.addCallback(this);
		prMediaRecorder.setOnErrorListener(errorListener);
		recordtogglebutton.setOnCheckedChangeListener(checkedchangelistener);
	}

	/**
	 * 初始化数据,具体参数设置操作
	 * 
	 */
	private void initData()
	{
		Intent mIntent = getIntent();
		// A missing extra reads as 0 and keeps the default. For example, an extra of 30000 gives a
		// 30 s limit.
		cMaxRecordDurationInMs = mIntent.getIntExtra("maxRecordDurationInMs", 0) == 0 ? cMaxRecordDurationInMs : mIntent.getIntExtra("maxRecordDurationInMs", 0);
		// The timer is built after the duration is resolved, because CountDownTimer takes its
		// total when it is constructed.
		timer = createTimer();
		cMaxFileSizeInBytes = mIntent.getIntExtra("maxFileSizeInBytes", 0) == 0 ? cMaxFileSizeInBytes : mIntent.getIntExtra("maxFileSizeInBytes", 0);
		prRecordInProcess = false;
		prSurfaceHolder = prSurfaceView.getHolder();
		prMediaRecorder = new MediaRecorder();
		// Older platforms required push buffers for a camera preview surface. Newer ones ignore
		// this setting.
		prSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * 各个view的findViewById操作
	 * 
	 */
	private void initView()
	{
		prSurfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
		recordtogglebutton = (ToggleButton) findViewById(R.id.recordtogglebutton);
		videoCancleBtn = (Button) findViewById(R.id.video_cancle);
		videoOkBtn = (Button) findViewById(R.id.video_ok);
		icRecordingIv = (ImageView) findViewById(R.id.icon_recording);
		videoContentTv = (TextView) findViewById(R.id.tv_record_content);
	}

	/**
	 * 检查是否使用前已经将SD卡插入
	 * 
	 */
	private void checkIsHasSd()
	{
		// Only the record toggle is disabled here; the camera preview still opens.
		if (!FileUtils.existSDCard())
		{
			WepiToastUtil.showShort(this, "使用前请插入SD卡");
			if (recordtogglebutton != null)
			{
				recordtogglebutton.setEnabled(false);
			}
		}
	}

	/**
	 * 录制视频中的图标变化提示
	 * 
	 */
	private void startIconAnimation()
	{
		if (animation == null)
		{
			animation = new AlphaAnimation(0.1f, 1.0f);
		}
		// Each fade takes 100 ms and reverses forever, so the icon blinks between 10% and full
		// opacity until stopIconAnimation clears it.
		animation.setDuration(100);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		icRecordingIv.setAnimation(animation);
		animation.start();
	}

	/**
	 * 停止视频录制中的图标
	 * 
	 */
	private void stopIconAnimation()
	{
		icRecordingIv.clearAnimation();
		icRecordingIv.setVisibility(View.GONE);
		if (animation != null)
		{
			animation.cancel();
			animation = null;
		}

	}

	/**
	 * 停止录像后UI的变化
	 * 
	 */
	private void stopUiRefresh()
	{

		recordtogglebutton.setVisibility(View.GONE);
		videoCancleBtn.setVisibility(View.VISIBLE);
		videoOkBtn.setVisibility(View.VISIBLE);
		stopIconAnimation();
		// For example, currentRecTime 65000 and a 1572864-byte file give "1:05 1.5MB".
		videoContentTv.setText(countTime(currentRecTime) + ' ' + bytes2kb(prRecordedFile.length()));
	}

	/**
	 * 一般用于摄像头的转向
	 */
	@SuppressLint("NewApi")
	@Override
	public void surfaceChanged(SurfaceHolder prHolder, int pFormat, int pWidth, int pHeight)
	{
		try
		{
			// The preview is set up here because surfaceChanged follows surfaceCreated, by which
			// point the camera is already open.
			prCamera.setDisplayOrientation(rotatedAngle);

			prCamera.setPreviewDisplay(prHolder);

			prCamera.startPreview();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 开启摄像头
	 * 
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			// If the first open throws, it is tried once more. A second RuntimeException
			// propagates out of the callback.
			this.prCamera = Camera.open();
		}
		catch (RuntimeException e)
		{
			this.prCamera = Camera.open();
		}

		// Camera.open returns null when there is no back-facing camera, so the screen closes.
		if (this.prCamera == null)
		{
			finish();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The checked state is read first. If it is still checked, the user left mid-recording,
		// and the file is not registered.
		boolean isCheck = recordtogglebutton.isChecked();
		if (prRecordInProcess)
		{
			timer.cancel();
			stopRecording();
			if (!isCheck)
			{
				saveInfoToDb();
			}
			else
			{// 按下录制按钮直接返回则不保存文件,数据库
				finish();
			}
		}
		else
		{
			releaseCamera();
		}
	}

	/**
	 * 控制照像头的相关设置开始录像
	 */
	@SuppressLint("NewApi")
	private boolean startRecording()
	{
		boolean success = true;
		try
		{
			// The preview must stop before the camera is unlocked for the recorder. A failure
			// returns false, so the toggle listener starts no timer or animation.
			prCamera.stopPreview();
		}
		catch (Exception e)
		{
			return false;
		}

		try
		{
			// unlock hands the camera to MediaRecorder. releaseCamera locks it again before
			// releasing it.
			prCamera.unlock();

			prMediaRecorder.setCamera(prCamera);

			// Both sources must be set before setProfile, which sets the output format, encoders,
			// frame size and bitrates from the profile.
			prMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);

			prMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			try
			{
				// QVGA (320x240) is preferred when available, and QUALITY_LOW otherwise.
				// NoSuchMethodError covers platforms that lack hasProfile.
				if (!CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA))
				{
					prMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
				}
				else
				{
					prMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA));
				}

			}
			catch (NoSuchMethodError e)
			{
				prMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
			}

			// Both limits must be set before prepare; the recorder stops itself at either one. The
			// CountDownTimer separately ends the session at the same duration.
			prMediaRecorder.setMaxDuration(cMaxRecordDurationInMs);
			prMediaRecorder.setMaxFileSize(cMaxFileSizeInBytes);
			prMediaRecorder.setOrientationHint(rotatedAngle);

			// Each start creates a new file named by the current time in milliseconds.
			prRecordedFile = createFile(VideoDir);
			prMediaRecorder.setOutputFile(prRecordedFile.getPath());

			prMediaRecorder.setPreviewDisplay(prSurfaceHolder.getSurface());

			prMediaRecorder.prepare();

			prMediaRecorder.start();

			// This is set only after start succeeds, so stopRecording calls stop() only on a
			// started recorder.
			prRecordInProcess = true;

		}
		catch (IOException e)
		{
			// Only IOException, such as one from prepare, is caught. stopRecording then resets and
			// releases the recorder and the camera.
			stopRecording();
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * 停止录像并保存文件
	 */
	private void stopRecording()
	{
		// The null check lets this run more than once, for example from the error listener and
		// then from the toggle.
		if (prMediaRecorder != null)
		{
			// After stopRecording, prMediaRecorder is null, so another recording in this activity
			// would have no recorder.
			if (prRecordInProcess)
			{
				prMediaRecorder.stop();
			}
			prMediaRecorder.reset();
			prMediaRecorder.release();
			prMediaRecorder = null;
		}
		// The camera is released whether or not a recorder existed.
		releaseCamera();
		prRecordInProcess = false;
	}

	/**
	 * 释放照相对象,释放照相集中的资源
	 * 
	 */
	private void releaseCamera()
	{
		if (prCamera != null)
		{
			// lock reclaims the camera from MediaRecorder before the preview is stopped and the
			// camera released.
			prCamera.lock();

			prCamera.stopPreview();

			prCamera.release();

			prCamera = null;
		}
	}

	/**
	 * 视频录制的文件夹的创建,文件名用当前时间的毫秒
	 */
	private File createFile(String sourcePath)
	{
		// The name is appended to sourcePath without a separator, so VideoDir must end with one.
		String videoPath = sourcePath + System.currentTimeMillis() + ".mp4";
		File filedir = new File(sourcePath);
		if (!filedir.exists())
		{
			filedir.mkdirs();
		}
		File file = new File(videoPath);
		if (!file.exists())
		{
			try
			{
				// If creation fails, the exception is printed and the File is still returned.
				file.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 将文件录制信息保存到数据库中
	 * 
	 */
	@SuppressLint("DefaultLocale")
	private void saveInfoToDb()
	{
		// 数据库保存视频路径和信息
		Date d = new Date();
		ContentValues values = new ContentValues(10);
		String title = prRecordedFile.getName();
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, prRecordedFile.getName());
		values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, d.getTime());
		values.put(MediaStore.MediaColumns.DATE_ADDED, d.getTime());
		values.put(MediaStore.MediaColumns.DATE_MODIFIED, d.getTime());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
		// The bucket id is the lowercased parent path, and the bucket name is the lowercased
		// folder name.
		values.put(MediaStore.Video.VideoColumns.BUCKET_ID, prRecordedFile.getParentFile().toString().toLowerCase());
		values.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, prRecordedFile.getParentFile().getName().toLowerCase());
		values.put(MediaStore.MediaColumns.SIZE, prRecordedFile.length());
		// "_data" is the column holding the file path. The insert makes the video visible to
		// gallery apps.
		values.put("_data", prRecordedFile.getAbsolutePath());
		ContentResolver contentResolver = getApplicationContext().getContentResolver();
		contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
	}

	private CompoundButton.OnCheckedChangeListener checkedchangelistener = new CompoundButton.OnCheckedChangeListener()
	{

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
		{
			// Checking starts recording. Unchecking stops it, registers the file, cancels the
			// timer and switches to the Cancel/OK buttons.
			if (isChecked)
			{
				
				// The timer and the blinking icon start only when startRecording returns true.
				if (startRecording())
				{
					timer.start();
					startIconAnimation();

				}
			}
			else
			{
				stopRecording();
				saveInfoToDb();
				timer.cancel();
				stopUiRefresh();
			}
		}
	};

	private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener()
	{
		@Override
		public void onError(MediaRecorder mediaRecorder, int what, int extra)
		{
			// Stops and releases the recorder and the camera.
			stopRecording();

		}
	};

	/**
	 * 视频录制时的倒计时
	 */
	private CountDownTimer timer;

	private CountDownTimer createTimer()
	{
		// The timer ticks every 1000 ms and counts down, so the text shows the remaining time
		// while currentRecTime holds the elapsed time. For example, with a 600000 ms limit and
		// 595000 remaining, it shows "9:55" and sets currentRecTime to 5000.
		return new CountDownTimer(cMaxRecordDurationInMs, 1000)
	{

		@Override
		public void onTick(long millisUntilFinished)
		{
			videoContentTv.setText(countTime(millisUntilFinished));
			currentRecTime = cMaxRecordDurationInMs - millisUntilFinished;
		}

		@Override
		public void onFinish()
		{
			// When the time runs out, the elapsed time equals the full limit, and the same stop,
			// register and UI steps as unchecking run.
			currentRecTime = cMaxRecordDurationInMs;
			stopRecording();
			saveInfoToDb();
			stopUiRefresh();
		}

	};
	}

	/**
	 * 根据毫秒计算分钟和秒钟
	 */
	private String countTime(long miliseconds)
	{
		long minerate, second;
		// Example: 125000 ms gives 2 minutes, and 125000 % 60000 = 5000 gives 5 s, so the result
		// is "2:05". Seconds are zero-padded and minutes are not.
		minerate = miliseconds / 60000;
		second = miliseconds % 60000 / 1000;
		return minerate + ":" + (second < 10 ? "0" + second : second);
	}

	/**
	 * 带录制文件路径等信息回调
	 * 
	 */
	private void finishRecord()
	{
		Intent intent = new Intent();
		// The caller receives the absolute path under "videoPath" with RESULT_OK.
		intent.putExtra("videoPath", prRecordedFile.getAbsolutePath());
		setResult(RESULT_OK, intent);
		finish();
	}

	// 字节换成MB或KB
	private static String bytes2kb(long bytes)
	{
		String returnValue;
		BigDecimal filesize = new BigDecimal(bytes);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		// Rounds up to two decimals. Example: 1572864 bytes gives 1.5MB, while exactly 1048576
		// gives 1.0, which is not above 1, so it shows 1024.0KB.
		float returnValueFloat = (filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)).floatValue();
		if (returnValueFloat > 1)
		{
			returnValue = returnValueFloat + "MB";
			return returnValue;
		}
		BigDecimal kilobyte = new BigDecimal(1024);
		returnValueFloat = (filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)).floatValue();
		returnValue = returnValueFloat + "KB";
		return returnValue;
	}

	private static float bytes2mb(long bytes)
	{
		BigDecimal filesize = new BigDecimal(bytes);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		// Uses the same round-up as bytes2kb and is used for the 1 MB mobile-data check in
		// onClick.
		return (filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)).floatValue();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
		case R.id.video_cancle:
			finish();
			break;
		case R.id.video_ok:
			// The warning appears only for files over 1 MB after rounding up, when wifi is off.
			// Otherwise the result is returned at once.
			if (bytes2mb(prRecordedFile.length()) > 1 && !SystemUtils.isWifi(this))
			{
				final ConfirmDialog dialog = new ConfirmDialog(this, getResources().getString(R.string.common_info), "您当前处于非WIFI环境,请注意移动数据流量", true, "去设置", "知道了");
				// The OK button opens the system settings and leaves this screen open. Only the
				// cancel button returns the recording.
				dialog.setOKListener(new ConfirmDialog.ButtonOKListener()
				{
					@Override
					public void onResult()
					{
						// GINGERBREAD_MR1 (API 10) is the last 2.x release, so values above it mean 3.0 or
						// later.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
						{ // 3.0以上打开设置界面，也可以直接用ACTION_WIRELESS_SETTINGS打开到wifi界面
							startActivity(new Intent(Settings.ACTION_SETTINGS));
						}
						else
						{
							startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						}

					}
				});
				dialog.setCancelListener(new ConfirmDialog.ButtonCancelListener()
				{
					@Override
					public void onResult()
					{
						finishRecord();
					}
				});
				dialog.show();

			}
			else
			{
				finishRecord();
			}
			break;
		default:
			break;
		}

	}
}
