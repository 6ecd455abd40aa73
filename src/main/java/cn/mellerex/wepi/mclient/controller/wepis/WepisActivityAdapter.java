/*
 * List adapter for activity rows: newView inflates a row layout and bindView fills its title,
 * stores the item url as the view tag, and loads the picture through ImageCacheUtil. Items always
 * come from the base adapter's current data source, so replacing that list is enough to show new
 * rows.
 */
package cn.mellerex.wepi.mclient.controller.wepis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.controller.common.view.hlv.widget.AbsHListView;
import cn.mellerex.wepi.mclient.model.vo.WepiShowActivityItem;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;

import java.util.List;

class WepisActivityAdapter extends BaseListAdapter implements AbsHListView.RecyclerListener {
	private final LayoutInflater mFactory;
	public WepisActivityAdapter(Context context) {
		super(context);
		mFactory= LayoutInflater.from(context);
	}
	private List<WepiShowActivityItem> dataSource;

	@Override
	public View newView(final Context context, int position,
			ViewGroup viewGroup) {
		// Inflated with a null parent, so the root layout parameters in the row XML are not
		// applied against the list.
		View view = mFactory.inflate(R.layout.activity_wepi_show_listview_items, null);
		// Takes the current list from the base adapter.
		dataSource=getNewDataSource();
		
		return view;
	}


	
	@Override
	public void bindView(final View view, Context context, int position) {
		// position must lie within the current list; the row shows that item's title and keeps its
		// url as tag.
		final WepiShowActivityItem activityItem = getNewDataSource().get(position);
		
		ImageView ivPic = (ImageView) view.findViewById(R.id.iv_pic);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);

		tvTitle.setText(activityItem.title);
		view.setTag(activityItem.url);
		
		ImageCacheUtil.loadImage(ivPic, R.drawable.banner_xp_default_1, R.drawable.banner_xp_default_1, activityItem.pic);
	}

	
	public List<WepiShowActivityItem> getNewDataSource() {
		// The list is always refreshed from the base adapter, so a new list is picked up.
		dataSource = (List<WepiShowActivityItem>) getDataSource();
		return dataSource;
	}



	@Override
	public void onMovedToScrapHeap(View view) {
	}
}
