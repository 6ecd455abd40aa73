/*
 * Keeps one inflated item view per audio, in order, each tagged with its AudioUploadInfo. It
 * appends one extra record-button cell while the item count is below maxSize. getView returns the
 * stored views themselves, so any state set on an item view stays with it across scrolling. The
 * limit defaults to Integer.MAX_VALUE until setPhotoSize is called.
 */
package cn.mellerex.wepi.mclient.si.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.si.view.widget.audio.AudioUploadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音控件的音频网格，最后一格为录音按钮（未达上限时）。
 * 新加的音频项处于上传中：显示 ll_anim_loading，隐藏 ic_play 和 try_loading
 */
public class AudioGridViewAdpter extends BaseAdapter {

	private Context context;
	private int maxSize = Integer.MAX_VALUE;
	private List<FrameLayout> items = new ArrayList<FrameLayout>();

	public AudioGridViewAdpter(Context context) {
		this.context = context;
	}

	public void setPhotoSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public void addAudio(AudioUploadInfo audioInfo) {
		FrameLayout item = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.si_audio_grid_item, null);
		// The tag lets callers recover the AudioUploadInfo from the view.
		item.setTag(audioInfo);
		items.add(item);
		notifyDataSetChanged();
	}

	public void removeAudio(View view) {
		// Removal is by view identity; a view not in the list changes nothing and triggers no
		// refresh.
		if (items.remove(view)) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// With maxSize 3, two audios give 3 cells, the last being the record button; three audios
		// give 3 cells with no button.
		return items.size() < maxSize ? items.size() + 1 : items.size();
	}

	/**
	 * 音频项；录音按钮位置返回 null
	 */
	@Override
	public FrameLayout getItem(int position) {
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < items.size()) {
			// convertView is ignored; each audio position always maps to the same stored view.
			return items.get(position);
		}
		ImageView add = new ImageView(context);
		add.setImageResource(android.R.drawable.ic_btn_speak_now);
		add.setScaleType(ImageView.ScaleType.CENTER);
		return add;
	}
}
