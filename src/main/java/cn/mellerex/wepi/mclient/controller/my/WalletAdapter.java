/*
 * A list adapter that inflates one row layout per item and leaves binding to WalletListItem when
 * the inflated view is of that type. It keeps its own copy of the data list, taken from the base
 * adapter and refilled only while that copy is null or empty.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.controller.common.view.hlv.widget.AbsHListView;
import cn.mellerex.wepi.mclient.model.db.WalletEntity;

import java.util.List;

/**
 * 功能说明： 列表的适配器
 */
public class WalletAdapter extends BaseListAdapter implements AbsHListView.RecyclerListener {
	private static final String TAG = "WalletAdapter";
	private List<WalletEntity> dataSource;
	private final LayoutInflater mFactory;
	
	public WalletAdapter(Context context) {
		super(context);
		mFactory = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, int position, ViewGroup parent) {
		// The row is inflated with no parent, so it gets no layout parameters from the list.
		View view = mFactory.inflate(R.layout.activity_wallet_items, null);
		return view;
	}

	@Override
	public void bindView(View view, Context context, int position) {
		// Any view that is not a WalletListItem is left as inflated, with no data bound to it.
		if (view instanceof WalletListItem) {
			WalletListItem headerView = (WalletListItem) view;
			// When bind returns true, the cached list is refreshed through getNewDataSource.
			boolean ref = headerView.bind(context, this.getDataSource(), position, this.getCount());
			if (ref) {
				dataSource = getNewDataSource();
			}
		}
	}

	public List<WalletEntity> getNewDataSource() {
		// Once the cache holds any items, later changes to the base adapter's list are not picked
		// up here.
		if (null == dataSource || dataSource.size() == 0) {
			dataSource = (List<WalletEntity>) this.getDataSource();
		}
		return dataSource;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
	}
}
