/*
 * Activity that starts recording as soon as its view is built, shows the remaining time, and
 * returns the file path and recorded milliseconds to its caller in a result intent. The countdown
 * callback from AudioRecord drives the display and ends the screen when time runs out; the OK
 * button, the back actions and the record button stop recording through a runnable posted 100 ms
 * later.
 */
package cn.mellerex.wepi.mclient.si.view.widget.audio;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;

/**
 * 录音器
 */
public class AudioRecordView extends BaseActivity implements View.OnClickListener {
	// 录音
	private ImageView animAudioIv;

	// 录音按钮
	private Button audioOnOffBtn;
	// 录音时间的提示
	private TextView timeTv;

	// 录音播放动画
	private AnimationDrawable ad = null;
	private AudioRecord audioRecord;
	private String audioPath;
	private long maxAudioTime = 60000;
	private long currentRecTime;

	@Override
	public void initView() {
		setContentView(R.layout.activity_si_audio);
		initTitleAction();
		audioOnOffBtn = (Button) findViewById(R.id.audio_onoff_btn);
		timeTv = (TextView) findViewById(R.id.tip_time_iv);
		animAudioIv = (ImageView) findViewById(R.id.audio_record_iv);
		audioOnOffBtn.setOnClickListener(this);
		ad = (AnimationDrawable) animAudioIv.getBackground();
		startRec();

	}

	private void initTitleAction() {
		setActionBarTitle(R.string.audio_title);
		setRightBtn(R.string.common_ok_btntext, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishRecAudio();
			}
		});
		setActionBarBackListener(new BaseActivity.OnActionBarBackListener() {
			
			@Override
			public void onBack(MenuItem item) {
				finishRecAudio();
				// The back action finishes the screen at once, while the stop runnable still runs
				// 100 ms later.
				AudioRecordView.this.finish();
			}
		});
	}

	/**
	 * 开始录音
	 */
	private void startRec() {
		// A millisecond timestamp names each file, so separate recordings get separate .amr paths.
		audioPath = Config.AUDIO_FLODER + System.currentTimeMillis() + ".amr";
		if (audioRecord == null) {
			audioRecord = new AudioRecord(audioPath);
			audioRecord.setAuUiCallBack(rUiCallBack);
		}
		// AudioRecord is a Thread, so start executes its run method, which begins recording and
		// the countdown.
		if (!audioRecord.isRecording()) {
			audioRecord.start();
		}
		if (ad != null && !ad.isRunning()) {
			ad.start();
		}
	}

	/**
	 * 录音完成，返回数据给调用类
	 */
	private void finishAudio() {
		if (TextUtils.isEmpty(audioPath)) {
			WepiToastUtil.showShort(AudioRecordView.this, "\u8bf7\u5148\u5f55\u4e00\u6bb5\u5457!!!");
		} else {
			Intent intent = new Intent();
			intent.putExtra("audioPath", audioPath);
			intent.putExtra("audioTime", currentRecTime);
			setResult(RESULT_OK, intent);
			AudioRecordView.this.finish();
		}
	}

	// 录音的UI回调
	private final AudioRecord.recordUICallBack rUiCallBack = new AudioRecord.recordUICallBack() {
		@Override
		public void updateUI(long unFinishMs) {
			// Elapsed time is the cap minus what remains: 45000 ms left gives 15000 ms recorded.
			currentRecTime = maxAudioTime - unFinishMs;
			if (unFinishMs == 0) {
				timeTv.setText("--:--");
				WepiToastUtil.showShort(AudioRecordView.this, "录音结束");
				finishAudio();
			} else {
				timeTv.setText(countTime(unFinishMs));
			}
		}
	};

	@Override
	protected void onDestroy() {
		// A recording still running at destruction is stopped, so the recorder is released and the
		// timer cancelled.
		if (audioRecord != null && audioRecord.isRecording()) {
			audioRecord.stopRecord();
		}
		audioRecord = null;
		super.onDestroy();
		ad = null;
	}

	/**
	 * 把毫秒转换成分钟
	 * 
	 * 
	 * @param miliseconds
	 *            毫秒
	 * @return String
	 */
	private String countTime(long miliseconds) {
		String time = new String();
		// 65000 ms gives minute 1 and second 5, shown as "1:05"; seconds below 10 get a leading
		// zero.
		long minute = miliseconds / 60000;
		long second = (miliseconds % 60000) / 1000;
		time = minute + ":"
				+ (second >= 10 ? second : "0" + second);
		return time;
	}

	@Override
	public void onClick(View v) {
		// 录音停止或者暂停
		switch (v.getId()) {
		case R.id.audio_onoff_btn:
			// currentRecTime only changes on timer ticks, so it passes 1000 only once a tick
			// reports less than 59000 ms remaining.
			if (currentRecTime <= 1000) {
				WepiToastUtil.showShort(AudioRecordView.this, "录音时间太短");
				return;
			}
			if (ad != null && ad.isRunning()) {
				ad.stop();
			}
			finishRecAudio();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finishRecAudio();
		super.onBackPressed();
	}

	/** 结束录音 */
	private void finishRecAudio() {
		Handler mHandler = new Handler();
		mHandler.postDelayed(stopAudioRunnable, 100);
	}

	/** 停止录音线程 */

	private Runnable stopAudioRunnable = new Runnable() {

		@Override
		public void run() {
			// Only a recording still in progress is stopped and returned; if the timer already
			// ended it, or onDestroy cleared audioRecord, the posted runnable does nothing.
			if (audioRecord != null && audioRecord.isRecording()) {
				audioRecord.stopRecord();
				audioRecord = null;
				finishAudio();
			}
		}
	};
}
