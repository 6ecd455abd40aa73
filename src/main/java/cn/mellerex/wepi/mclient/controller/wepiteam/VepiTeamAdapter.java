/*
 * Supplies rows for the team message list: newView inflates a row layout, bindView fills it from
 * the WepiTeamModel at that position when the view is a VepiTeamListItem, and onMovedToScrapHeap
 * unbinds rows the list recycles.
 */
package cn.mellerex.wepi.mclient.controller.wepiteam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.model.db.WepiTeamModel;

public class VepiTeamAdapter extends BaseListAdapter implements AbsListView.RecyclerListener {

	private final LayoutInflater mFactory;

	public VepiTeamAdapter(Context context) {
		super(context);
		mFactory = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, int position, ViewGroup parent) {
		// Inflated with a null parent, so the layout params on the row's root element are not
		// applied against the list.
		return mFactory.inflate(R.layout.item_weipi_team, null);
	}

	@Override
	public void bindView(View view, Context context, int position) {
		if (view instanceof VepiTeamListItem) {
			VepiTeamListItem headerView = (VepiTeamListItem) view;
			headerView.bind(context, (WepiTeamModel) getItem(position), position);
		}
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		VepiTeamListItem headerView = (VepiTeamListItem) view;
		headerView.unbind();
	}
}
