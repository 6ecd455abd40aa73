/*
 * Builds a drop-down menu in a PopupWindow sized to its anchor view, listing the given item labels
 * and sub-menus through ESBottomMenuAdapter. Selecting a row closes the popup and reports the row
 * index to the supplied listener. show drops the menu below the anchor, and dismiss discards the
 * window for good.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.si.view.adapter.ESBottomMenuAdapter;
import cn.mellerex.wepi.mclient.utils.DensityUtil;
import cn.mellerex.wepi.si.parser.info.MenuInfo;

import java.util.List;

/**
 * 下拉菜单对话框
 */
@SuppressLint("NewApi")
public class ESMenuDialog {

	private PopupWindow popupWindow;
	private Context mContext;
	private View anchorView;// 弹出对话框的锚按钮
	
	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Public and not read by the menu itself; only callers set and read it.
	 */
	public int position;

	public ESMenuDialog(Context context,  View anchorView,
			String[] mitemlist, final OnItemMenuClickListener onItemMenuClickListener, List<MenuInfo> subMenuList) {
		mContext = context;
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);// 设置线性排列方式
		ESListView esListView = new ESListView(context);
		esListView.setDivider(context.getResources().getDrawable(
				R.drawable.line_bottom_list));
		esListView.setFooterDividersEnabled(false);
		esListView.setFocusable(true);
		esListView.setItemsCanFocus(true);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// 添加listview到线性布局
		linearLayout.addView(esListView, layoutParams);
		this.anchorView = anchorView; // 菜单锚按钮
		ESBottomMenuAdapter cateAdapter = new ESBottomMenuAdapter(
				context, mitemlist,subMenuList);
		esListView.setAdapter(cateAdapter);
		int height = (int) context.getResources().getDimension(R.dimen.si_dip_spacing_9);
		int heightExt = DensityUtil.px2dip(context, context.getResources().getDimension(R.dimen.si_dip_spacing_6));
		popupWindow = new PopupWindow(linearLayout);
		popupWindow.setContentView(linearLayout);
		// Width is read once, here; an anchor that has not been laid out yet has width 0, which
		// gives a zero-width popup.
		popupWindow.setWidth(anchorView.getWidth());
		// Height grows with the adapter's row count: if rows resolve to 60 px and the extra to 10,
		// four items give 10 + 4 × 60 = 250.
		popupWindow.setHeight(heightExt + cateAdapter.getCount() * height);
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.bg_si_dropdownmenu);
		// With a background set, the outside-touch setting below closes the popup when the user
		// taps elsewhere.
		popupWindow.setBackgroundDrawable(drawable);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		esListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int location, long id) {
				// Closes before notifying the listener; the field stays set, unlike dismiss().
				popupWindow.dismiss();
				onItemMenuClickListener.menuOnItemClick(location);
			}
		});
	}

	/**
	 * 获取对话框对象
	 * @return 对话框对象
	 */
	public PopupWindow getWindow() {
		return popupWindow;
	}

	/**
	 * 获取对话框布局view
	 * @return 布局view，获取失败返回null
	 */
	public View getView() {
		return popupWindow != null ? popupWindow.getContentView() : null;
	}

	/**
	 * 显示对话框
	 */
	public void show() {
		if (popupWindow != null) {
			// Placed 5 px to the right of the anchor's left edge, directly below it.
			popupWindow.showAsDropDown(anchorView, 5, 0);
		}

	}

	/**
	 * 取消对话框
	 */
	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			// Nulling the window turns later show calls into no-ops and makes getView return null;
			// showing the menu again needs a new ESMenuDialog.
			popupWindow = null;

		}

	}

	public interface OnItemMenuClickListener {
		public void menuOnItemClick(int position);
	}

}
