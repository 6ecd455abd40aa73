/*
 * Shows company news recommendation rows, capped at mShowDataNum. Each row inflates one layout,
 * and CompanyNewsRecomListItem fills it with its item, position and the two display settings.
 */
package cn.mellerex.wepi.mclient.controller.companynews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.model.vo.CompanyNewsModel;

public class CompanyNewsRecomAdapter extends BaseListAdapter {
	private final LayoutInflater mFactory;
	private boolean mShowClassType;
	private int  mShowDataNum;

	public CompanyNewsRecomAdapter(Context context, boolean showClassType,int showDataNum) {
		super(context);
		this.mShowClassType = showClassType;
		this.mShowDataNum=showDataNum;
		mFactory = LayoutInflater.from(context);
	}
	
	/**
	 * getCount and bindView both read the new cap the next time they run.
	 */
	public void setmShowDataNum(int mShowDataNum) {
		this.mShowDataNum = mShowDataNum;
	}

	@Override
	public int getCount() {
		// The row count is the smaller of the data size and the cap, so 10 items with a cap of 3
		// show 3 rows and a cap of 0 shows none.
		return Math.min(super.getCount(), mShowDataNum);
	}

	@Override
	public View newView(Context context, final int position, ViewGroup parent) {
		// Inflating with a null parent gives the layout's root view, and bindView fills the row
		// only if that root is a CompanyNewsRecomListItem.
		View view = mFactory.inflate(R.layout.adapter_companynews_recom, null);
		return view;

	}

	@Override
	public void bindView(final View view, final Context context,
			final int position) {
		if (position < mShowDataNum) {
			if (view instanceof CompanyNewsRecomListItem) {
				CompanyNewsRecomListItem listItem = (CompanyNewsRecomListItem) view;
				CompanyNewsModel cnModel = (CompanyNewsModel) getItem(position);
				listItem.bind(context, cnModel, position, view,
						mShowClassType, mShowDataNum);
			}
		}
	}
}
