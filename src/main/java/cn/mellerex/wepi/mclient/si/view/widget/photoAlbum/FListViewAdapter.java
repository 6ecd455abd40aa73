/*
 * Lists album folders as rows. Each data item is a map whose key is the folder name and whose
 * value is that folder's beans. getView uses the Holder pattern: it shows the first bean's
 * thumbnail (a generated PNG for a video), the folder name and the bean count. A row tap hands the
 * folder's map and its position to the MultimedMenuOnClick given to the constructor.
 */
package cn.mellerex.wepi.mclient.si.view.widget.photoAlbum;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.si.view.widget.ESMultimediaContentsView;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class  FListViewAdapter extends BaseAdapter {

	private List<Map<String,List<ImageBean>>> mDataSource;
	private Context mContext;
	/**
	 * Holds only the holder of the row currently being bound; each getView call overwrites it.
	 */
	private Holder mHolder = null;
	private MultimedMenuOnClick mOnClick;
	private int widthValue = 114;
	private Animation  animScale;
	public FListViewAdapter(Activity context,MultimedMenuOnClick onclick) {
		this.mContext = context;
		this.mOnClick = onclick;
		// Replaces the default 114 with the dimension resource in pixels; this value is the decode
		// size for folder covers.
		widthValue = (int)mContext.getResources().getDimension(R.dimen.dip_spacing_14);
		animScale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animScale.setDuration(500);
	}

	public void setmDataSource(List<Map<String,List<ImageBean>>> mDataSource) {
		this.mDataSource = mDataSource;
	}

	@Override
	public int getCount() {
		// With no data source set, the list has no rows.
		return mDataSource == null ? 0 : mDataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds a row from its map. Any exception during binding is printed, and the row is returned
	 * as far as it got.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.multimedia_contents_adapter, null);
			mHolder.multimeIv = (ImageView)convertView.findViewById(R.id.menu_image_iv);
			mHolder.nameTv = (TextView)convertView.findViewById(R.id.menu_name_tv);
			mHolder.numberTv = (TextView)convertView.findViewById(R.id.menu_number_tv);
			mHolder.menuListRlyt = (LinearLayout)convertView.findViewById(R.id.menu_list_rlyt);
			mHolder.videoIv = (ImageView)convertView.findViewById(R.id.video_mark);
			// The holder is stored as the view's tag, so a recycled view skips the findViewById
			// calls.
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		Map<String,List<ImageBean>> imageBeanMap = mDataSource.get(position);
		String key = "";
		List<ImageBean> imageList = null;
		// The loop keeps the last key it visits; for a single-entry map, as PathSubDirectory
		// builds them, that is the only folder.
		if (imageBeanMap!=null&&imageBeanMap.size() != 0) {
			Iterator<String> imageBeanMapIterator = imageBeanMap.keySet().iterator();
			while (imageBeanMapIterator.hasNext()) {
				key = imageBeanMapIterator.next();
				imageList = imageBeanMap.get(key);
			}
			try {
				mHolder.videoIv.setVisibility(View.GONE);
				// The first bean is the folder cover; an empty list throws here and is caught
				// below.
				if ((imageList.get(0).getType()).equalsIgnoreCase("video")) {
					String temp = MultimediaContentsTool.subFileName(imageList.get(0).getThumPath());
					if (MultimediaContentsTool.createVideoFile(imageList.get(0).getThumPath(),temp)) {
						imageList.get(0).setThumPath(temp);
						// The row position is the folder index and 0 is the first bean, matching
						// how the cell view calls changMaps with level and position.
						ESMultimediaContentsView.changMaps(position, 0, temp);
					}
					mHolder.videoIv.setVisibility(View.VISIBLE);
					mHolder.videoIv.setAnimation(animScale);
				}
				File  file= new File(imageList.get(0).getThumPath());
				// Decodes the cover at widthValue by widthValue, with the same loading and failure
				// placeholders as the grid cells.
				ImageCacheUtil.loadImage(mHolder.multimeIv, R.drawable.pic_list_default,R.drawable.pic_list_default_no,widthValue,widthValue, file);
				mHolder.nameTv.setText(key);
				mHolder.multimeIv.setAnimation(animScale);
				mHolder.numberTv.setText(String.format(mContext.getString(R.string.multimedia_controls_number), String.valueOf(imageList.size())));
				mHolder.menuListRlyt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the data source at click time, so the listener gets whatever entry
						// is at this position then.
						mOnClick.onclickMultimeMenu(mDataSource.get(position),position);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			} 
		} else {
			// A null or empty map gives no view for this position.
			convertView = null;
		}
		return convertView;
	}
	/**
	 * Child views of one row, cached as the row view's tag.
	 */
	class Holder {
		ImageView multimeIv;
		TextView nameTv;
		TextView numberTv;
		LinearLayout menuListRlyt;
		ImageView videoIv;
	}
	/**
	 * 回调接口 
	 * 点击文件夹的回调 
	 */
	public interface MultimedMenuOnClick {
		void onclickMultimeMenu(Map<String,List<ImageBean>> map,
				int position);
	}
}
