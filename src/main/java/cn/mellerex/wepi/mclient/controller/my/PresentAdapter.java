/*
 * Shows PresentEntity records as present rows. newView inflates the row layout. bindView passes
 * the base data source, position, count, and the shared image loader and display config to
 * PresentListItem.bind. Each time bind returns true, the adapter refreshes its cached reference to
 * the data source, and it unbinds rows moved to the scrap heap.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.controller.common.view.hlv.widget.AbsHListView;
import cn.mellerex.wepi.mclient.model.db.PresentEntity;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class PresentAdapter extends BaseListAdapter implements AbsHListView.RecyclerListener {

	private final LayoutInflater mFactory;
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;
	/**
	 * A cached reference to the base adapter's data. It is replaced only when it is null or empty.
	 */
	private List<PresentEntity> dataSource;


	public PresentAdapter(Context context, BitmapUtils mBitmapUtils, BitmapDisplayConfig mDisplayConfig) {
		super(context);
		mFactory = LayoutInflater.from(context);
		this.mBitmapUtils = mBitmapUtils;
		this.mDisplayConfig = mDisplayConfig;
	}

	@Override
	public View newView(Context context, int position, ViewGroup parent) {
		View view = mFactory.inflate(R.layout.activity_present_items, null);
		return view;
	}

	@Override
	public void bindView(View view, Context context, int position) {
		if (view instanceof PresentListItem) {
			PresentListItem headerView = (PresentListItem) view;
			// In its shown code, bind always returns true, so every bound row calls
			// getNewDataSource.
			boolean ref = headerView.bind(context, getDataSource(), position, getCount(), mBitmapUtils, mDisplayConfig);
			if (ref)
				dataSource = getNewDataSource();
		}
	}

	public List<PresentEntity> getNewDataSource() {
		// For example, the first call with dataSource null takes getDataSource(); later calls
		// return the cached list while it is non-empty.
		if (dataSource == null || dataSource.size() == 0) {
			dataSource = (List<PresentEntity>) getDataSource();
		}
		return dataSource;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		// The cast is unchecked, so every scrapped view is expected to be a PresentListItem.
		PresentListItem headerView = (PresentListItem) view;
		headerView.unbind();
	}
}
