/*
 * Lists EntDepModel departments as rows with a state icon and the department name, adding a
 * selection toggle in selection mode. The toggle's selected state comes from whether the
 * department's org id is in mSelectOrgSet. Its tag carries the row position for the click listener
 * supplied by the caller, which handles any change to that set.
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
import java.util.Set;

public class HeadAdapter extends BaseAdapter {
	private Context mContext;
	private List<EntDepModel> dataSource;
	private Holder mHolder;
	/**
	 * Selection mode starts off; the constructor and setSelectModel overwrite it.
	 */
	private Boolean mIsSelection = false;
	private Set<String> mSelectOrgSet;
	public View.OnClickListener mCheckOnclikListion;
	private int needUserCount;

	public HeadAdapter(Context context, List<EntDepModel> data,
			Set<String> selectDepSet, View.OnClickListener onClickListener,
			boolean isSelection, int userCount) {
		this.mContext = context;
		this.dataSource = data;
		this.mIsSelection = isSelection;
		this.mSelectOrgSet = selectDepSet;
		this.mCheckOnclikListion = onClickListener;
		mIsSelection = isSelection;
		this.needUserCount = userCount;
	}

	public List<EntDepModel> getDataSource() {
		return dataSource;
	}

	public void setSelectModel(Boolean isSelection, int userCount) {
		this.mIsSelection = isSelection;
		this.needUserCount = userCount;
	}

	@Override
	public int getCount() {
		// Reports one fewer row than the list holds, so the last department never gets a row: with
		// three entries only positions 0 and 1 are shown, and a one-entry list shows nothing.
		return (dataSource == null || dataSource.size() <= 0) ? 0 : dataSource
				.size() - 1;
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
		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_contact_dep, null);
			mHolder.vSelectMark = (ImageView) convertView
					.findViewById(R.id.contact_sel_mark);
			mHolder.vOrgState = (ImageView) convertView
					.findViewById(R.id.contact_org_state);
			mHolder.vSlection = (ImageView) convertView
					.findViewById(R.id.contact_select);
			mHolder.vDepName = (TextView) convertView
					.findViewById(R.id.contact_dep_name);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}

		EntDepModel mDepModel = dataSource.get(position);

		// Reset on every bind because views are recycled between rows.
		mHolder.vSelectMark.setVisibility(View.GONE);
		mHolder.vOrgState.setBackgroundDrawable(mContext.getResources()
				.getDrawable(R.drawable.icon_contact_back_default));

		mHolder.vOrgState.setVisibility(View.VISIBLE);
		if (mDepModel.getOrgName() != null)
			mHolder.vDepName.setText(mDepModel.getOrgName());

		if (mIsSelection) {// 选择模式
			// In selection mode mSelectOrgSet must be non-null, as it is read here without a
			// check.
			if (mSelectOrgSet.contains(mDepModel.getOrgId())) {
				mHolder.vSlection.setSelected(true);
			} else {
				mHolder.vSlection.setSelected(false);
			}
			mHolder.vSlection.setVisibility(View.VISIBLE);
			// The position tag lets mCheckOnclikListion find the tapped department, for example
			// through getItem.
			mHolder.vSlection.setTag(position);
			mHolder.vSlection.setOnClickListener(mCheckOnclikListion);
		} else {
			// INVISIBLE rather than GONE keeps the toggle's space, so names stay aligned between
			// the two modes.
			mHolder.vSlection.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	class Holder {
		ImageView vOrgState;
		TextView vDepName;
		ImageView vSlection;
		ImageView vSelectMark;
	}
}
