/*
 * Thread that records microphone audio to recordPath as AMR narrowband at 8000 Hz and caps each
 * recording with a 60-second countdown. run starts the recording and the timer together; the timer
 * ticks once a second into the recordUICallBack and stops the recording when it runs out.
 * stopRecord is the common end point for the timer, the recorder's error listener and outside
 * callers.
 */
package cn.mellerex.wepi.mclient.si.view.widget.audio;

import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 类 名 称：AudioRecord
 * 类 描 述：音频录制实现类
 */
public class AudioRecord extends Thread {
	private static int SAMPLE_RATE_IN_HZ = 8000;// 8K -> 11K -> 22K -> 44.1K
	private MediaRecorder recorder;

	private boolean isRecording;
	private String recordPath = "";
	private long maxAudioRecordMs = 60 * 1000;
	private recordUICallBack auUiCallBack;

	private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
		@Override
		public void onError(MediaRecorder recorder, int arg1, int arg2) {
			stopRecord();
		}
	};
	/**
	 * Built from maxAudioRecordMs, which is declared above, so that field already holds 60000 when
	 * this initializer runs.
	 */
	private CountDownTimer auTimer = new CountDownTimer(maxAudioRecordMs, 1000) {
		@Override
		public void onTick(long arg0) { // 递减一秒的时候
			if (auUiCallBack != null) {
				auUiCallBack.updateUI(arg0);
			}
		}

		@Override
		public void onFinish() { // 结束的时候
			stopRecord();
			if (auUiCallBack != null) {
				// A remaining time of 0 tells the callback that the recording has ended.
				auUiCallBack.updateUI(0);
			}
		}
	};

	public boolean isRecording() {
		return isRecording;
	}

	public void setAuUiCallBack(recordUICallBack auUiCallBack) {
		this.auUiCallBack = auUiCallBack;
	}

	/**
	 * @param recordPath 录制的路径
	 */
	public AudioRecord(String recordPath) {
		this.recordPath = recordPath;
	}

	@Override
	public void run() {
		super.run();
		if (!isRecording) {
			startRecordAndTimer();
		}
	}

	/**
	 * 开始录制
	 */
	private void record() {
		if (prepareRecord()) {
			recorder.start();
			isRecording = true;
		} else {
			isRecording = false;
		}
	}

	/**
	 * 准备录制音频
	 */
	private boolean prepareRecord() {
		try {
			String state = Environment.getExternalStorageState();
			// When external storage is not mounted, nothing is prepared and false is returned.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				File file = new File(recordPath);
				File parentFile = file.getParentFile();
				if (!parentFile.exists()) {
					boolean succ = parentFile.mkdirs();
					if (!succ) {
						String msg = "Path to file could not be created";
						throw new IOException(msg);
					}
				}
				// The recorder is created lazily because stopRecord and a failed prepare both
				// release it and set it to null.
				if (recorder == null) {
					recorder = new MediaRecorder();
					recorder.setOnErrorListener(errorListener);
				}
				// 来自录音器
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); // 录音格式
				// 设置录音编码格式
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				// 设置录音取样频率
				recorder.setAudioSamplingRate(SAMPLE_RATE_IN_HZ);
				// 设置录音保存路径
				recorder.setOutputFile(recordPath);
				recorder.prepare();
				return true;
			}
		} catch (Exception e) {
			// Any failure releases the recorder, so the next attempt starts with a new one.
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
		}
		return false;
	}

	/**
	 * 停止录音
	 */
	public void stopRecord() {
		if (recorder != null && isRecording) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// MediaRecorder.stop throws when no valid audio was captured, for example when it
				// is stopped right after start, and the unusable file is then deleted.
				new File(recordPath).delete();
			}
			recorder.reset();
			recorder.release();
			recorder = null;
			isRecording = false;
		}
		// The timer is cancelled even when nothing was recording.
		auTimer.cancel();
	}

	/**
	 * 开始
	 */
	public void startRecordAndTimer() {
		record();
		if (isRecording) {
			auTimer.start();
		}
	}

	/**
	 * 类 名 称：recordUICallBack
	 * 类 描 述：录制的UI事件回调
	 */
	public interface recordUICallBack {
		public void updateUI(long unFinishMs);
	}
}
