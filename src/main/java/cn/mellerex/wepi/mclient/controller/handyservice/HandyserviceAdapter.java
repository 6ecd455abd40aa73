/*
 * Adapter that turns each String of the data source into a row view. newView inflates the
 * activity_handyservice layout, and bindView passes the String and position to it when its root is
 * a HandyserviceListItem. As a RecyclerListener, it calls unbind on views the list moves to its
 * scrap heap.
 */
package cn.mellerex.wepi.mclient.controller.handyservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;

public class HandyserviceAdapter extends BaseListAdapter implements AbsListView.RecyclerListener
{

	private final LayoutInflater mFactory;

	public HandyserviceAdapter(Context context)
	{
		super(context);
		mFactory = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, int position, ViewGroup parent)
	{

		// A null parent means the layout root's own layout params are not resolved against the
		// ListView.
		View view = mFactory.inflate(R.layout.activity_handyservice, null);

		return view;
	}

	@Override
	public void bindView(View view, Context context, int position)
	{

		// A root of any other type is left unbound and shows the layout's defaults.
		if (view instanceof HandyserviceListItem)
		{
			HandyserviceListItem headerView = (HandyserviceListItem) view;
			headerView.bind(context, (String) getItem(position), position);
		}
	}

	@Override
    public void onMovedToScrapHeap(View view) {
		HandyserviceListItem headerView = (HandyserviceListItem) view;
        headerView.unbind();
    }
	
}
