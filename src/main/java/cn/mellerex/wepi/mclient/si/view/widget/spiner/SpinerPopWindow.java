/*
 * Shows a list of choices in a popup centred on the screen and reports the tapped row. The
 * constructor builds a white ListView backed by a NormalSpinerAdapter and makes it the popup's
 * content. refreshData passes new rows to that adapter, and show anchors the popup to the host
 * activity's decor view. Tapping a row closes the popup and passes the row's position to the
 * registered listener. The constructor's context must be an Activity, because show casts it to
 * one.
 */
package cn.mellerex.wepi.mclient.si.view.widget.spiner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.mellerex.wepi.mclient.si.entity.NormalSpinerItemData;

import java.util.List;

/**
 * 下拉选择弹窗：屏幕居中显示选项列表，点击后回调位置并关闭
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private Context mContext;
	private ListView mListView;
	private NormalSpinerAdapter mAdapter;
	private AbstractSpinerAdapter.OnSpinerClickListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		mContext = context;
		mListView = new ListView(context);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setOnItemClickListener(this);
		mAdapter = new NormalSpinerAdapter(context);
		mListView.setAdapter(mAdapter);

		setContentView(mListView);
		// The width is 80% of the screen width in pixels, so 1080 px gives 864; the height follows
		// the list content.
		setWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The popup is focusable so the list receives input, and outside-touchable so a tap
		// outside it closes it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setSpinerClickListener(AbstractSpinerAdapter.OnSpinerClickListener listener) {
		mItemSelectListener = listener;
	}

	public void refreshData(List<NormalSpinerItemData> list, int selIndex) {
		// A null list or a selected index of -1 leaves the adapter's current rows unchanged.
		if (list != null && selIndex != -1) {
			mAdapter.refreshData(list, selIndex);
		}
	}

	/**
	 * 在所在窗口中间弹出
	 */
	public void show() {
		View parent = ((Activity) mContext).getWindow().getDecorView();
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The popup closes before the listener runs; with no listener set, a tap only closes the
		// popup.
		dismiss();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(pos);
		}
	}
}
