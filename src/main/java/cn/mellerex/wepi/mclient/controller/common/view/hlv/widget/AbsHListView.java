/*
 * Base for horizontal adapter-backed lists that turns scrolling into OnScrollListener calls.
 * Subclasses supply getFirstVisiblePosition, call invokeOnItemScrollListener when the visible
 * range changes and call reportScrollStateChange when the scroll state changes. The last state is
 * kept so that listeners hear each change only once.
 */
package cn.mellerex.wepi.mclient.controller.common.view.hlv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

/**
 * 横向列表的基类：滚动状态回调、回收回调、选择模式
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    private OnScrollListener mOnScrollListener;
    private int mChoiceMode;
    /**
     * Starts idle, so a first report of SCROLL_STATE_IDLE is swallowed.
     */
    private int mLastScrollState = OnScrollListener.SCROLL_STATE_IDLE;

    public AbsHListView(Context context) {
        super(context);
    }

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsHListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
        // The new listener gets the current range right away instead of waiting for the next
        // scroll.
        invokeOnItemScrollListener();
    }

    /**
     * 选择模式（ListView.CHOICE_MODE_*）
     */
    public void setChoiceMode(int choiceMode) {
        mChoiceMode = choiceMode;
    }

    /**
     * 第一个可见项的位置
     */
    public abstract int getFirstVisiblePosition();

    /**
     * 通知滚动监听当前可见范围
     */
    protected void invokeOnItemScrollListener() {
        if (mOnScrollListener != null) {
            ListAdapter adapter = getAdapter();
            // Example: first visible item 3, five child views and an adapter of 20 items give
            // onScroll(this, 3, 5, 20); without an adapter the total is 0.
            mOnScrollListener.onScroll(this, getFirstVisiblePosition(), getChildCount(),
                    adapter == null ? 0 : adapter.getCount());
        }
    }

    /**
     * 滚动状态变化时通知
     */
    protected void reportScrollStateChange(int newState) {
        if (newState != mLastScrollState) {
            // The state is stored even when no listener is set, so a listener added later is told
            // only about real changes.
            mLastScrollState = newState;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, newState);
            }
        }
    }

    /**
     * 子视图被回收（可复用）的回调
     */
    public interface RecyclerListener {
        void onMovedToScrapHeap(View view);
    }

    /**
     * 滚动回调
     */
    public interface OnScrollListener {
        /** 静止 */
        int SCROLL_STATE_IDLE = 0;
        /** 手指拖动中 */
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        /** 松手后惯性滑动中 */
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(AbsHListView view, int scrollState);

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
