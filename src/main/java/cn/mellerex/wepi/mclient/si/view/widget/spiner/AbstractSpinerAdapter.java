/*
 * Generic list adapter for a dropdown. refreshData replaces the items and the selected index.
 * getView shows each item's getText and colours the selected row blue and all others black.
 */
package cn.mellerex.wepi.mclient.si.view.widget.spiner;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.wepi.mclient.si.entity.AbstractSpinerItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择列表的适配器，每项显示 getText()，当前选中项高亮
 */
public class AbstractSpinerAdapter<T extends AbstractSpinerItemData> extends BaseAdapter {

	public interface OnSpinerClickListener {
		void onItemClick(int pos);
	}

	private Context mContext;
	private List<T> mObjects = new ArrayList<T>();
	/**
	 * Index of the highlighted row; it defaults to 0.
	 */
	private int mSelectItem = 0;

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 替换数据并设置选中项
	 */
	public void refreshData(List<T> objects, int selIndex) {
		// The caller's list is kept by reference, and null becomes an empty list.
		mObjects = objects != null ? objects : new ArrayList<T>();
		// A negative index becomes 0, so -1 highlights the first row. An index past the end is
		// kept, and then no row is highlighted.
		mSelectItem = selIndex < 0 ? 0 : selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		TextView textView;
		// Padding, size and layout are set only when a view is created; a reused TextView keeps
		// them.
		if (convertView instanceof TextView) {
			textView = (TextView) convertView;
		} else {
			textView = new TextView(mContext);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					mContext.getResources().getDisplayMetrics());
			textView.setPadding(padding, padding, padding, padding);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		textView.setText(mObjects.get(pos).getText());
		// The colour is set on every bind so that a recycled view which was highlighted goes back
		// to black.
		textView.setTextColor(pos == mSelectItem ? Color.rgb(0x33, 0x99, 0xff) : Color.BLACK);
		return textView;
	}
}
