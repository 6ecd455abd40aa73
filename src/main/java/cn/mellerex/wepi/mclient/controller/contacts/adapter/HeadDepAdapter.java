/*
 * Lists EntDepModel departments by name, one row for each list entry. setDataSource swaps the
 * list, and the rows show it once the caller notifies the adapter of the change.
 */
package cn.mellerex.wepi.mclient.controller.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.model.db.EntDepModel;

import java.util.List;

public class HeadDepAdapter extends BaseAdapter{
	private Context mContext;
	private List<EntDepModel> dataSource;
	private Holder mHolder;
	public HeadDepAdapter(List<EntDepModel> data,Context context){
		this.mContext = context;
		this.dataSource = data;
	}
	
	public List<EntDepModel> getDataSource() {
		return dataSource;
	}
	
	public void setDataSource(List<EntDepModel> dataSource) {
		this.dataSource = dataSource;
	}
		
	@Override
	public int getCount() {
		 // A null list counts as empty and gives zero rows.
		 return (dataSource == null || dataSource.size() <= 0 ) ? 0 : dataSource.size();
	}

	@Override
	public EntDepModel getItem(int position) {
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated views are reused through the Holder tag, so findViewById runs once per view.
		if(convertView == null){
			mHolder = new Holder(); 
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_head_dep, null);
			mHolder.vBackIcon = (ImageView)convertView.findViewById(R.id.contact_head_org_state);
			mHolder.vDepName = (TextView)convertView.findViewById(R.id.contact_head_dep_name);
			
			convertView.setTag(mHolder);
		}else {
			mHolder = (Holder)convertView.getTag();
		}
		EntDepModel mDepModel = dataSource.get(position);
		// A null entry or a null name leaves the text unchanged, which on a recycled view is the
		// earlier row's name.
		if(mDepModel!=null&&mDepModel.getOrgName()!=null)
			mHolder.vDepName.setText(mDepModel.getOrgName());
		return convertView;
	}

	class Holder{
		ImageView vBackIcon;
		TextView vDepName;
	}
}
