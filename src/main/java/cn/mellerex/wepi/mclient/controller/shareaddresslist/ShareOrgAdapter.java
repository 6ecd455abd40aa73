/*
 * Adapts a list of organisation models in which the first element is special. When that element is
 * non-null it is shown as a back-to-parent row; when it is null it is skipped, and every row maps
 * to the next index. getCount, getItem and getView all apply this one-element offset.
 * selectOrgPosition marks one data index as selected and is reset whenever the data source is
 * replaced.
 */
package cn.mellerex.wepi.mclient.controller.shareaddresslist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.model.db.ShareContactsOrgModel;

import java.util.List;

/**
 * 组织列表适配器，展示 ShareContactsOrgModel 数据
 */
public class ShareOrgAdapter extends BaseAdapter {
	private Context mContext;// 上下文环境
	private List<ShareContactsOrgModel> mDataSource;// 列表数据源
	private Holder mHolder;// 视图持有对象
	/**
	 * A data-source index, not a row position; -1 means no row is selected. Example: with a null
	 * first element, row 0 shows index 1, so setSelectOrg(1) marks it.
	 */
	private int selectOrgPosition = -1;

	public List<ShareContactsOrgModel> getDataSource() {
		return mDataSource;
	}

	public void setDataSource(List<ShareContactsOrgModel> dataSource) {
		// Cleared because an index chosen in the old list would mark an unrelated row in the new
		// one.
		selectOrgPosition = -1;
		mDataSource = dataSource;
	}

	public void setSelectOrg(int position) {
		selectOrgPosition = position;
	}

	public ShareOrgAdapter(Context context, List<ShareContactsOrgModel> dataSource) {
		mContext = context;
		mDataSource = dataSource;
	}

	public int getCount() {
		// Example: [null, a, b] gives 2 rows and [parent, a, b] gives 3. A null or empty list
		// gives 0.
		return ((mDataSource != null) && (mDataSource.size() > 0)) ? (mDataSource.get(0) == null ? mDataSource.size() - 1
				: mDataSource.size())
				: 0;
	}

	public ShareContactsOrgModel getItem(int position) {
		// Example: with [null, a, b], position 0 returns a; with [parent, a, b], position 0
		// returns parent.
		return mDataSource.get(mDataSource.get(0) == null ? position + 1 : position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new Holder is made only for fresh views; recycled views bring theirs back through
			// the tag.
			mHolder = new Holder();
			// 通过布局服务，使用从xml文件中定义好的Item的View显示
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_dep, null);
			mHolder.vOrgState = (ImageView) convertView.findViewById(R.id.contact_org_state);// 组状态图标
			mHolder.vDepName = (TextView) convertView.findViewById(R.id.contact_dep_name);// 团队名称
			mHolder.vSelectMark = (ImageView) convertView.findViewById(R.id.contact_sel_mark);// 选中标记
			mHolder.vDepNumber = (TextView) convertView.findViewById(R.id.contact_dep_number);// 部门人数
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}

		ShareContactsOrgModel scoModel = mDataSource.get(position);

		// Row 0 with a non-null first element is the back row: no selection mark, the back icon,
		// and green text.
		if (position == 0 && scoModel != null) {
			// 第一行显示返回上级的组数据
			mHolder.vSelectMark.setVisibility(View.GONE);
			mHolder.vOrgState.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_contact_back_pressed));
			mHolder.vOrgState.setVisibility(View.VISIBLE);
			mHolder.vDepName.setTextColor(mContext.getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_green_byte));

			if (scoModel.orgName != null) {
				mHolder.vDepName.setText(scoModel.orgName);
			}
			mHolder.vDepNumber.setText(String.format(mContext.getResources().getString(R.string.common_bracket_info_string), scoModel.userCount));
		} else {
			// With a null first element, position shifts by one, so row 0 shows index 1. Example:
			// row 2 shows index 3. The shifted value is also what is compared with
			// selectOrgPosition below.
			if (mDataSource.get(0) == null) {
				position = position + 1;
				scoModel = mDataSource.get(position);
			}
			mHolder.vDepNumber.setText(String.format(mContext.getResources().getString(R.string.common_bracket_info_string), scoModel.userCount));
			if (selectOrgPosition == position) {
				mHolder.vSelectMark.setVisibility(View.VISIBLE);
				mHolder.vOrgState.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_contact_more_pressed));
				mHolder.vDepName.setTextColor(mContext.getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_green_byte));
			} else {
				mHolder.vSelectMark.setVisibility(View.GONE);
				mHolder.vOrgState.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_contact_more_default));
				mHolder.vDepName.setTextColor(mContext.getResources().getColor(cn.mellerex.wepi.mclient.R.color.primary_black));
			}

			if (scoModel.orgName != null) {
				mHolder.vDepName.setText(scoModel.orgName);
			}
			// 设置组是否显示图标
			if ((scoModel.childOrgCount != null) && (Integer.parseInt(scoModel.childOrgCount) > 0)) {// 如果有子团队显示图标，反之不显示
				mHolder.vOrgState.setVisibility(View.VISIBLE);
			} else {
				mHolder.vOrgState.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	class Holder {
		ImageView vOrgState;// 组图标
		TextView vDepName;// 组名称
		ImageView vSelectMark;// 组标示
		TextView vDepNumber;// 部门人数
		ImageView vSlection;
	}
}
