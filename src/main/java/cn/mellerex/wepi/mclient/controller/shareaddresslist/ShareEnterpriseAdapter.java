/*
 * List adapter that shows one company name per row from a list of ShareContactsModel. A null list
 * counts as empty.
 */
package cn.mellerex.wepi.mclient.controller.shareaddresslist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.model.db.ShareContactsModel;

import java.util.List;

/**
 * 企业圈子列表适配器：每行一个共享了通讯录的企业。
 */
public class ShareEnterpriseAdapter extends BaseAdapter {

	private Context mContext;
	private List<ShareContactsModel> mDataSource;

	public ShareEnterpriseAdapter(Context context, List<ShareContactsModel> dataSource) {
		this.mContext = context;
		this.mDataSource = dataSource;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setDataSource(List<ShareContactsModel> dataSource) {
		this.mDataSource = dataSource;
	}

	@Override
	public int getCount() {
		return mDataSource == null ? 0 : mDataSource.size();
	}

	@Override
	public ShareContactsModel getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameTv;
		// On first inflation the name TextView is stored as the row's tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share_enterprise, parent, false);
			nameTv = (TextView) convertView.findViewById(R.id.share_enterprise_name);
			convertView.setTag(nameTv);
		} else {
			nameTv = (TextView) convertView.getTag();
		}
		ShareContactsModel model = getItem(position);
		// A null model or name shows as an empty string, so a recycled row does not keep its old
		// text.
		nameTv.setText(model == null || model.companyName == null ? "" : model.companyName);
		return convertView;
	}
}
