/*
 * Sizes a ListView to the full height of all its rows. It measures each adapter view off screen,
 * so the list shows every row instead of scrolling inside its parent. The height set is the sum of
 * the row heights, plus one divider between each pair of rows, plus the top and bottom padding.
 */
package cn.mellerex.wepi.mclient.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView工具类
 */
public class ListViewUtils {

    /**
     * 按所有子项的高度设置ListView的高度（用于嵌在ScrollView中的ListView）
     *
     * @return 传入的listView
     */
    public static ListView setListViewHeightBasedOnChildren(Context context, ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return listView;
        }
        // Before the first layout the width is still 0, so the screen width is used as the bound
        // for measuring.
        int width = listView.getWidth();
        if (width <= 0) {
            width = context.getResources().getDisplayMetrics().widthPixels;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // Rows built without a parent can have no layout params. These defaults let measure
            // treat them like full-width list rows.
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // An UNSPECIFIED height lets each row report its full content height.
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: 3 rows of 100px, 1px dividers and 8px padding on each side give 300 + 2 + 16 =
        // 318. The max(…, 0) stops an empty adapter from subtracting a divider.
        int height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        listView.setLayoutParams(params);
        return listView;
    }
}
