/*
 * Shows an audio item's name and playback state, and plays an audio URL after a check that may
 * first download the file into Config.AUDIO_DIR. startAudioPlayer either resumes the engine
 * already on the same media id, or stops the old engine, records the new media and starts a
 * background existence check. That check posts a download or a play message to mHandler. The
 * download thread then posts play or failure. Play waits until the previous engine thread has
 * ended and then builds a new AudioPlayerEngine. Engine callbacks and handler cases report status
 * codes to the PlayStateChanged listener under the static, instance-shared mediaId.
 */
package cn.mellerex.wepi.mclient.controller.common.view.video;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.si.service.download.FileDownLoader;
import cn.mellerex.wepi.mclient.si.view.widget.audio.AudioPlayerEngine;
import cn.mellerex.wepi.mclient.utils.DownloadUtil;
import cn.mellerex.wepi.mclient.utils.FileUtils;
import cn.mellerex.wepi.mclient.utils.NetworkUtilities;

import java.io.File;

public class AudioPlayerView extends LinearLayout{

	private static final String TAG = "VidioPlayerView";
	
	/** 媒体id **/
	public static String mediaId = "";
	private String audioName = "";
	private String audioURL = "";

	public TextView tv_radio_name ;
	private TextView tv_radio_state ;
	private Context mContext ;
	private  PlayStateChanged playStateChanged;
	
	private static final int MSG_START_DOWNLOAD_FILE = 900;
	private static final int MSG_AUDIOPLAYER_START_PLAY = 901;
	private static final int MSG_START_DOWNLOAD_FILE_FAILED = 902;
	private static final int MSG_AUDIOPLAYER_START_PLAY_COMPLETED = 903;
	
	/** 200表示播放 **/
	private static String STATE_PLAYER_PLAY = "200";
	/** 500表示网络不好 **/
	private static String STATE_NETWORK_ERROR = "500";
	/** 201表示播放停止  **/
	private static String STATE_PLAYER_STOP = "201";
	public static String STATE_PLAYER_RESET = "400";
	
	public AudioPlayerView(Context context) {
		super(context);
		mContext = context;
		initViews(context, null);
	}

	public AudioPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews(context, attrs);
	}
	
	public AudioPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initViews(context, attrs);
	}
	
	/**
	 * Inflates the player layout into this view itself and keeps the two labels that the handler
	 * updates.
	 */
	private void initViews(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.layout_wp_player, this);
		tv_radio_name = (TextView) findViewById(R.id.tv_radio_name);
		tv_radio_state = (TextView) findViewById(R.id.tv_radio_state);
	}
	
	private AudioPlayerEngine audioPlayer;
	/**
	 * Maps engine events to status codes. Pause, stop, error and completion report the stop code,
	 * and play reports the play code. Completion also posts a message so that its label change
	 * goes through the handler.
	 */
	private AudioPlayerEngine.AudioPlayEngineListener audioPlayEngineListener = new AudioPlayerEngine.AudioPlayEngineListener() {
		
		@Override
		public void pause() {
			if( playStateChanged != null){
				playStateChanged.onPlayStateChanged(mediaId, STATE_PLAYER_STOP);
			}
		}
		
		@Override
		public void stop() {
			if( playStateChanged != null){
				playStateChanged.onPlayStateChanged(mediaId, STATE_PLAYER_STOP);
			}
		}
		
		@Override
		public void play() {
			if( playStateChanged != null){
				playStateChanged.onPlayStateChanged(mediaId, STATE_PLAYER_PLAY);
			}
		}
		
		@Override
		public void error() {
			if( playStateChanged != null){
				playStateChanged.onPlayStateChanged(mediaId, STATE_PLAYER_STOP);
			}
		}
		
		@Override
		public void completed() {
			if( playStateChanged != null){
				playStateChanged.onPlayStateChanged(mediaId, STATE_PLAYER_STOP);
			}
			mHandler.sendEmptyMessage(MSG_AUDIOPLAYER_START_PLAY_COMPLETED);
		}
	};
	
	/**
	 * Synchronized so that overlapping calls do not interleave the stop-and-restart sequence. With
	 * the same media id and a started engine thread, it only resumes a paused engine and keeps the
	 * earlier listener. Otherwise the new listener replaces the old one.
	 */
	public synchronized void  startAudioPlayer(String mediaId , String audioName ,String audioURL,final PlayStateChanged playStateChanged) {
        // Clears the shared flag that DownLoadThread sets to true before it downloads.
        DownloadUtil.isDownload = false;
		// The media ids are compared ignoring case, so ids "A1" and "a1" count as the same media.
		if(audioPlayer  != null && audioPlayer.isThreadStart() && audioPlayer.mediaId.equalsIgnoreCase(mediaId)){
			if(!audioPlayer.isPlaying()){
	                audioPlayer.play();
			}
		}else{
			if(audioPlayer  != null && audioPlayer.isThreadStart()){
				audioPlayer.stopAudioPlayer();
			}
			this.playStateChanged = playStateChanged;
			// An unavailable network only reports STATE_NETWORK_ERROR. The start still continues
			// below.
			if( NetworkUtilities.isNetworkAvailable(mContext)){
			}else if( this.playStateChanged != null){
				playStateChanged.onPlayStateChanged(mediaId, STATE_NETWORK_ERROR);
			}
			// A null or empty URL shows a toast and starts nothing.
			if(audioURL == null || "".equalsIgnoreCase(audioURL)){
			    Toast.makeText(getContext(), "参数有误，请重试", Toast.LENGTH_SHORT).show();
			}else{
				// A null or empty mediaId or audioName becomes an empty string before it is
				// stored.
				mediaId = mediaId == null || "".equalsIgnoreCase(mediaId) ? "" : mediaId;
				audioName = audioName == null || "".equalsIgnoreCase(audioName) ? "" : audioName;
				
				// The parameter shadows the static field, hence the class-qualified assignment.
				AudioPlayerView.mediaId = mediaId;
				this.audioName = audioName;
				this.audioURL = audioURL;
				// The file name is the last path segment of the trimmed URL. For example, a URL
				// ending in /a/song.mp3 gives "song.mp3".
				File file = new File(audioURL.trim());
				String fileName = file.getName();
				FileUtils.createFile(Config.AUDIO_DIR+fileName);
				Log.i(TAG, fileName + "   audioURL:" + audioURL);
				// Only one existence check runs at a time; a live earlier check is discarded
				// first, with what it already queued.
				if(isFileDownLoadThread != null && isFileDownLoadThread.isAlive()){
				    isFileDownLoadThread.interrupt();
				}
				mHandler.removeMessages(MSG_START_DOWNLOAD_FILE);
				mHandler.removeMessages(MSG_AUDIOPLAYER_START_PLAY);
				// The check runs off the caller's thread and only posts a message back, so the
				// choice between download and play happens on the handler.
				isFileDownLoadThread = new IsFileDownLoadThread(audioURL, Config.AUDIO_DIR, fileName);
				isFileDownLoadThread.start();
			}
		}
	}
	
	IsFileDownLoadThread isFileDownLoadThread;
	/**
	 * Cancels a pending existence check and any queued download or play message before stopping
	 * the engine, so that none of them restarts playback afterwards.
	 */
	public void stopAudioPlayer() {
        if(isFileDownLoadThread != null && isFileDownLoadThread.isAlive()){
            isFileDownLoadThread.interrupt();
        }
        DownloadUtil.isDownload = false;
        mHandler.removeMessages(MSG_START_DOWNLOAD_FILE);
        mHandler.removeMessages(MSG_AUDIOPLAYER_START_PLAY);
        if(audioPlayer  != null && audioPlayer.isThreadStart()){
            audioPlayer.stopAudioPlayer();
        }
	}
	
	/**
	 * Does the same cancellation as stopAudioPlayer but pauses the engine. A later
	 * startAudioPlayer with the same media id resumes it through play() while the engine thread is
	 * still started.
	 */
	public void pause() {
        if(isFileDownLoadThread != null && isFileDownLoadThread.isAlive()){
            isFileDownLoadThread.interrupt();
        }
        DownloadUtil.isDownload = false;
        mHandler.removeMessages(MSG_START_DOWNLOAD_FILE);
        mHandler.removeMessages(MSG_AUDIOPLAYER_START_PLAY);
        if(audioPlayer  != null && audioPlayer.isThreadStart()){
            audioPlayer.pause();
        }
	}

	/**
	 * Built without a looper argument, so it uses the looper of the thread that constructs the
	 * view. Label updates and playAudio run there, while worker threads only post messages.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_DOWNLOAD_FILE: // 开始下载
			    // Each download message starts a new thread, which reads the current audioURL
			    // field rather than a captured copy.
			    DownLoadThread thread = new DownLoadThread();
				thread.start();
				break;
			case MSG_AUDIOPLAYER_START_PLAY_COMPLETED:
				tv_radio_name.setText(audioName);
				tv_radio_state.setText("播放结束");
				break;
			case MSG_START_DOWNLOAD_FILE_FAILED:
			    tv_radio_name.setText(audioName);
                tv_radio_state.setText("下载错误...");
				// Reports the stop code and then the network error code, in that order.
				if (playStateChanged != null) {
					playStateChanged.onPlayStateChanged(mediaId, STATE_PLAYER_STOP);
					playStateChanged.onPlayStateChanged(mediaId, STATE_NETWORK_ERROR);
				}
				break;
			case MSG_AUDIOPLAYER_START_PLAY: // 启动播放器
				// While the previous engine thread is still started, this message re-posts itself
				// every 10 ms, so the new engine starts only after the old one is done. The labels
				// show playing in the meantime.
				if(audioPlayer != null && audioPlayer.isThreadStart()){
					mHandler.sendEmptyMessageDelayed(MSG_AUDIOPLAYER_START_PLAY, 10);
				}else{
					playAudio();
				}
			    tv_radio_name.setText(audioName);
                tv_radio_state.setText("播放中...");
				break;
            // Code 1 has no constant here. It shows the buffering label and logs arg1 and arg2 as
            // download sizes.
            case 1:
                tv_radio_name.setText(audioName);
                tv_radio_state.setText("缓冲中...");
                Log.i("write", "download file size:" +msg.arg1+ "  downloadfilesize:" + msg.arg2);
                break;
			default:
			    
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Builds the engine from the current URL, media id and name fields and starts it. It replaces
	 * the reference without stopping the old engine, and its caller has already waited for the old
	 * thread to end.
	 */
	private void playAudio() {
		
		Log.i(TAG, "playAudio");
		
		audioPlayer = new AudioPlayerEngine(audioURL, audioPlayEngineListener);
		audioPlayer.mediaId = mediaId;
		audioPlayer.audioName = audioName;
		audioPlayer.start();
	}
	
	// 状态活动回调
	public interface PlayStateChanged {
		void onPlayStateChanged(String mediaId, String state);
	}
	
	/**
	 * 
	 *ClassName: DownLoadThread <br/>
	 * Function: 下载附件 <br/>
	 */
	class DownLoadThread extends Thread {
		@Override
		public void run() {
			
			// Recomputes the file name from the current audioURL and raises the shared flag before
			// the blocking download. Progress goes to mHandler, and the result posts either play
			// or failure.
			File file = new File(audioURL.trim());
			String fileName = file.getName();
			FileUtils.createFile(Config.AUDIO_DIR+fileName);
			DownloadUtil.isDownload = true;
			boolean is_success = DownloadUtil.download(audioURL, Config.AUDIO_DIR
					+ fileName, mHandler);
			if (is_success) {
				mHandler.sendEmptyMessage(MSG_AUDIOPLAYER_START_PLAY);
			} else{
				mHandler.sendEmptyMessage(MSG_START_DOWNLOAD_FILE_FAILED);
			}
		}
	}
	
	/**
	 * Holds its own URL and path values, so a later startAudioPlayer that changes the fields does
	 * not change a check that is already running.
	 */
	class IsFileDownLoadThread extends Thread {
		
		String audioURL;
		String filePath;
		String fileName;
		
		public IsFileDownLoadThread(String audioURL, String filePath,String fileName){
			this.audioURL = audioURL;
			this.filePath = filePath;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			// The interrupt flag is checked only after isFinish returns. A superseded check
			// therefore finishes the call but posts nothing.
			boolean isFileExit = FileDownLoader.isFinish(audioURL,filePath,fileName);
			if (isInterrupted()) { // a newer media, stop or pause discarded this check
				return;
			}
			// A file that is not finished locally is downloaded first, otherwise it plays
			// directly. Even with a 1 ms delay the message is queued, so the removeMessages calls
			// in start, stop and pause can still cancel it.
			if (!isFileExit) {
				mHandler.sendEmptyMessageDelayed(MSG_START_DOWNLOAD_FILE, 1);
			} else {
				mHandler.sendEmptyMessageDelayed(MSG_AUDIOPLAYER_START_PLAY, 1);
			}
		}
	}
}
