/*
 * A read-only grid that shows a given array of AudioInfo entries and plays an entry's source when
 * its cell is tapped. One AnimationDrawable, taken from the tapped cell's play icon, animates
 * while playback runs. playingPostion, isPlaying, ad and aPlayer track the single current
 * playback, and stopPlaying resets them on completion, on switching cells and from destroy.
 */
package cn.mellerex.wepi.mclient.si.view.widget.audio;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.si.view.adapter.AudioShowAdapter;
import cn.mellerex.wepi.mclient.utils.DensityUtil;
import cn.mellerex.wepi.si.protocol.base.AudioInfo;

public class ESAudioShowBox extends LinearLayout
{
	private GridView gridView;
	private AudioShowAdapter audioShowAdapter;

	private AudioInfo[] audioList;
	private Context context;

	AnimationDrawable ad;

	//当前正在播放的条目索引
	int playingPostion = -1;
	private final Handler playHandler = new Handler();
	private boolean isPlaying;
	private AudioPlayer aPlayer;

	public ESAudioShowBox(Context context, AudioInfo[] audioList)
	{
		super(context);
		this.context = context;
		this.audioList = audioList;
		this.setBackgroundResource(R.drawable.bg_si_photograph);
		int pading = DensityUtil.px2dip(context, context.getResources().getDimension(R.dimen.si_dip_spacing_4));
		this.setPadding(pading, pading, pading, pading);
		init(context);
	}

	private void init(Context context)
	{
		this.setGravity(Gravity.CENTER);
		gridView = new GridView(context);
		gridView.setNumColumns(3);
		int height = (int) context.getResources().getDimension(R.dimen.si_dip_spacing_13);
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height);
		addView(gridView, params);
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
		audioShowAdapter = new AudioShowAdapter(context, this.audioList);
		gridView.setAdapter(this.audioShowAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Assumes grid position i shows audioList[i].
				ESAudioShowBox.this.playPauseAudio(audioList[position].getSrc(), arg1, position);
			}
		});
	}

	/**
	 * Nothing playing starts the tapped cell; tapping the playing cell stops it; tapping another
	 * cell stops the current one and starts the new one. A failed start resets playingPostion to
	 * -1 so the next tap takes the first branch.
	 */
	private void playPauseAudio(String audioPath, View view, int curPostion) {
//		单击
		if(playingPostion == -1 || isPlaying == false){
			//一上来就播放，没有动画
			//启动动画
			playingPostion = curPostion;
			try {
				startPlaying(view, audioPath);
			} catch (Exception e) {
				playingPostion = -1;
			}

		}else{
//			共用同一个动画，当前位置！=上次动画启动的位置是停止上次的动画，并且启动这次的条目
			stopPlaying();
			if(curPostion != playingPostion){

				playingPostion = curPostion;
				try {
					startPlaying(view, audioPath);
				} catch (Exception e) {
					playingPostion = -1;
				}

			}
		}
	}

	//开始播放音频
	private void startPlaying(View view, String audioPath)  {

		// stopPlaying nulls ad, so each fresh start takes the drawable from the tapped cell's
		// iv_play.
		if (ad == null) {
			ImageView icPlay = (ImageView) view.findViewById(R.id.iv_play);
			ad = (AnimationDrawable) icPlay.getBackground();
		}
		aPlayer = new AudioPlayer(audioPath, pCompleted);
		aPlayer.start();
		isPlaying = true;
		ad.start();

	}

	//播放完成回调
	private final AudioPlayer.playCompleted pCompleted = new AudioPlayer.playCompleted()
	{
		@Override
		public void completed() {

			// Completion stops the animation and clears isPlaying; playingPostion is kept but
			// ignored because isPlaying is false.
			ESAudioShowBox.this.stopPlaying();

		}
	};

	//停止动画播放
	private void stopPlaying()
	{
		// Each step is guarded by isPlaying, so repeated calls after playback has stopped do
		// nothing beyond keeping isPlaying false.
		if(ad!= null && ad.isRunning() && isPlaying){
//			动画还在运行
			ad.stop();
			ad = null;
		}

		if(aPlayer!= null && isPlaying){
//			播放线程还在运行
			aPlayer.stopPlay();
			aPlayer = null;
		}
		isPlaying = false;
	}

	public void destroy()
	{
		stopPlaying();
	}
}
