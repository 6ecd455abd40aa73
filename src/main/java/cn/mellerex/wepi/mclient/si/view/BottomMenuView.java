/*
 * Builds a horizontal bottom bar with one equal-width cell per top-level MenuInfo and reports taps
 * through one OnMenuClickListener. setMenu copies each item's functions into a fresh list and
 * hands it to addMenu, which builds the cell, its title and, when sub-items exist, a corner badge.
 * Each cell gets a MyOnClickListener: with sub-items it opens an ESMenuDialog anchored on the cell
 * and forwards the chosen sub-item, otherwise it forwards the MenuInfo kept in the cell's tag. The
 * listener field is read at click time, so setOnMenuClickListener may be called before or after
 * setMenu.
 */
package cn.mellerex.wepi.mclient.si.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.si.manager.ESViewManager;
import cn.mellerex.wepi.mclient.si.manager.SelectorManager;
import cn.mellerex.wepi.mclient.si.view.widget.ESMenuDialog;
import cn.mellerex.wepi.mclient.si.view.widget.ESTextView;
import cn.mellerex.wepi.mclient.utils.DensityUtil;
import cn.mellerex.wepi.si.parser.info.MenuInfo;

import java.util.ArrayList;
import java.util.List;

public class BottomMenuView extends LinearLayout {

	private OnMenuClickListener menuClickListener;

	public BottomMenuView(Context context) {
		super(context);
		init();
	}

	public BottomMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
	}

	/**
	 * Cells are appended to the existing children, since nothing here removes earlier ones; a null
	 * list adds nothing.
	 */
	public void setMenu(List<MenuInfo> menuList){
		if (menuList != null) {
			// Number of top-level items, used as the divisor for cell width; an empty list never
			// reaches addMenu, so it is never zero there.
			int firstCount = menuList.size();

			for (MenuInfo menuInfo : menuList) {
				// A new list is made per item, so addMenu always receives a non-null list, which
				// is empty when the item has no functions and makes the cell a leaf.
				List<MenuInfo> subMenus = new ArrayList<MenuInfo>();
				List<MenuInfo> subMenuList = menuInfo.getFunctions();
				if (subMenuList != null && subMenuList.size() > 0 ) {
					for (MenuInfo subMenuInfo : subMenuList) {
						subMenus.add(subMenuInfo);
					}
				}
				addMenu(menuInfo, subMenus, firstCount);
			}
		}
	}
	
	/**
	 * 描述：添加菜单项
	 * @param esMenuInfo  菜单项
	 * @param subMenuList 如果有子菜单项，才显示角标
	 * @param firstCount  一级菜单数，用于平分宽度
	 */
	private void addMenu(MenuInfo esMenuInfo, List<MenuInfo> subMenuList, int firstCount){
		Context context = getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// Integer division drops any remainder, e.g. a width of 1080 with 7 items gives 154 px
		// cells covering 1078 px.
		LayoutParams params2 = new LayoutParams(ESViewManager.DEVICE_WIDTH/firstCount,(int) context.getResources().getDimension(R.dimen.dip_height_4));
		
		StateListDrawable btn_menu = SelectorManager.newSelector(context,  R.drawable.bg_si_footer_left, R.drawable.bg_si_footer_left_pressed, R.drawable.bg_si_footer_left_pressed, -1);
		layout.setBackgroundDrawable(btn_menu);
		
		layout.setGravity(Gravity.CENTER);
		addView(layout, params2);
		
		// Inner wrap-content row keeps the title and badge together so the outer cell centres them
		// as one unit.
		LinearLayout root = new LinearLayout(context);
		LayoutParams paramsRoot = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.addView(root, paramsRoot);
		
		ESTextView esTvTitle = new ESTextView(context);
		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		esTvTitle.setLayoutParams(params1);
		esTvTitle.setGravity(Gravity.CENTER);
		esTvTitle.setText(esMenuInfo.getName());
		esTvTitle.setTextSize(DensityUtil.px2sp(getResources().getDimension(R.dimen.si_sp_size_2), context));
		
		// The leaf branch of MyOnClickListener reads this MenuInfo back from the tag.
		layout.setTag(esMenuInfo);
		layout.setOnClickListener(new MyOnClickListener(layout, subMenuList));
		
		root.addView(esTvTitle, params1);
		
		if (subMenuList != null && subMenuList.size() > 0) {
			LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Badge sits at the lower right of the title with a 2 px gap.
			params3.gravity = Gravity.RIGHT|Gravity.BOTTOM;
			params3.leftMargin = 2;
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(params3);
			imageView.setBackgroundResource(R.drawable.icon_si_footer_subscript);
			root.addView(imageView);
		}
	}

	/**
	 * 监听事件
	 * 
	 *
	 */
	public class MyOnClickListener implements View.OnClickListener{

		private LinearLayout layout;
		
		private List<MenuInfo> subMenuList;    // 保存MenuInfo对象
		   
	    public MyOnClickListener(LinearLayout layout, List<MenuInfo> subMenuList) {
	   		this.layout = layout;
	   		this.subMenuList = subMenuList;
	    }
		   
	    @Override
		public void onClick(View v) {
			if (subMenuList != null && subMenuList.size() > 0) {
				// Names are collected in list order, so the dialog's position indexes straight
				// back into subMenuList.
				List<String> subMenuNameList = new ArrayList<String>();
				for (MenuInfo esMenuInfo : subMenuList) {
					subMenuNameList.add(esMenuInfo.getName());
				}
				ESMenuDialog menuDialog = new ESMenuDialog(getContext(),layout,subMenuNameList.toArray(new String[subMenuNameList.size()]), new ESMenuDialog.OnItemMenuClickListener() {
					@Override
					public void menuOnItemClick(int position) {
						MenuInfo esMenuInfo = subMenuList.get(position);
						if(menuClickListener != null){
							menuClickListener.onClick(esMenuInfo);
						}
					}
				}, subMenuList);
				menuDialog.show();
			}else{
				MenuInfo esMenuInfo = (MenuInfo) layout.getTag();
				if(menuClickListener != null){
					menuClickListener.onClick(esMenuInfo);
				}
			}
		}
	   }

	

	public void setOnMenuClickListener(OnMenuClickListener menuClickListener) {
		this.menuClickListener = menuClickListener;
	} 

	public interface OnMenuClickListener{
		public void onClick(MenuInfo esMenuInfo);
	}
}
