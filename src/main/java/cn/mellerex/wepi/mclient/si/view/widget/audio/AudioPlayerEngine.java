/*
 * AudioPlayer subclass that drives its own MediaPlayer and reports play, pause, stop, completion
 * and error to an AudioPlayEngineListener. run resets, loads and prepares the file and then starts
 * it; the prepared listener is the only place playState becomes true, and pause, play, pauseOrPlay
 * and isPlaying all depend on it. stopAudioPlayer releases the player, after which those methods
 * no longer act on it.
 */
package cn.mellerex.wepi.mclient.si.view.widget.audio;

import android.media.MediaPlayer;
import android.text.TextUtils;

import cn.mellerex.wepi.mclient.utils.logger.Log;

/**
 * 类 名 称：AudioPlayerEngine
 * 类 描 述：音频播放实现类
 */
public class AudioPlayerEngine extends AudioPlayer {
	/**
	 * These fields are separate from the same-named private fields of AudioPlayer; the methods
	 * here, including the overridden isPlayState, read these.
	 */
	private boolean playState;
	private AudioPlayEngineListener audioPlayEngineListener;
	private boolean isThreadStart = false;
	private String audioPath;
	public String mediaId;// 媒体唯一标识
	public String audioName;// 音频名称
	private MediaPlayer mMediaPlayer = new MediaPlayer();

	public interface AudioPlayEngineListener extends playCompleted {
		public void error();

		public void play();

		public void pause();

		public void completed();

		public void stop();
	}

	/**
	 * @param realPath 播放音频的路径
	 * @param l        播放监听器
	 */
	public AudioPlayerEngine(String realPath, AudioPlayEngineListener l) {
		super(realPath, l);
		this.audioPath = realPath;
		this.audioPlayEngineListener = l;
		setListener(mMediaPlayer);
	}

	/**
	 * 播放器的监听
	 *
	 * @param mediaPlayer
	 */
	private void setListener(MediaPlayer mediaPlayer) {
		// 完成时候的回调
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				if (audioPlayEngineListener != null) {
					audioPlayEngineListener.completed();
				}
			}
		});
		// 错误时候的回调
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				if (audioPlayEngineListener != null) {
					audioPlayEngineListener.error();
				}
				// Returning false makes MediaPlayer also call the completion listener, so an error
				// is followed by completed().
				return false;
			}
		});
		// 缓冲事件的回调
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

			}

		});
		// 准备事件的回调
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// Until this listener sets playState, pause, play and isPlaying treat the player
				// as not ready, and pauseOrPlay reports an error.
				Log.i("setOnPreparedListener", "setOnPreparedListener start");
				//准备的时候播放状态
				playState = true;
			}
		});
	}

	@Override
	public void run() {
		Log.i("run", "Override run");
		// With playState clear, a run loads and starts the file; with it set, the same call stops
		// playback instead.
		if (!playState) {
			try {
				if (!TextUtils.isEmpty(audioPath)) {
					// reset returns the player to the idle state, so setDataSource is accepted
					// even if a source was set earlier.
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(audioPath);
				}
				mMediaPlayer.prepare();
			} catch (Exception e) {
				if (audioPlayEngineListener != null) {
					audioPlayEngineListener.error();
				}
				return;
			}
			// The player is started only after prepare succeeded.
			if (mMediaPlayer != null) {
				mMediaPlayer.start();
				if (audioPlayEngineListener != null) {
					audioPlayEngineListener.play();
				}
			}
		} else {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			playState = false;
		}
	}

	@Override
	public synchronized void start() {
		// Thread.start throws if it is called twice, so each engine runs once on its own thread;
		// isThreadStart records that the thread began.
		super.start();
		isThreadStart = true;
	}

	/**
	 * 中断
	 */
	public void stopAudioPlayer() {
		// The listener always receives stop(), preceded by error() when the player's state made
		// stop or reset throw.
		isThreadStart = false;
		try {
			if (mMediaPlayer != null && isPlayState()) {
				mMediaPlayer.stop();
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
				playState = false;
			} else {
				if (mMediaPlayer != null) {
					mMediaPlayer.reset();
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
			}
		} catch (IllegalStateException e) {
			mMediaPlayer = null;
			if (audioPlayEngineListener != null) {
				audioPlayEngineListener.error();
			}
		}
		if (audioPlayEngineListener != null) {
			audioPlayEngineListener.stop();
		}
	}

	/**
	 * 暂停或者播放
	 */
	public void pauseOrPlay() {
		// Without a prepared player, including after stopAudioPlayer, the toggle reports error()
		// instead of acting.
		if (mMediaPlayer != null && isPlayState()) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				if (audioPlayEngineListener != null) {
					audioPlayEngineListener.pause();
				}
			} else {
				mMediaPlayer.start();
				if (audioPlayEngineListener != null) {
					audioPlayEngineListener.play();
				}
			}
		} else {
			if (audioPlayEngineListener != null) {
				audioPlayEngineListener.error();
			}
		}
	}

	/**
	 * pause and play act only on a prepared player, and each fires its callback only when the
	 * state actually changes; otherwise they do nothing.
	 */
	public void pause() {
		if (mMediaPlayer != null && isPlayState()) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				if (audioPlayEngineListener != null) {
					audioPlayEngineListener.pause();
				}
			}
		}
	}

	public void play() {
		if (mMediaPlayer != null && isPlayState()) {
			if (!mMediaPlayer.isPlaying()) {
				mMediaPlayer.start();
				if (audioPlayEngineListener != null) {
					audioPlayEngineListener.play();
				}
			}
		}
	}

	public boolean isPlaying() {
		boolean result = false;
		if (mMediaPlayer != null && isPlayState() && mMediaPlayer.isPlaying()) {
			result = true;
		}
		return result;
	}

	/**
	 * 播放或者暂停的状态
	 */
	@Override
	public boolean isPlayState() {
		return playState;
	}

	public boolean isThreadStart() {
		return isThreadStart;
	}
}
