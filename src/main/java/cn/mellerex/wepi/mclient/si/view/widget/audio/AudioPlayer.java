/*
 * Thread that plays one audio file through a MediaPlayer, where each run call either prepares and
 * starts playback or, when playState is already set, stops it. playState is shared by run, the
 * completion listener and stopPlay; completion clears it and notifies the playCompleted callback.
 */
package cn.mellerex.wepi.mclient.si.view.widget.audio;

import android.media.MediaPlayer;
import android.text.TextUtils;

/**
 * 类 名 称：AudioPlayer
 * 类 描 述：音频播放类
 */
public class AudioPlayer extends Thread {
	private boolean playState;
	private String audioPath;
	private playCompleted pCompleted;
	private MediaPlayer.OnErrorListener errorListener=new MediaPlayer.OnErrorListener() {


		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			System.out.println("error");
			mp.stop();
			mp.release();
			// Returning true marks the error as handled, so MediaPlayer does not go on to call the
			// completion listener.
			return true;
		}
	};
	private MediaPlayer.OnCompletionListener completionListener=new MediaPlayer.OnCompletionListener() {


		@Override
		public void onCompletion(MediaPlayer mp) {
			
			// Completion only notifies while playState is set, so once run's stop branch or
			// stopPlay has cleared it, nothing is reported.
			if (playState) {
				playState = false;
				
				if (pCompleted != null) {
					pCompleted.completed();
				}
			}
		}
	};
	
	private MediaPlayer mMediaPlayer;

	public AudioPlayer(String realPath, playCompleted pCompleted) {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(completionListener);
		this.audioPath = realPath;
		this.pCompleted = pCompleted;
	}

	@Override
	public void run() {
		if (!playState) {
			try {
				if (!TextUtils.isEmpty(audioPath))
					mMediaPlayer.setDataSource(audioPath);
				mMediaPlayer.prepare();
			} catch (Exception e) {
			}
			playState = true;
			mMediaPlayer.start();
			 mMediaPlayer.setOnErrorListener(errorListener);
		} else {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			playState = false;
		}
	}

	/**
	 * 中断
	 */
	public void stopPlay() {
		try {
			// Either branch releases the player and clears the reference, so this instance cannot
			// play again afterwards.
			if (mMediaPlayer!=null&&isPlayState()) {
				mMediaPlayer.seekTo(0);
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
				playState = false;
			} else {
				if (mMediaPlayer!=null) {
					mMediaPlayer.reset();
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
			}
		} catch (IllegalStateException e) {
			mMediaPlayer = null;
		}
	}

	public boolean isPlayState() {
		return playState;
	}

	public void setPlayState(boolean playState) {
		this.playState = playState;
	}

	public interface playCompleted {
		public void completed();

	}
}
