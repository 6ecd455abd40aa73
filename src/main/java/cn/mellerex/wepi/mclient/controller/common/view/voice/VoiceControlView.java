/*
 * Screen that starts recording as soon as it opens, shows the remaining time and an animation, and
 * returns the recorded file path and elapsed time to the caller. onCreate binds views, reads the
 * optional maximum duration from the intent, then starts an AudioRecord thread writing to a
 * timestamped .amr file. The countdown callback keeps currentRecTime as maximum minus remaining.
 * Pressing the button after more than one second, or pressing back, posts a delayed stop that
 * returns the result. When time runs out, the callback returns the result itself.
 */
package cn.mellerex.wepi.mclient.controller.common.view.voice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;

/**
 * @file VoiceControlView.java
 * @breif 录音界面
 */
public class VoiceControlView extends Activity implements View.OnClickListener {
	private String audioPath;

	private Button audioOnOffBtn;
	private TextView timeTv;
	private ImageView animAudioIv;
	private AudioRecord audioRecord;

	/* 录制声音播放动画 */
	private AnimationDrawable ad;
	/**
	 * Elapsed milliseconds, derived in rUiCallBack; 0 until the first tick.
	 */
	private long currentRecTime;
	private long maxAudioTime = 60 * 1000;// 发送语音的最长时长

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contro_voice_layout);
		initView();
		// initData runs before startRec so an intent-supplied maximum reaches the AudioRecord
		// constructor.
		initData();
		startRec();
	}

	private void initData() {
		ad = (AnimationDrawable) animAudioIv.getBackground();
		// An absent or zero "maxRecordDurationInMs" extra keeps the 60000 ms default.
		maxAudioTime = getIntent().getIntExtra("maxRecordDurationInMs", 0) == 0 ? maxAudioTime
				: getIntent().getIntExtra("maxRecordDurationInMs", 0);
	}

	private void initView() {
		audioOnOffBtn = (Button) findViewById(R.id.audio_onoff_btn);
		timeTv = (TextView) findViewById(R.id.tip_time_iv);
		animAudioIv = (ImageView) findViewById(R.id.audio_record_iv);
		audioOnOffBtn.setOnClickListener(this);
	}

	/**
	 * 启动录音
	 */
	private void startRec() {
		// The file name is the current epoch milliseconds, so each start gets a new file in the
		// configured folder.
		audioPath = Config.AUDIO_FLODER + System.currentTimeMillis() + ".amr";// 新录音文件的路径
		// 创建录制对象
		if (audioRecord == null) {
			audioRecord = new AudioRecord(audioPath, maxAudioTime);
			audioRecord.setAuUiCallBack(rUiCallBack);
		}
		// 开始录音
		if (!audioRecord.isRecording()) {
			audioRecord.start();
		}
		// 如果没有播放动画，则开始播放动画
		if (ad != null && !ad.isRunning()) {
			ad.start();
		}
	}

	/**
	 * 返回录音结果并关闭界面
	 */
	private void finishAudio() {
		// Without a path, a toast is shown and the screen stays open.
		if (TextUtils.isEmpty(audioPath)) {
			WepiToastUtil.showShort(this, "\u8bf7\u5148\u5f55\u4e00\u6bb5\u5457!!!");
		} else {
			Intent intent = new Intent();
			intent.putExtra("audioPath", audioPath);
			intent.putExtra("audioTime", currentRecTime);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a still-running recording so the microphone is released when the screen closes.
		if (audioRecord != null && audioRecord.isRecording()) {
			audioRecord.stopRecord();
		}
		audioRecord = null;
		ad = null;
	}

	/**
	 * Formats remaining time as minutes:seconds with two-digit seconds, e.g. 65000 gives "1:05"
	 * and 9000 gives "0:09".
	 */
	private String countTime(long millisUntilFinished) {
		long minutes = (millisUntilFinished / 60000);
		long seconds = (millisUntilFinished % 60000) / 1000;
		String suffix = "";

		if (seconds < 10) {
			suffix = "0" + seconds;
		} else {
			suffix = "" + seconds;
		}
		return minutes + ":" + suffix;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.audio_onoff_btn:// 录音开关
			// Presses within the first second of elapsed time are rejected with a toast and
			// recording continues.
			if (Math.abs(currentRecTime) <= 1000) {
				WepiToastUtil.showShort(this, "\u5f55\u97f3\u65f6\u95f4\u592a\u77ed");
			} else {
				// 停止动画
				if (ad != null && ad.isRunning()) {
					ad.stop();
				}
				// 时间归正
				currentRecTime = Math.abs(currentRecTime);
				// 关闭录音窗口
				finishRecAudio();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finishRecAudio();
		// super finishes the screen right away; the posted runnable acts only if audioRecord is
		// still set and recording when it runs, otherwise onDestroy's stop applies.
		super.onBackPressed();
	}
	
	/**
	 * 结束录音
	 */
	private void finishRecAudio(){
		// 停止录音
		Handler mHandler = new Handler();
		// The stop runs 100 ms later on the main thread, where this Handler is created.
		mHandler.postDelayed(stopAudioRunnable, 100);
	}

	private Runnable stopAudioRunnable = new Runnable() {
		@Override
		public void run() {
			// The isRecording check makes a repeated press a no-op once the first post has stopped
			// and cleared the recorder.
			if (audioRecord != null && audioRecord.isRecording()) {
				audioRecord.stopRecord();
				audioRecord = null;
				finishAudio();
			}
		}
	};

	/**
	 * 录音计时器UI更新接口
	 */
	private final AudioRecord.RecordUICallBack rUiCallBack = new AudioRecord.RecordUICallBack() {
		@Override
		public void updateUI(long unFinishMs) {
			// With a 60000 ms maximum and 45000 ms left, elapsed time is 15000 ms.
			currentRecTime = maxAudioTime - unFinishMs;
			// 0 comes only from the timer's onFinish, after recording has stopped, so the result
			// is returned with the full maximum as elapsed time.
			if (unFinishMs == 0) {
				timeTv.setText("--:--");
				WepiToastUtil.showShort(VoiceControlView.this, "\u5f55\u97f3\u7ed3\u675f");
				finishAudio();
			} else {
				timeTv.setText(countTime(unFinishMs));
			}

		}
	};
}
