/*
 * Builds each thumbnail cell in code as a FrameLayout stack, and keeps the cells in the adapter,
 * returning them directly from getView. The stack, from bottom to top, is the image, an optional
 * play mark for video, a dark upload overlay and a hidden delete button. The fixed child IDs let
 * callers find these children with findViewById to update the upload state. An add-button cell
 * follows the thumbnails while their count is below maxSize.
 */
package cn.mellerex.wepi.mclient.si.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍照/录像控件的缩略图网格，最后一格为添加按钮（未达上限时）。
 * 每项子控件ID：2001 缩略图（tag 为文件路径），2002 上传状态层，2003 删除按钮（上传结束后才显示）
 */
public class GridViewAdapter extends BaseAdapter {

	private static final int ID_IMAGE = 2001;
	private static final int ID_UPLOAD = 2002;
	private static final int ID_DELETE = 2003;

	private Context context;
	private int maxSize = Integer.MAX_VALUE;
	private List<View> items = new ArrayList<View>();

	public GridViewAdapter(Context context) {
		this.context = context;
	}

	public void setPhotoSize(int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * 添加一个缩略图，新项处于上传中
	 */
	public void addBitmap(Bitmap bitmap, String path, boolean isVideo) {
		FrameLayout item = new FrameLayout(context);
		// The cell takes the bitmap's pixel size, and a null bitmap throws here.
		item.setLayoutParams(new AbsListView.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));

		ImageView image = new ImageView(context);
		image.setId(ID_IMAGE);
		image.setImageBitmap(bitmap);
		// The path is stored on the image child, so it can be read back with
		// findViewById(ID_IMAGE).getTag().
		image.setTag(path);
		item.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		if (isVideo) {
			ImageView mark = new ImageView(context);
			mark.setImageResource(android.R.drawable.ic_media_play);
			item.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}

		View upload = new View(context);
		upload.setId(ID_UPLOAD);
		// Semi-transparent black drawn over the thumbnail; because views added later draw on top,
		// it covers the image and play mark.
		upload.setBackgroundColor(0x66000000);
		item.addView(upload, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		ImageView delete = new ImageView(context);
		delete.setId(ID_DELETE);
		delete.setImageResource(android.R.drawable.ic_delete);
		// Starts GONE; it is found by ID_DELETE and shown from outside this class.
		delete.setVisibility(View.GONE);
		item.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

		items.add(item);
		notifyDataSetChanged();
	}

	public void removeBitmap(int index) {
		// An out-of-range index is ignored without a refresh.
		if (index >= 0 && index < items.size()) {
			items.remove(index);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Same rule as the audio grid: one extra cell only while under maxSize.
		return items.size() < maxSize ? items.size() + 1 : items.size();
	}

	/**
	 * 缩略图项；添加按钮位置返回 null
	 */
	@Override
	public View getItem(int position) {
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < items.size()) {
			return items.get(position);
		}
		ImageView add = new ImageView(context);
		add.setImageResource(android.R.drawable.ic_input_add);
		add.setScaleType(ImageView.ScaleType.CENTER);
		return add;
	}
}
