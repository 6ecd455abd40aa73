/*
 * Feeds SiApp items from the inherited list into a three-column grid whose items can be dragged to
 * new places. Each cell is inflated from one layout and bound through DynamicGridListItem with the
 * shared photo loader. Views sent to the scrap heap are unbound. reorderItems moves an item inside
 * the data list in place and then refreshes the grid.
 */
package cn.mellerex.wepi.mclient.controller.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.home.AppPhotoLoader;
import cn.mellerex.wepi.mclient.controller.home.DynamicGridListItem;
import cn.mellerex.wepi.mclient.controller.home.view.DynamicGridAdapterInterface;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;

import java.util.List;

/**
 * 类描述：DynamicGridAdapter，可拖动排序的应用栅格适配器
 */
public class DynamicGridAdapter extends BaseMapAdapter implements
		AbsListView.RecyclerListener, DynamicGridAdapterInterface {
	// 布局加载器
	private final LayoutInflater mFactory;
	// 应用列表图片加载器
	private AppPhotoLoader mLoader;

	public DynamicGridAdapter(Context context, AppPhotoLoader mLoader) {
		super(context);
		mFactory = LayoutInflater.from(context);
		this.mLoader = mLoader;

	}

	/**
	 * @description: newView
	 * @param context
	 * @param position
	 * @param parent
	 * @return
	 * @see BaseMapAdapter#newView(Context, int, ViewGroup)
	 */
	@Override
	public View newView(Context context, int position, ViewGroup parent) {
		// The view is inflated with no parent, so the layout's root parameters are not applied
		// here. The grid adds the returned view itself.
		View view = mFactory
				.inflate(R.layout.activity_dynamic_crid_list, null);
		return view;
	}

	/**
	 * @description: bindView
	 * @param view
	 * @param context
	 * @param position
	 * @see BaseMapAdapter#bindView(View, Context, int)
	 */
	@Override
	public void bindView(View view, Context context, int position) {
		// Only DynamicGridListItem views are bound; any other view is returned unchanged.
		if (view instanceof DynamicGridListItem) {
			DynamicGridListItem headerView = (DynamicGridListItem) view;
			headerView.bind(context, (SiApp) getItem(position), position,
					mLoader);
		}

	}

	/**
	 * @description: onMovedToScrapHeap
	 * @param view
	 * @see android.widget.AbsListView.RecyclerListener#onMovedToScrapHeap(View)
	 */
	@Override
	public void onMovedToScrapHeap(View view) {
		DynamicGridListItem headerView = (DynamicGridListItem) view;
		headerView.unbind();

	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void reorderItems(int originalPosition, int newPosition) {
		// A target at or past the item count is ignored and leaves the list unchanged.
		if (newPosition < getCount()) {
			// Removing first and then inserting shifts the later items. For [A, B, C, D], moving 0
			// to 2 gives [B, C, D] and then [B, C, A, D].
			Object obj = getDataSource().remove(originalPosition);
			List list = getDataSource();
			list.add(newPosition, obj);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getColumnCount() {
		return 3;
	}
}
