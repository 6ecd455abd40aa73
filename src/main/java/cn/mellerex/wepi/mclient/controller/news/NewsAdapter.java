/*
 * Fills news list rows with NewsListItem views and passes each row its item plus the type, user id
 * and model name given at construction. Each row is unbound when the list moves it to its scrap
 * heap for reuse.
 */
package cn.mellerex.wepi.mclient.controller.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;

/**
 * 新闻列表适配器
 *
 */
public class NewsAdapter extends BaseListAdapter implements  AbsListView.RecyclerListener{

	private final LayoutInflater mFactory;


	String type;
	String userId;
	private String modelName;

	public NewsAdapter(Context context, String type, String userId,String modelName) {
		super(context);
		mFactory = LayoutInflater.from(context);
		this.type = type;
		this.userId = userId;
		this.modelName = modelName;
	}

	@Override
	public View newView(Context context, int position, ViewGroup parent) {
		// Binding works only when the root of this layout is a NewsListItem; for any other view,
		// bindView leaves the row unchanged.
		View view = mFactory.inflate(R.layout.news_list_item_icon_text, null);
		return view;
	}

	@Override
	public void bindView(View view, Context context, int position) {
		if (view instanceof NewsListItem) {
			NewsListItem headerView = (NewsListItem) view;
			headerView.bind(context,getItem(position), position,type,userId,modelName);
		}
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		// Casts without a type check, so every view passed here must be a NewsListItem.
		NewsListItem headerView = (NewsListItem) view;
		headerView.unbind();
	}

}
