/*
 * Binds a list of AttenPhotoFile items to grid cells that reuse views through a holder. Each cell
 * shows either the add icon for the placeholder or the thumbnail looked up in the shared
 * path-to-bitmap map. A progress bar or a retry label is laid over the thumbnail according to the
 * item's state.
 */
package cn.mellerex.wepi.mclient.controller.attendance;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mellerex.wepi.R;

import java.util.List;
import java.util.Map;

/**
 * 考勤照片网格的适配器。
 * <p>
 * 缩略图从 mSmallPic 中按照片路径取；状态 -1 的末项显示为拍照按钮，
 * 上传中显示进度，上传失败显示“点击重传”。
 */
public class PhotoAdapter extends BaseAdapter {

	private List<AttenPhotoFile> mDataSource;
	private Context mContext;
	/** 照片路径 → 缩略图 */
	private Map<String, Bitmap> mSmallPic;

	public PhotoAdapter(List<AttenPhotoFile> dataSource, Context context, Map<String, Bitmap> smallPic) {
		this.mDataSource = dataSource;
		this.mContext = context;
		this.mSmallPic = smallPic;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty grid rather than failing.
		return mDataSource == null ? 0 : mDataSource.size();
	}

	@Override
	public AttenPhotoFile getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id because items carry no id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_atten_photo, parent, false);
			holder = new Holder();
			holder.vPhoto = (ImageView) convertView.findViewById(R.id.atten_photo_img);
			holder.vProgress = (ProgressBar) convertView.findViewById(R.id.atten_photo_progress);
			holder.vState = (TextView) convertView.findViewById(R.id.atten_photo_state);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		AttenPhotoFile file = getItem(position);
		// Recycled cells may still show the previous item's overlays, so both are hidden first and
		// re-shown only for states 1 and 2.
		holder.vProgress.setVisibility(View.GONE);
		holder.vState.setVisibility(View.GONE);
		if (file.getState() == -1) {
			// 拍照占位项
			holder.vPhoto.setImageResource(R.drawable.icon_add);
			// The placeholder returns before the thumbnail lookup, so it never reads its path.
			return convertView;
		}

		// A missing path or an absent thumbnail clears the image, so a recycled cell does not keep
		// showing another photo.
		Bitmap thumb = file.getPath() == null ? null : mSmallPic.get(file.getPath());
		if (thumb != null) {
			holder.vPhoto.setImageBitmap(thumb);
		} else {
			holder.vPhoto.setImageDrawable(null);
		}
		// State 0 shows only the thumbnail, with no overlay.
		if (file.getState() == 1) {
			holder.vProgress.setVisibility(View.VISIBLE);
		} else if (file.getState() == 2) {
			holder.vState.setVisibility(View.VISIBLE);
			holder.vState.setText(R.string.atten_upload_retry);
		}
		return convertView;
	}

	private static class Holder {
		ImageView vPhoto;
		ProgressBar vProgress;
		TextView vState;
	}
}
