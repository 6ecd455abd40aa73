/*
 * Read-only adapter over an AudioInfo array: it reuses convertView, sets only the duration text,
 * and shows no rows for a null array.
 */
package cn.mellerex.wepi.mclient.si.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.si.protocol.base.AudioInfo;

/**
 * 详情中的只读音频列表，每项为播放图标（iv_play，背景为播放动画）和时长
 */
public class AudioShowAdapter extends BaseAdapter {

	private Context context;
	private AudioInfo[] audioList;

	public AudioShowAdapter(Context context, AudioInfo[] audioList) {
		this.context = context;
		this.audioList = audioList;
	}

	@Override
	public int getCount() {
		return audioList == null ? 0 : audioList.length;
	}

	@Override
	public Object getItem(int position) {
		// There is no null check; getCount returning 0 for a null array keeps this from being
		// reached.
		return audioList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.si_audio_show_item, parent, false);
		// A length of "12" displays as 12"; a null or empty length displays as blank.
		String length = audioList[position].getLength();
		((TextView) view.findViewById(R.id.tv_si_audio_length))
				.setText(length == null || "".equals(length) ? "" : length + "\"");
		return view;
	}
}
