/*
 * Records microphone audio to an AMR-NB file on its own thread and runs a countdown that caps the
 * recording length. The constructor builds the countdown timer. run() calls startRecordAndTimer(),
 * which prepares and starts the MediaRecorder, and starts the timer only if recording began. Each
 * tick reports the remaining milliseconds to the UI callback. When the countdown ends,
 * stopRecord() releases the recorder and the callback receives 0; a recorder error also calls
 * stopRecord(). isRecording is the shared flag that other classes poll before stopping.
 */
package cn.mellerex.wepi.mclient.controller.common.view.voice;

import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * @file AudioRecord.java
 * @breif 单独开一个线程录音，提供外部询问录音状态接口。
 */
public class AudioRecord extends Thread {
	private String recordPath = "";
	/**
	 * Set true only after MediaRecorder.start() succeeds, and cleared by stopRecord().
	 */
	private boolean isRecording;
	private long maxAudioRecordMs = 60 * 1000;
	/**
	 * 8000 Hz is the sampling rate of the AMR-NB encoder chosen in prepareRecord().
	 */
	private static int SAMPLE_RATE_IN_HZ = 8000;
	private MediaRecorder recorder;// 录音类

	private RecordUICallBack auUiCallBack;// UI更新回调

	/**
	 * The countdown timer is built in this constructor from the given maximum duration.
	 */
	public AudioRecord(String audioPath, long maxAudioRecordMs) {
		this.recordPath = audioPath;
		this.maxAudioRecordMs = maxAudioRecordMs;
		// CountDownTimer binds its Handler to the constructing thread, so ticks run on that thread
		// rather than on this recording thread.
		this.auTimer = createTimer();
	}

	public boolean isRecording() {
		return isRecording;
	}

	/**
	 * 设置录音UI对象
	 * 
	 * @param callBack
	 */
	public void setAuUiCallBack(RecordUICallBack callBack) {
		this.auUiCallBack = callBack;
	}

	// 基于线程，录音，启动计时
	@Override
	public void run() {
		super.run();
		// Guard so a run while already recording does not open a second recorder.
		if (!isRecording) {
			startRecordAndTimer();
		}
	}

	private void record() {
		if (prepareRecord()) {
			recorder.start();
			isRecording = true;
		} else {
			// Leaving the flag false makes startRecordAndTimer() skip the timer.
			isRecording = false;
		}
	}

	/**
	 * Returns true only when external storage is mounted, the parent folder exists or can be made,
	 * and prepare() succeeds; any exception, including the mkdirs IOException, yields false.
	 */
	private boolean prepareRecord() {
		boolean prepare = false;
		try {
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				File file = new File(recordPath);
				if (!file.getParentFile().exists()) {
					File dir = file.getParentFile();
					if (!dir.mkdirs()) {
						throw new IOException("Path to file could not be created");
					}
				}
				// A fresh recorder gets the error listener; stopRecord() nulls it, so each new
				// recording builds one.
				if (null == recorder) {
					recorder = new MediaRecorder();
					recorder.setOnErrorListener(errorListener);// 注册录音异常监听器
				}
				// MediaRecorder needs source, then format, then encoder, then output file before
				// prepare().
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setAudioSamplingRate(SAMPLE_RATE_IN_HZ);
				recorder.setOutputFile(recordPath);
				recorder.prepare();
				prepare = true;
			}
		} catch (Exception e) {
		}
		return prepare;
	}

	/**
	 * 停止录音
	 */
	public void stopRecord() {
		// stop() is called only on a started recorder, and the reference is dropped after
		// release().
		if (recorder != null && isRecording) {
			recorder.stop();
			recorder.reset();
			recorder.release();
			recorder = null;
			isRecording = false;
		}
		// The timer is cancelled even when nothing was recording.
		auTimer.cancel();
	}

	/**
	 * 启动录音录音和计时功能
	 */
	public void startRecordAndTimer() {
		record();
		if (isRecording) {
			auTimer.start();
		}
	}

	private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
		@Override
		public void onError(MediaRecorder mediarecorder, int what, int extra) {
			stopRecord();
		}
	};

	/**
	 * 录音计时器
	 */
	private CountDownTimer auTimer;

	private CountDownTimer createTimer() {
		// Ticks about once per second with the time left; for a 60000 ms limit, roughly 60000,
		// 59000, and so on.
		return new CountDownTimer(maxAudioRecordMs, 1000) {
		public void onTick(long millisUntilFinished) {
			if (auUiCallBack != null) {
				auUiCallBack.updateUI(millisUntilFinished);
			}
		}

		public void onFinish() {
			stopRecord();
			if (auUiCallBack != null) {
				auUiCallBack.updateUI(0);
			}
		}
	};
	}

	/**
	 * 录音UI回调接口
	 */
	public interface RecordUICallBack {
		/**
		 * unFinishMs is the remaining time; 0 means the limit was reached and the recorder is
		 * already stopped.
		 */
		public void updateUI(long unFinishMs);
	}

}
