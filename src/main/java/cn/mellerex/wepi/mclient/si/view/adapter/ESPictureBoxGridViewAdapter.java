/*
 * Grid adapter that builds one square tile per ImgInfo in the array, loading its small image
 * through ImageCacheUtil and, when the file type matches one of the listed video extensions,
 * laying a centred play icon over it. A null array gives an empty grid. Every call to getView
 * builds a new tile from scratch.
 */
package cn.mellerex.wepi.mclient.si.view.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.si.protocol.base.ImgInfo;

/**
 * 详情中的图片/视频缩略图，视频叠加播放标记
 */
public class ESPictureBoxGridViewAdapter extends BaseAdapter {

	private Context context;
	private ImgInfo[] imgInfos;

	public ESPictureBoxGridViewAdapter(Context context, ImgInfo[] imgInfos) {
		this.context = context;
		this.imgInfos = imgInfos;
	}

	@Override
	public int getCount() {
		return imgInfos == null ? 0 : imgInfos.length;
	}

	@Override
	public Object getItem(int position) {
		return imgInfos[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The comparison is exact and case-sensitive, so "MP4" or a null type is shown as a plain
	 * picture with no play mark.
	 */
	static boolean isVideo(String type) {
		return "mp4".equals(type) || "3gp".equals(type) || "3pg".equals(type) || "wmv".equals(type) || "mov".equals(type);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getDimension returns pixels as a float, and the cast truncates it; the tile uses this
		// value for both width and height.
		int size = (int) context.getResources().getDimension(R.dimen.si_dip_spacing_13);
		FrameLayout item = new FrameLayout(context);
		item.setLayoutParams(new AbsListView.LayoutParams(size, size));

		ImageView image = new ImageView(context);
		// CENTER_CROP fills the square tile even when the thumbnail is not square, cutting off the
		// overflow.
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		item.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ImgInfo info = imgInfos[position];
		ImageCacheUtil.loadImage(image, android.R.drawable.ic_menu_gallery, info.getSmallImage());

		if (isVideo(info.getFileType())) {
			ImageView mark = new ImageView(context);
			mark.setImageResource(android.R.drawable.ic_media_play);
			// The icon is added after the image, so it draws on top of it. WRAP_CONTENT with
			// CENTER keeps the icon at its own size in the middle of the tile.
			item.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		return item;
	}
}
