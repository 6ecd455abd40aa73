/*
 * Plays a network video full screen. onCreate builds a black FrameLayout holding a centred
 * VideoView and reads the "videoUrl" intent extra. If the extra is missing or empty, the activity
 * closes at once. Otherwise it attaches playback controls, starts streaming and finishes itself
 * when playback completes or fails. onDestroy stops playback.
 */
package cn.mellerex.wepi.mclient.si.view.widget.video;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 全屏播放 "videoUrl" 指定的网络视频，播放完或出错时关闭
 */
public class ESPlayVideo extends Activity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		videoView = new VideoView(this);
		root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root);

		String url = getIntent().getStringExtra("videoUrl");
		if (url == null || "".equals(url)) {
			finish();
			return;
		}
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				finish();
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and does not go on to call the completion listener.
				return true;
			}
		});
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		// Playback stops when the activity goes away, including on the early-finish path where no
		// URL was set and playback never started.
		if (videoView != null) {
			videoView.stopPlayback();
		}
		super.onDestroy();
	}
}
