/*
 * Shows a popup list of SubmitInfo items, 0.38 of the device width wide, dropped below an anchor
 * and shifted right by 0.6 of the device width. A debounced item tap is forwarded to the
 * OnHeadMenuItemClick listener and then closes the popup; with no listener, the tap does nothing
 * and the popup stays.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.si.manager.ESViewManager;
import cn.mellerex.wepi.mclient.si.view.adapter.HeadMenuAdpter;
import cn.mellerex.wepi.si.parser.info.SubmitInfo;

import java.util.List;

/**
 * <p>
 * Title: SI 表头上下文菜单.
 * </p>
 */
public class ESHeadMenuPop extends PopupWindow
{
	private OnHeadMenuItemClick itemClick = null;
    private Context caller;
    private long lastClickTime = 0L;

	public ESHeadMenuPop(Context context, List<SubmitInfo> list ,OnHeadMenuItemClick clic)
	{
		// init runs before caller and itemClick are set; both are read only when an item is tapped
		// later.
		super(context);
		init(context, list);
		caller = context;
		itemClick = clic;
	}

    private boolean isQuickClick() {
        // The window starts at 0, so the first tap always passes.
        return System.currentTimeMillis() - lastClickTime < Config.TIME_QUICK_CLICK;
    }

    /**
	 * 在 parent 下方弹出窗口, 水平偏移为屏幕宽度的 0.6.
	 */
	public void showAtLocation(View parent)
	{
		// With DEVICE_WIDTH 1080, x is 648; with the 0.38 width (410 px), the popup ends at 1058,
		// inside the screen.
		int x = (int) (ESViewManager.DEVICE_WIDTH * 0.6);
		int y = 0;
		showAsDropDown(parent, x, y);
	}
	
	public interface OnHeadMenuItemClick
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	public void init(Context context, List<SubmitInfo> list)
	{
		ESListView menuListView = new ESListView(context);
		menuListView.setCacheColorHint(0);
		menuListView.setAdapter(new HeadMenuAdpter(context, list));
		menuListView.setFocusable(false);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
                if (isQuickClick()) {
                    if (Config.DEBUG) WepiToastUtil.showShort(caller, "\u4eb2\uff0c\u60a8\u70b9\u5f97\u592a\u5feb\u4e86\u54e6");
                    return;
                } else {
                    lastClickTime = System.currentTimeMillis();
                }

				// Without a listener the tap is swallowed and the popup stays open.
				if (itemClick != null)
				{
					itemClick.onItemClick(parent, view, position, id);
					dismiss();
				}
				
			}
		});

        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_contact_more_popup));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth((int) (ESViewManager.DEVICE_WIDTH * 0.38));
		// Outside touches plus focus let a tap outside the popup close it; the background drawable
		// is set first.
		setOutsideTouchable(true);
		setFocusable(true);
		setTouchable(true);
		setContentView(menuListView);
	}
}
