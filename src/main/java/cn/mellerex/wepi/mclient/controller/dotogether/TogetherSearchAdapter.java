/*
 * Supplies the rows of the search result list. newView inflates item_together_search, bindView
 * hands the record at a position to the row view, and rows are unbound as they move to the scrap
 * heap.
 */
package cn.mellerex.wepi.mclient.controller.dotogether;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherResultModel;

public class TogetherSearchAdapter extends BaseListAdapter  implements AbsListView.RecyclerListener {
	private final LayoutInflater mFactory;

	public TogetherSearchAdapter(Context context) {
		super(context);
		mFactory = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, int position, ViewGroup parent) {
		View view = mFactory.inflate(R.layout.item_together_search,null);
		return view;
	}

	@Override
	public void bindView(View view, Context context, int position) {
		// Rows of any other view class are left unbound.
		if(view instanceof TogetherSearchListItem){
			TogetherSearchListItem headerView = (TogetherSearchListItem) view;
			headerView.bind(context,(DoTogetherResultModel) getItem(position),position);
		}
	}
	
	@Override
	public void onMovedToScrapHeap(View view) {
		// The cast assumes every recycled row in this list is a TogetherSearchListItem.
		TogetherSearchListItem headerView = (TogetherSearchListItem) view;
		headerView.unbind();
	}
}
