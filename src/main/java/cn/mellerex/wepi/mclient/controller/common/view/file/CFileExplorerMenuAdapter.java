/*
 * Fills the root list of CFileExplorerMenuActivity from CFileExplorerMenuBean items, showing each
 * root's name and its label. Tapping a row opens CFileExplorerActivity on that root, passing on
 * the size and count limits this adapter was built with. The result is delivered to the menu
 * activity through startActivityForResult.
 */
package cn.mellerex.wepi.mclient.controller.common.view.file;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;

import java.util.List;

public class CFileExplorerMenuAdapter extends BaseAdapter{

	private List<CFileExplorerMenuBean> dataSource;
	private Context context;
	//文件最大fileMaxSize
	private int fileMaxSize;
	//文件最大fileMaxCount
	private int fileMaxCount;
	
	/**
	 * Takes count before size, matching the order in which CFileExplorerMenuActivity passes them.
	 */
	public CFileExplorerMenuAdapter(Context context,int fileMaxCount,int fileMaxSize){
		this.context = context;
		this.fileMaxCount = fileMaxCount;
		this.fileMaxSize = fileMaxSize;
	}
	
	public void setDataSource(List<CFileExplorerMenuBean> list) {
		dataSource = list;
	}

	@Override
	public int getCount() {
		// Before setDataSource is called the list shows no rows.
		return dataSource == null ? 0 : dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSource == null ? null :dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.common_file_menu_adapter, null);
			mHolder.rootNameTv = (TextView) convertView.findViewById(R.id.common_file_root_name);
			mHolder.rootNameInfoTv = (TextView) convertView.findViewById(R.id.common_file_root_name_info);
			mHolder.rootMenuRlyt = (RelativeLayout) convertView.findViewById(R.id.content);
			convertView.setTag(mHolder);
		}else{
			mHolder = (Holder)convertView.getTag();
		}
		
		mHolder.rootNameTv.setText(dataSource.get(position).getMenuName());
		mHolder.rootNameInfoTv.setText(dataSource.get(position).getMenuInfo());
		// The listener is reattached on every bind, so a recycled row always opens the root at its
		// current position.
		mHolder.rootMenuRlyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extras use the same keys that CFileExplorerActivity.initParam and initData
				// read.
				Intent i = new Intent(context, CFileExplorerActivity.class);
				i.putExtra("root", dataSource.get(position).getMenuName());
				i.putExtra("CFILE_MAX_SIZE", fileMaxSize);
				i.putExtra("CFILE_MAX_COUNT", fileMaxCount);
				((CFileExplorerMenuActivity)context).startActivityForResult(i, 1);
			}
		});
		
		return convertView;
	}
	private class Holder {
		private RelativeLayout rootMenuRlyt;
		private TextView rootNameTv;
		private TextView rootNameInfoTv;
	}
}
