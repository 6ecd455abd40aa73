/*
 * Shows SiApp items returned by the inherited getItem as home page rows. Each row is inflated from
 * one layout and bound through HomePagerListItem with the shared photo loader. When the list
 * recycles a row, the row is unbound.
 */
package cn.mellerex.wepi.mclient.controller.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.controller.home.AppPhotoLoader;
import cn.mellerex.wepi.mclient.controller.home.HomePagerListItem;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;

/**
 * 
 * 类描述：应用首页
 */
public class HomepageAdapter extends BaseListAdapter implements
		AbsListView.RecyclerListener {
	/**
	 * Built once from the constructor's context and reused for every row.
	 */
	private final LayoutInflater mFactory;
	private AppPhotoLoader mLoader;

	public HomepageAdapter(Context context, AppPhotoLoader mLoader) {
		super(context);
		this.mFactory = LayoutInflater.from(context);
		this.mLoader = mLoader;
	}

	/**
	 * @description: newView
	 * @param context
	 * @param position
	 * @param parent
	 * @return
	 * @see cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter#newView(android.content.Context,
	 *      int, android.view.ViewGroup)
	 */
	@Override
	public View newView(Context context, int position, ViewGroup parent) {
		// The layout is inflated with no parent view, so its root parameters are not applied at
		// this point.
		View view = mFactory.inflate(R.layout.activity_homepagelist, null);
		return view;
	}

	/**
	 * @description: bindView
	 * @param view
	 * @param context
	 * @param position
	 * @see cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter#bindView(android.view.View,
	 *      android.content.Context, int)
	 */
	@Override
	public void bindView(View view, Context context, int position) {

		// Rows that are not HomePagerListItem are left unbound.
		if (view instanceof HomePagerListItem) {
			HomePagerListItem headerView = (HomePagerListItem) view;
			headerView.bind(context, (SiApp) getItem(position), position,
					mLoader);
		}
	}

	/**
	 * @description: onMovedToScrapHeap
	 * @param view
	 * @see android.widget.AbsListView.RecyclerListener#onMovedToScrapHeap(android.view.View)
	 */
	@Override
	public void onMovedToScrapHeap(View view) {
		// Any failure here is caught and ignored, including a view of another type failing the
		// cast, so recycling carries on.
		try {
			HomePagerListItem headerView = (HomePagerListItem) view;
			headerView.unbind();
		} catch (Exception e) {
		}
	}

}
