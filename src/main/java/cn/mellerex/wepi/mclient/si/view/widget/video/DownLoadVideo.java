/*
 * Downloads the video named by the "videoUrl" intent extra into Config.VIDEO_FLODER, shows its
 * progress, then plays it. initView checks the URL and runs FileDownLoader.doDownloadFile on a
 * background task, handing it the handler. The handler treats DOWNLOAD messages as arg2 loaded
 * bytes and arg1 total bytes, and updates the bar and size text on the main thread. When the task
 * returns DOWNLOAD, onPostExecute posts downFinish, which closes the screen, stores a flag under
 * the file name and opens the player. videoName is set on the background thread before the
 * download and read later by that finish message.
 */
package cn.mellerex.wepi.mclient.si.view.widget.video;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.si.service.download.FileDownLoader;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.FileUtils;

import java.math.BigDecimal;

public class DownLoadVideo extends BaseActivity {

	private String videoUrl = "";
	private ProgressBar progressBar;
	private TextView progressTv;
	/**
	 * Message code used only inside this activity; onPostExecute posts it and the handler reacts
	 * to it.
	 */
	private final int downFinish = 498;
	private String videoName;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FileDownLoader.DOWNLOAD:
				int loadSize = msg.arg2;
				int totalSize = msg.arg1;
				// loadSize * 100L is long arithmetic, so large files do not overflow; a totalSize of
				// 0 never comes, as a body of length 0 sends no progress.
				progressBar.setProgress((int) ((loadSize * 100L) / totalSize));
				progressTv.setText(bytes2kb(loadSize) + "/" + bytes2kb(totalSize));
				break;
			case downFinish:

				finish();
				// Marks this file name as downloaded in the stored config; the lines after
				// finish() still run in this call.
				getSp().addConfigInfo(videoName, true);
				FileUtils.playVideo(DownLoadVideo.this, Config.VIDEO_FLODER + "/" + videoName);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Shows MB with two decimals rounded up when the value is strictly above 1, otherwise KB:
	 * 1572864 bytes gives "1.5MB", but exactly 1048576 gives 1.0, which is not above 1, so it
	 * prints "1024.0KB".
	 */
	private String bytes2kb(long bytes) {
		BigDecimal filesize = new BigDecimal(bytes);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
		if (returnValue > 1)
			return (returnValue + "MB");
		BigDecimal kilobyte = new BigDecimal(1024);
		returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP).floatValue();
		return (returnValue + "KB");
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_down_video);
		videoUrl = getIntent().getStringExtra("videoUrl");
		// A missing or empty URL closes the screen before any view lookup or download starts.
		if (TextUtils.isEmpty(videoUrl)) {
			WepiToastUtil.showShort(this, "无效链接");
			finish();
		} else {

			progressTv = (TextView) findViewById(R.id.progress_tv);
			progressBar = (ProgressBar) findViewById(R.id.progress_bar);

			asyncMessage(null, new AsyncTask.TaskCallback() {
	
				@Override
				public Object doInBackground(Object... params) {
					// The name is derived from the URL before the download, so the finish message
					// can later build the same playback path.
					videoName = FileUtils.getDownfileName(videoUrl);
					return FileDownLoader.doDownloadFile(videoUrl, Config.VIDEO_FLODER, videoName, handler);
				}
	
				@Override
				public void onPreExecute() {
				}
	
				@Override
				public void onPostExecute(Object result) {
					// Only a result equal to DOWNLOAD counts as success; null or any other value leaves
					// the activity open with no message.
					if (result != null && (Integer) result==FileDownLoader.DOWNLOAD) {
						handler.sendEmptyMessage(downFinish);
					}
				}
	
				@Override
				public void onError(Exception result) {
				}
			});
		}
	}

}
