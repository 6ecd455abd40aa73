/*
 * Menu adapter over SubmitInfo buttons. It reuses or creates white, centred TextViews and labels
 * each one through getLabel.
 */
package cn.mellerex.wepi.mclient.si.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.wepi.si.parser.info.SubmitInfo;

import java.util.List;

/**
 * SI 表头多按钮菜单：显示 content，没有 content 时按 type 显示默认文字
 */
public class HeadMenuAdpter extends BaseAdapter {

	private Context context;
	private List<SubmitInfo> list;

	public HeadMenuAdpter(Context context, List<SubmitInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no null check; getCount returning 0 for a null list keeps this from being
		// reached.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		// Styling is applied only when a view is created; a reused TextView keeps it, so only the
		// text changes.
		if (convertView instanceof TextView) {
			tv = (TextView) convertView;
		} else {
			tv = new TextView(context);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					context.getResources().getDisplayMetrics());
			tv.setPadding(padding, padding, padding, padding);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		tv.setText(getLabel(list.get(position)));
		return tv;
	}

	private String getLabel(SubmitInfo info) {
		String content = info.getContent();
		// Content that is only whitespace counts as missing, but non-blank content is returned as
		// is, without trimming.
		if (content != null && !"".equals(content.trim())) {
			return content;
		}
		// Blank content falls back to a fixed label per known type: content "  " with type
		// "search" yields the search label. An unknown type is shown as its raw string, and a null
		// type as an empty label.
		String type = info.getType();
		if ("submit".equals(type)) {
			return "提交";
		} else if ("search".equals(type)) {
			return "查询";
		} else if ("delete".equals(type)) {
			return "删除";
		} else if ("gear".equals(type)) {
			return "定位";
		} else if ("edit".equals(type)) {
			return "编辑";
		}
		return type == null ? "" : type;
	}
}
