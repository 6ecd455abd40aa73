/*
 * Wraps a three-column GridView above a hidden progress footer and turns "scrolling stopped on the
 * last item" into one onGridViewLoadMore callback. isLoadingMore blocks further callbacks until
 * the caller reports through updateFooter or onLoadMoreComplete. isLoadMoreEnd, once set, stops
 * all later load-more requests.
 */
package cn.mellerex.wepi.mclient.controller.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

/**
 * 三列图片网格，滚动到底部时加载更多
 * <p>
 * 滚动停在最后一行时显示底部进度并回调 onGridViewLoadMore；
 * 加载完一页后调用 updateFooter(View.GONE)，没有更多时调用 onLoadMoreComplete(true)。
 */
public class DragGridView extends LinearLayout implements AbsListView.OnScrollListener {

    private static final int NUM_COLUMNS = 3;

    private GridView gridView;
    private View footer;
    private OnRefreshLoadingMoreListener listener;
    private boolean isLoadingMore = false;
    private boolean isLoadMoreEnd = false;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        gridView = new GridView(context);
        gridView.setNumColumns(NUM_COLUMNS);
        gridView.setOnScrollListener(this);
        // Zero height with weight 1 lets the grid take all the space the footer leaves.
        addView(gridView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout footerLayout = new LinearLayout(context);
        footerLayout.setGravity(Gravity.CENTER);
        footerLayout.addView(new ProgressBar(context));
        footer = footerLayout;
        footer.setVisibility(View.GONE);
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public GridView getGridView() {
        return gridView;
    }

    public void setAdapter(ListAdapter adapter) {
        gridView.setAdapter(adapter);
    }

    public void setOnRefreshLoadingMoreListener(OnRefreshLoadingMoreListener listener) {
        this.listener = listener;
    }

    /**
     * 一页加载完成，设置底部的可见性（通常为 View.GONE）
     */
    public void updateFooter(int visibility) {
        // Clearing the flag lets the next scroll to the bottom request another page.
        isLoadingMore = false;
        footer.setVisibility(visibility);
    }

    /**
     * 加载更多结束
     *
     * @param isEnd 为 true 时不再加载更多
     */
    public void onLoadMoreComplete(boolean isEnd) {
        isLoadingMore = false;
        // No method in this class sets isLoadMoreEnd back to false.
        isLoadMoreEnd = isEnd;
        footer.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling settles with the last item visible, on a non-empty grid, with
        // a listener set, and while no page is loading and the end has not been reached.
        if (scrollState == SCROLL_STATE_IDLE && !isLoadingMore && !isLoadMoreEnd && listener != null
                && view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
            isLoadingMore = true;
            footer.setVisibility(View.VISIBLE);
            listener.onGridViewLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * 刷新与加载更多的回调
     */
    public interface OnRefreshLoadingMoreListener {
        public void onGridViewRefresh();

        public void onGridViewLoadMore();
    }
}
