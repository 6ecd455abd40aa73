/*
 * Binds SearchEntResult entries to enterprise search result rows, reusing each inflated row
 * through a Holder stored as its tag. Each row shows a 1-based index and the organization name,
 * which goes into one of two text views depending on whether the entry's status is 3. Every row's
 * join button carries its position as its tag and shares the one listener given at construction,
 * so that listener reads the tag to know which entry was clicked.
 */
package cn.mellerex.wepi.mclient.controller.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.model.vo.SearchEntResult;

import java.util.List;

/** 
 * Description: 添加企业列表adapter
 */
public class AddEntAdatper extends BaseAdapter {
	
	/**
	 * Holder of the row currently being bound. It is overwritten on each getView call, so it is
	 * only meaningful inside that call.
	 */
	private Holder mHolder;
	
	/** 上下文引用 */
	private Context mContext;

	/** 数据Model */
	private List<SearchEntResult> dataSource;
	
	/** 加入按钮点击回调 */
	private View.OnClickListener addOnclickListener;

	public AddEntAdatper(Context context, List<SearchEntResult> data,
			View.OnClickListener addOnclickListener) {
		this.mContext = context;
		this.dataSource = data;
		this.addOnclickListener = addOnclickListener;
	}
	
	/** 
	 * 返回DataSource 
	 * @return List<SearchEntResult>
	 */
	public List<SearchEntResult> getDataSource() {
		return dataSource;
	}
	
	/** 
	 * 设置数据源
	 * @param dataSource 
	 */
	public void SetDataSource(List<SearchEntResult> dataSource) {
		// Only swaps the list reference; the caller must still call notifyDataSetChanged for the
		// list to redraw.
		this.dataSource = dataSource;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never reached without data.
		return dataSource != null ? dataSource.size() : 0;
	}

	@Override
	public SearchEntResult getItem(int position) {
		return dataSource != null ? dataSource.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_seach_enterprise_result, null);
			mHolder.enterpriseName = (TextView)convertView.findViewById(R.id.name_tv);
			mHolder.enterpriseNameV = (TextView)convertView.findViewById(R.id.name_tv_v);
			mHolder.add_btn = (Button)convertView.findViewById(R.id.add_btn);
			mHolder.num = (TextView) convertView.findViewById(R.id.num_tv);
            convertView.setTag(mHolder);
		}else{
			mHolder = (Holder)convertView.getTag();
		}
	    // Numbering is shown from 1, e.g. position 0 displays "1.".
	    mHolder.num.setText((position+1) + ".");
		// Status 3 shows the name in the alternate view and hides the plain one, and any other
		// status does the reverse, so a recycled row never shows both views.
		if(dataSource.get(position).getStatus() == 3){
			mHolder.enterpriseNameV.setText(dataSource.get(position).getOrgName());
			mHolder.enterpriseNameV.setVisibility(View.VISIBLE);
			mHolder.enterpriseName.setVisibility(View.GONE);
		}else{
			mHolder.enterpriseName.setText(dataSource.get(position).getOrgName());
			mHolder.enterpriseNameV.setVisibility(View.GONE);
			mHolder.enterpriseName.setVisibility(View.VISIBLE);
		}
		// The position is boxed as an Integer tag, and the shared listener reads it back to find
		// the clicked entry.
		mHolder.add_btn.setTag(position);
		mHolder.add_btn.setOnClickListener(addOnclickListener);
		return convertView;
	}
	
	private class Holder{
		
        /** 企业名称 */
		TextView enterpriseName;
        
        /** 状态为3时显示的企业名称 */
        TextView enterpriseNameV;
        
        /**加入按钮*/
        Button add_btn;
        
        TextView num;
	}
}
