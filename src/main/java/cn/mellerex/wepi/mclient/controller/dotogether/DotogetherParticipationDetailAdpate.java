/*
 * Adapter for the participant rows of the detail screen. Each row shows a name and one status
 * label, and the constructor flag chooses between the join labels (1 and 2) and the read labels
 * (-1 and 0). The activity hands it a list through setDataSource and then calls
 * notifyDataSetChanged.
 */
package cn.mellerex.wepi.mclient.controller.dotogether;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherParticipateModel;

import java.util.List;

public class DotogetherParticipationDetailAdpate extends BaseAdapter{
	//上下文
	private Context mContext;
	
	//数据源
	private List<DoTogetherParticipateModel> dataSource;

	
	//是否显示状态
	private boolean mShowStatus;
	
	public DotogetherParticipationDetailAdpate(Context context,boolean showStatus) {
		mContext=context;
		mShowStatus=showStatus;
	}
	
	/**
	 * A null argument is ignored and the earlier list is kept. The list is stored by reference, so
	 * later changes the caller makes to it show after notifyDataSetChanged.
	 */
	public void setDataSource(
			List<DoTogetherParticipateModel> dataSource) {
		if(dataSource!=null){
			this.dataSource = dataSource;
		}
	}
	
	@Override
	public int getCount() {
		// Until a list is set the adapter reports zero rows, so the ListView draws nothing.
		return dataSource==null?0:dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A fresh row is inflated only when there is no recycled view; its two TextViews are
		// cached in a ViewHolder on the tag, so recycled rows skip findViewById.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_dotogetherparticipation_detail, null);
			
			mHolder = new ViewHolder();
			mHolder.itemNameTv=(TextView) convertView.findViewById(R.id.dotogether_participationname_tv);
			mHolder.itemStatus=(TextView) convertView.findViewById(R.id.dotogether_participationstatu_tv);
			
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		DoTogetherParticipateModel model=dataSource.get(position);
		mHolder.itemNameTv.setText(model.getName());
		// Labels go through Html.fromHtml, so the string resources may carry simple markup. A
		// status outside the pair handled in each branch leaves the label null, which shows as
		// blank text.
		if(mShowStatus){
			Spanned status=null;
			if("1".equals(model.getStatus().trim())){//参与
				status= Html.fromHtml(mContext.getResources().getString(
						 R.string.dotogether_state_join));
			}else if("2".equals(model.getStatus().trim())){//不参与
				status= Html.fromHtml(mContext.getResources().getString(
						 R.string.dotogether_state_notjoin));
				mHolder.itemStatus.setTextColor(mContext.getResources().getColor(cn.mellerex.wepi.mclient.R.color.second_gray));
			}
			mHolder.itemStatus.setText(status);
			mHolder.itemStatus.setVisibility(View.VISIBLE);
		}else{
			// In read mode, unread rows are coloured blue and read rows grey.
			Spanned status=null;
			if("-1".equals(model.getStatus().trim())){//未读
				status= Html.fromHtml(mContext.getResources().getString(
						 R.string.common_unread_mark));
				mHolder.itemStatus.setTextColor(mContext.getResources().getColor(cn.mellerex.wepi.mclient.R.color.second_blue));
			}else if("0".equals(model.getStatus().trim())){//已读
				status=Html.fromHtml(mContext.getResources().getString(
						R.string.common_read_mark));
				mHolder.itemStatus.setTextColor(mContext.getResources().getColor(cn.mellerex.wepi.mclient.R.color.second_gray));
			}
			mHolder.itemStatus.setText(status);
			mHolder.itemStatus.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * 控件辅助
	 * 
	 */
	public class ViewHolder{
		
		//姓名
		private TextView itemNameTv;
		
		//状态标识
		private TextView itemStatus;
		
		
	}

}
