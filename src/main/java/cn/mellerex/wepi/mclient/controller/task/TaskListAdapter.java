/*
 * Turns TaskModel items into item_task rows. Each row is bound as a TaskListItem with the
 * adapter's current login user id and reference time, so setLoginUserId and setTsNow must be
 * called before rows bind. As a RecyclerListener it unbinds each row that moves to the scrap heap.
 */
package cn.mellerex.wepi.mclient.controller.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.model.db.TaskModel;

/**
 * 任务列表的数据绑定适配器<br>
 *
 */
public class TaskListAdapter extends BaseListAdapter implements AbsListView.RecyclerListener {

	private final LayoutInflater mFactory;
	
	private long tsNow;
	
	private String loginUserId;

	/**
	 * 获取登录用户的userId
	 * @return
	 */
	public String getLoginUserId() {
		return loginUserId;
	}

	/**
	 * 设置登录用户的userId，绑定时传到item
	 * @param userId
	 */
	public void setLoginUserId(String userId) {
		this.loginUserId = userId;
	}

	public TaskListAdapter(Context context) {
		super(context);
		mFactory = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, int postion, ViewGroup parent) {
		// The row is inflated with no parent, so bindView must fill it in before it is shown.
		return mFactory.inflate(R.layout.item_task, null);
	}

	@Override
	public void bindView(View view, Context context, int position) {
		final TaskListItem headerView;

		// Views that are not TaskListItem are left as inflated, with no data bound.
		if (view instanceof TaskListItem) {
			headerView = (TaskListItem) view;
			headerView.setTsNow(tsNow);
			headerView.setLoginUserId(loginUserId);
			headerView.bind(context, (TaskModel) getItem(position), position);
			
			headerView.requestLayout();
			headerView.requestFocus();
		}
	}

	public void onMovedToScrapHeap(View view) {
		// The cast assumes every scrapped view is a row produced by newView.
		TaskListItem headerView = (TaskListItem) view;
		headerView.unbind();
	}

	 public void setTsNow(long tsNow) {
		 this.tsNow = tsNow;
	 }
}
