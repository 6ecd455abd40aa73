/*
 * Renders the new-task list, building each row in getView from a ViewHolder and a list cached from
 * the base adapter's data source. Each row shows an unread dot, title, status icon, end date and
 * sender. Tapping a row opens TaskDetailsActivity; when the row has unread items it also starts a
 * MarkReadAsyncTask, zeroes the count and passes the list back through changeDataSource. A history
 * strip forwards taps to a HistoryOnClickListener, and an entry with id "-1" is shown as that
 * strip alone.
 */
package cn.mellerex.wepi.mclient.controller.newtask;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.controller.newtask.details.TaskDetailsActivity;
import cn.mellerex.wepi.mclient.model.vo.newtask.NewTaskListResponse;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.List;

public class NewTaskListAdapter extends BaseListAdapter {

    private static final String TAG = NewTaskListAdapter.class.getSimpleName(); 
    private final LayoutInflater mFactory;
	/**
	 * This is the list cached by getNewDataSource; the click listeners also index into it by
	 * position when tapped.
	 */
	private List<NewTaskListResponse> dataSource;

    public NewTaskListAdapter(Context ctx) {
        super(ctx);
        mFactory = LayoutInflater.from(ctx);
    }
    
    /**
     * newView and bindView are left empty because getView below inflates and binds rows itself.
     */
    @Override
    public View newView(Context ctx, int pos, ViewGroup p) {
        return null;
    }

    @Override
    public void bindView(View view, Context context, int i) {

    }
    
    /**绘制列表项*/
    @Override
	public View getView(final int position, View convertView,
			ViewGroup parent) 
	
    {
    	// Refreshed before each row so that the cache fills as soon as the base data source has
    	// items.
    	dataSource = getNewDataSource();
    	ViewHolder viewHolder;
		// A recycled row reuses the ViewHolder stored in its tag, so each visibility below is set
		// on every branch rather than only when showing.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_newtask_list_items, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final NewTaskListResponse newTaskBean = dataSource.get(position);
		
		// 未查看数量是否为0 All--tabNum2
		if(StringUtils.getInteger(newTaskBean.unReadCount) == 0){
			viewHolder.iv_point.setVisibility(View.GONE);
		}else{
			// 不等于0时显示
			viewHolder.iv_point.setVisibility(View.VISIBLE);
		}
		
		// 任务标题 All--section0
		viewHolder.tv_title.setText(newTaskBean.title);
		// 完成状态  0接收中 1已完成 2已超时
		if(StringUtils.getInteger(newTaskBean.status) == 0){ // 0 接收中  
			viewHolder.iv_status.setBackgroundResource(R.drawable.icon_task_processing);
			viewHolder.iv_status.setVisibility(View.VISIBLE);
		}else if(StringUtils.getInteger(newTaskBean.status) == 1){ // 1 已完成
			viewHolder.iv_status.setBackgroundResource(R.drawable.icon_task_complete);
			viewHolder.iv_status.setVisibility(View.VISIBLE);
		}else if(StringUtils.getInteger(newTaskBean.status) == 2){ // 2 已超时
			viewHolder.iv_status.setBackgroundResource(R.drawable.icon_task_timeout);
			viewHolder.iv_status.setVisibility(View.VISIBLE);
		}else{
			viewHolder.iv_status.setVisibility(View.GONE);
		} 
		if(newTaskBean.endTime != null){ // 不为空的时候才显示时间
			// 结束时间 All--section3
			viewHolder.tv_end_time.setText(DateUtils.formatMonthDay(newTaskBean.endTime));
		}
		// 来自 id Name  All--section2
		viewHolder.tv_from_username.setText(newTaskBean.fromUserName);
		// The listener is reassigned on every bind because a recycled row may now stand for a
		// different position.
		viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewTaskListResponse newTaskBean = dataSource.get(position);
				Intent mIntent = new Intent(mContext, TaskDetailsActivity.class);
				mIntent.putExtra("NewTaskListResponse", newTaskBean);
				mContext.startActivity(mIntent);
				
				// The async task is not awaited, so the count is zeroed locally at once: the
				// redrawn row hides its dot whether or not the post succeeds, and a later tap on
				// the same row sends nothing more.
				if(StringUtils.getInteger(newTaskBean.unReadCount) > 0){  // 未读消息数大于0的时候才调用标记为已读。
					// 调用接口，标记为已读
					new MarkReadAsyncTask(newTaskBean.id).execute(); 
					
					// 更新数据源中的未读数量
					dataSource.get(position).unReadCount = "0";
					// 修改数据源
					changeDataSource(dataSource);
				}
			}
		});
		viewHolder.ll_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(NewTaskListAdapter.this.historyOnClickListener != null){
					NewTaskListAdapter.this.historyOnClickListener.OnClick(true);
				}
			}
		});
		// 是否显示历史消息
		if(newTaskBean.isShowHistory){
			viewHolder.ll_history.setVisibility(View.VISIBLE);
		}else{
			viewHolder.ll_history.setVisibility(View.GONE);
		}
		// An id of "-1" marks a placeholder entry. Its item row and dot are hidden and only the
		// history strip is shown, overriding the isShowHistory choice above.
		if("-1".equalsIgnoreCase(newTaskBean.id)){
			viewHolder.ll_item.setVisibility(View.GONE);
			viewHolder.iv_point.setVisibility(View.GONE);
			viewHolder.ll_history.setVisibility(View.VISIBLE);
		}else{
			viewHolder.ll_item.setVisibility(View.VISIBLE);
		}
		return convertView;
	} 
	
	private static class ViewHolder {  
		
		ImageView iv_point;
		ImageView iv_status;
		TextView tv_end_time;
		TextView tv_title;
		TextView tv_from_username;
		LinearLayout ll_item;
		LinearLayout ll_history;
		
        public ViewHolder(View view){  
        	iv_point = (ImageView) view.findViewById(R.id.iv_point);
        	iv_status = (ImageView) view.findViewById(R.id.iv_status);
            tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_from_username = (TextView) view.findViewById(R.id.tv_from_username);
            ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            ll_history = (LinearLayout) view.findViewById(R.id.ll_history);
        }  
    }   
	/**
	 * 获取数据源
	 * @return
	 */
	public List<NewTaskListResponse> getNewDataSource()
	{
		// The base source is read only while the cache is null or empty; once the cache holds
		// items, every later call returns the same list without reading getDataSource again.
		if(dataSource ==null || dataSource.size()==0){
			dataSource = (List<NewTaskListResponse>) getDataSource();
		}
		return dataSource;
	}
    
    private HistoryOnClickListener historyOnClickListener;
	public void setHistoryOnClickListener(HistoryOnClickListener historyOnClickListener) {
		this.historyOnClickListener = historyOnClickListener;
	}

	/**
	 * Receives history-strip taps; the adapter always passes true.
	 */
	public interface HistoryOnClickListener {
	
		abstract void OnClick(boolean boo);
	}
    
}
