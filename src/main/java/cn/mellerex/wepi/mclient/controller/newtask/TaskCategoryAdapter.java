/*
 * Adapter that draws one row per task category, with a fixed icon for catalog ids 1, 2 and 3, a
 * custom icon for any other id, the category name and task count, and a dot when the category has
 * unread tasks. It keeps the list it reads in its own field: newView refreshes that field through
 * getNewDataSource, and bindView reads rows from it by position. getNewDataSource is also what the
 * activity uses to index clicks and to remove deleted entries.
 */
package cn.mellerex.wepi.mclient.controller.newtask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.model.vo.NewTaskCatalogResponse;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.List;

/**
 * 
* @ClassName: TaskCategoryAdapter
* @Description: 任务分类列表数据适配器
 */
public class TaskCategoryAdapter extends BaseListAdapter {
	private static final String TAG = TaskCategoryAdapter.class.getSimpleName();

	private final LayoutInflater mFactory;
	/**
	 * Set from the base adapter's getDataSource only when it is null or empty; otherwise the same
	 * list object is kept and returned.
	 */
	private List<NewTaskCatalogResponse> dataSource;

	public TaskCategoryAdapter(Context context) {
		super(context);
		mFactory = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, int position, ViewGroup parent) {
		View view = mFactory.inflate(R.layout.activity_newtask_category_items, null);
		// 取得当前数据源
		dataSource = getNewDataSource();
		return view;
	}

	@Override
	public void bindView(View view, Context context, int position) {
		final NewTaskCatalogResponse model = dataSource.get(position);
		ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
		ImageView iv_point = (ImageView) view.findViewById(R.id.iv_point);

		// Shows the dot for any unreadCount above zero and hides it, taking no space, at zero or
		// below.
		if (model.unReadCount > 0) {
			iv_point.setVisibility(View.VISIBLE);
		} else {
			iv_point.setVisibility(View.GONE);
		}

		// The id is read as an integer, so "2" gets the work icon and "12" gets the custom icon.
		if (StringUtils.getInteger(model.catalogId) == 1) {
			iv_pic.setBackgroundResource(R.drawable.icon_renwu_mail);
		} else if (StringUtils.getInteger(model.catalogId) == 2) {
			iv_pic.setBackgroundResource(R.drawable.icon_renwu_work);
		} else if (StringUtils.getInteger(model.catalogId) == 3) {
			iv_pic.setBackgroundResource(R.drawable.icon_renwu_life);
		} else {
			iv_pic.setBackgroundResource(R.drawable.icon_renwu_custom);
		}

		tv_title.setText(model.catalogName);
		// count is a String, so it is set as the row's text, not looked up as a resource id.
		tv_number.setText(model.count);
	}

	@SuppressWarnings("unchecked")
	public List<NewTaskCatalogResponse> getNewDataSource() {
		if (dataSource == null || dataSource.size() == 0) {
			dataSource = ((List<NewTaskCatalogResponse>) getDataSource());
		}
		
		return dataSource;
	}
}
