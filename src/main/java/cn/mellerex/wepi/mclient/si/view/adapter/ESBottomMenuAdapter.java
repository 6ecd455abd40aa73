/*
 * Lists submenu rows whose count and text both come from names. getItem returns the MenuInfo at
 * the same position when subMenuList covers it, and the name string otherwise. Rows are
 * single-line, centred TextViews that are reused when the list passes one back.
 */
package cn.mellerex.wepi.mclient.si.view.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.utils.DensityUtil;
import cn.mellerex.wepi.si.parser.info.MenuInfo;

import java.util.List;

/**
 * 底部菜单的子菜单列表，每行高度为 si_dip_spacing_9（ESMenuDialog 按此计算弹窗高度）
 */
public class ESBottomMenuAdapter extends BaseAdapter {

	private Context context;
	private String[] names;
	private List<MenuInfo> subMenuList;

	public ESBottomMenuAdapter(Context context, String[] names, List<MenuInfo> subMenuList) {
		this.context = context;
		this.names = names;
		this.subMenuList = subMenuList;
	}

	@Override
	public int getCount() {
		return names == null ? 0 : names.length;
	}

	@Override
	public Object getItem(int position) {
		// The return type varies, so callers must check it: with 3 names and 2 menus, position 2
		// returns names[2].
		return subMenuList != null && position < subMenuList.size() ? subMenuList.get(position) : names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView instanceof TextView) {
			tv = (TextView) convertView;
		} else {
			tv = new TextView(context);
			// The fixed height is set only when a view is created; a reused view keeps it.
			int height = (int) context.getResources().getDimension(R.dimen.si_dip_spacing_9);
			tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			// getDimension returns pixels, and setTextSize(float) takes sp, so converting px to sp
			// makes the text match the dimension without scaling it twice.
			tv.setTextSize(DensityUtil.px2sp(context.getResources().getDimension(R.dimen.si_sp_size_2), context));
		}
		tv.setText(names[position]);
		return tv;
	}
}
