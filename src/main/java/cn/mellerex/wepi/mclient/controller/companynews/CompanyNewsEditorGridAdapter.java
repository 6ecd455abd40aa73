/*
 * Feeds the editor's picture grid. Each cell is inflated from adapter_companynews_editor, and when
 * its root is a CompanyNewsEditorItem it is bound to the FImage at that position together with the
 * shared delete listener. The list itself comes from BaseListAdapter, filled through
 * changeDataSource.
 */
package cn.mellerex.wepi.mclient.controller.companynews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.controller.companynews.CompanyNewsEditorItem.DeleImageNoticeListener;

/**
 * @Description: 企业资讯编辑图片GridView显示Adapter
 */
public class CompanyNewsEditorGridAdapter extends BaseListAdapter {
	private final LayoutInflater mFactory;
	/**
	 * Handed to every cell, so delete taps from any position reach the same handler in the
	 * activity.
	 */
	private DeleImageNoticeListener listener;

	public CompanyNewsEditorGridAdapter(Context context,
			DeleImageNoticeListener listener) {
		super(context);
		this.mFactory = LayoutInflater.from(context);
		this.listener = listener;
	}

	@Override
	public View newView(Context context, int position, ViewGroup parent) {
		return mFactory.inflate(R.layout.adapter_companynews_editor, null);
	}

	@Override
	public void bindView(View view, Context context, int position) {
		if (view instanceof CompanyNewsEditorItem) {
			CompanyNewsEditorItem gridItem = (CompanyNewsEditorItem) view;
			gridItem.bind(context, position, (FImage) getItem(position),
					listener);
		}

	}

}
