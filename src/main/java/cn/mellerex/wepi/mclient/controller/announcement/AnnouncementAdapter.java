/*
 * Renders announcement rows for the list. Each row view is expected to be an AnnouncementListItem
 * that does its own binding. The adapter supplies each row with the current user id, the stored
 * "reading" announcement id and the shared preferences. It also keeps its own reference to the
 * data list, which it returns through getNewDataSource. Rows are unbound as they move to the
 * recycler's scrap heap.
 */
package cn.mellerex.wepi.mclient.controller.announcement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.model.db.AnnouncementEntity;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;

import java.util.List;

public class AnnouncementAdapter extends BaseListAdapter implements AbsListView.RecyclerListener {

	private final LayoutInflater mFactory;
	private String userId;
	private BaseSharedPreferences sp;
	private List<AnnouncementEntity> dataSource;

	public AnnouncementAdapter(Context context) {
		super(context);
		mFactory = LayoutInflater.from(context);
		sp = BaseSharedPreferences.getInstance(context);
		userId = sp.getString(SPConfig.LOG_USER_ID, "");
	}

	@Override
	public View newView(Context context, int position, ViewGroup parent) {
		// The row is inflated without a parent.
		View view = mFactory.inflate(R.layout.activity_announcementlist_items, null);
		return view;
	}

	@Override
	public void bindView(View view, Context context, int position) {
		// Only AnnouncementListItem rows are bound; any other view is left unchanged.
		if (view instanceof AnnouncementListItem) {
			// When no announcement has been opened by this user yet, the reading id falls back to
			// "0".
			String readingId = sp.getStringByUserId(userId, SPConfig.ANNOUNCEMNET_USER_READING_ID, "0");
			AnnouncementListItem headerView = (AnnouncementListItem) view;
			boolean ref = headerView.bind(context, getDataSource(), position, getCount(), readingId, userId, sp);
			// When the row reports a change, the cached list is refreshed through
			// getNewDataSource. That method only reloads when the cache is null or empty.
			if (ref) {
				dataSource = getNewDataSource();
			}
		}
	}

	/**
	 * 返回处理后重新排列的数据源
	 * 
	 * @return
	 */
	public List<AnnouncementEntity> getNewDataSource() {
		// Loads the base adapter's data lazily. Once non-empty, the same list reference is
		// returned even if the base source later changes.
		if (dataSource == null || dataSource.size() == 0) {
			dataSource = (List<AnnouncementEntity>) getDataSource();
		}
		return dataSource;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		AnnouncementListItem headerView = (AnnouncementListItem) view;
		headerView.unbind();
	}

}
