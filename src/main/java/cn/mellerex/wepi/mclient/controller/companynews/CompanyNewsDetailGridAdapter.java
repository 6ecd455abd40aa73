/*
 * Grid adapter that inflates one image cell per position and hands that position's item, read as
 * an image URL string, to the cell for loading.
 */
package cn.mellerex.wepi.mclient.controller.companynews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;

/**  
 * 说明 适配器
 */
public class CompanyNewsDetailGridAdapter extends BaseListAdapter {
	private final LayoutInflater mFactory;

	public CompanyNewsDetailGridAdapter(Context context) {
		super(context);
		mFactory = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, int position, ViewGroup parent) {
		return mFactory.inflate(R.layout.adapter_companynews_detial, null);
	}

	@Override
	public void bindView(View view, Context context, int position) {
		// Only a CompanyNewsDetialItem root is bound; items must be Strings or the cast fails.
		if (view instanceof CompanyNewsDetialItem) {
			CompanyNewsDetialItem gridItem = (CompanyNewsDetialItem) view;
			String iconUrl = (String) getItem(position);
			gridItem.bind(context, iconUrl,position);
		}
	}
}
