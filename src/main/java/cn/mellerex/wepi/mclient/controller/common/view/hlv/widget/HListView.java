/*
 * Lays out adapter items from left to right inside the padding and creates only the views that
 * cover the visible width. Views that leave the visible area go into per-type scrap lists, which
 * getView can then reuse. Layout rebuilds the row from the remembered first position and its left
 * edge. Every drag step and fling frame goes through trackMotionScroll, which clamps at the ends,
 * shifts the children, recycles those fully outside and fills gaps on either side. mFirstPosition
 * ties child index i to adapter position mFirstPosition + i, and every add or removal at the left
 * end keeps that mapping. Touches are claimed by interception and handled in onTouchEvent, and a
 * fling is stepped from an OverScroller once per animation frame.
 */
package cn.mellerex.wepi.mclient.controller.common.view.hlv.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import cn.mellerex.wepi.mclient.controller.common.view.hlv.util.ViewHelperFactory;

import java.util.ArrayList;

/**
 * 横向列表：子项从左到右排列，可拖动、快速滑动，移出屏幕的子项按类型回收复用
 * <p>
 * 子项高度默认填满列表高度；setDividerWidth 设置相邻子项的间距。
 */
public class HListView extends AbsHListView {

    private ListAdapter mAdapter;
    /**
     * Registered on the current adapter by setAdapter. A change keeps the scroll position, while
     * an invalidation restarts from item 0 at the left padding. Both set mDataChanged, so the next
     * layout discards the current children instead of filing them under positions that may no
     * longer match.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            mFirstPosition = 0;
            mFirstLeft = getPaddingLeft();
            requestLayout();
        }
    };

    /** 按 view type 回收的子项 */
    private final SparseArray<ArrayList<View>> mScrapViews = new SparseArray<ArrayList<View>>();

    /**
     * Adapter position of child 0. Code that removes or prepends a child at the left end updates
     * it, so that child i stays at position mFirstPosition + i.
     */
    private int mFirstPosition = 0;
    /**
     * Left edge of the first child. onLayout reads it before dropping the children, so a relayout
     * restores the same scroll offset.
     */
    private int mFirstLeft;
    private boolean mDataChanged;
    private int mDividerWidth = 0;

    /**
     * Scaled thresholds from ViewConfiguration: movement beyond the slop starts a drag, and a
     * release faster than the minimum starts a fling, with the measured speed capped at the
     * maximum.
     */
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private final OverScroller mScroller;
    private final ViewHelperFactory.ViewHelperDefault mViewHelper;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mLastX;
    private boolean mIsBeingDragged;
    /**
     * Last OverScroller x seen by the fling runnable; a fling always starts at 0, so each frame
     * scrolls by the difference from this value.
     */
    private int mLastFlingX;

    /**
     * Steps a fling once per animation frame. The scroller's x moves against the content, so the
     * step is negated. A rightward release at 1000 px/s flings with -1000, currX falls, delta is
     * negative and the content moves right. The runnable reposts itself until the scroller
     * finishes or an end is hit.
     */
    private final Runnable mFlingRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                int x = mScroller.getCurrX();
                int delta = x - mLastFlingX;
                mLastFlingX = x;
                boolean atEdge = trackMotionScroll(-delta);
                // A frame that does not move still reports an edge whenever the row rests at its
                // start, so only a clamped nonzero step ends the fling early.
                if (atEdge && delta != 0) {
                    mScroller.forceFinished(true);
                    reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
                } else {
                    mViewHelper.postOnAnimation(this);
                }
            } else {
                reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mScroller = new OverScroller(context);
        mViewHelper = ViewHelperFactory.create(this);
        mFirstLeft = getPaddingLeft();
        setWillNotDraw(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Moves the observer from the old adapter to the new one, stops any fling, and drops every
     * child and all scrap, because scrap is keyed by the old adapter's view types. It then
     * restarts at position 0 on the left padding. A null adapter is allowed: getItemCount reads 0,
     * and layout leaves the row empty.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        mScroller.forceFinished(true);
        removeAllViewsInLayout();
        mScrapViews.clear();
        mFirstPosition = 0;
        mFirstLeft = getPaddingLeft();
        mDataChanged = true;
        requestLayout();
        invalidate();
    }

    /**
     * 相邻子项的间距（像素）
     */
    public void setDividerWidth(int dividerWidth) {
        mDividerWidth = dividerWidth;
        requestLayout();
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    private int getItemCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    // ////////////////////////////// 测量与布局 //////////////////////////////

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width always takes the spec size. Without an exact height, item 0 is built, measured
        // with an unspecified height, and the padding is added to its height. The view is then
        // scrapped so the first layout can reuse it. Example: a 120 px item with 10 px top and
        // bottom padding gives 140, which an AT_MOST size of 100 caps to 100. With no items, the
        // height is the padding alone.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && getItemCount() > 0) {
            // 高度取第一项的高度
            View child = obtainView(0);
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            addScrapView(child, 0);
            heightSize = heightMode == MeasureSpec.AT_MOST ? Math.min(height, heightSize) : height;
        } else if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Rebuilds the row. It remembers the current first child's left edge, returns the children to
     * scrap, then fills rightwards from mFirstPosition at that edge. If the item count has shrunk
     * to mFirstPosition or below, the fill starts at the last item instead.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            mFirstLeft = getChildAt(0).getLeft();
        }
        recycleAllChildren();
        int count = getItemCount();
        // With no items nothing is added and the position resets, so a later non-empty adapter
        // starts at the left padding.
        if (count == 0) {
            mFirstPosition = 0;
            mFirstLeft = getPaddingLeft();
            mDataChanged = false;
            return;
        }
        if (mFirstPosition >= count) {
            mFirstPosition = count - 1;
        }
        fillRight(mFirstPosition, mFirstLeft);
        // 内容不足时去掉右侧空白
        trackMotionScroll(0);
        mDataChanged = false;
        invokeOnItemScrollListener();
    }

    /**
     * A positive layout width becomes an exact width. WRAP_CONTENT, MATCH_PARENT and zero all
     * measure unconstrained, so such items are as wide as their content.
     */
    private void measureChild(View child, int heightSpec) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int widthSpec = lp != null && lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
    }

    /**
     * A positive layout height is used exactly, and WRAP_CONTENT is capped at the content height
     * (view height minus vertical padding). Anything else, including MATCH_PARENT and the default
     * set by obtainView, fills the content height exactly. The height comes from getHeight, so it
     * is 0 before the view has been laid out, and negative results clamp to 0.
     */
    private int childHeightSpec(View child) {
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp != null && lp.height > 0) {
            return MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else if (lp != null && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return MeasureSpec.makeMeasureSpec(Math.max(contentHeight, 0), MeasureSpec.AT_MOST);
        }
        return MeasureSpec.makeMeasureSpec(Math.max(contentHeight, 0), MeasureSpec.EXACTLY);
    }

    /**
     * 取得 position 的子项（优先复用同类型的回收视图）
     */
    private View obtainView(int position) {
        // Takes the most recently scrapped view of the same type, if any. An IGNORE_ITEM_VIEW_TYPE
        // item always gets null as convertView.
        int type = mAdapter.getItemViewType(position);
        View scrap = null;
        if (type != Adapter.IGNORE_ITEM_VIEW_TYPE) {
            ArrayList<View> scraps = mScrapViews.get(type);
            if (scraps != null && !scraps.isEmpty()) {
                scrap = scraps.remove(scraps.size() - 1);
            }
        }
        View child = mAdapter.getView(position, scrap, this);
        // Views without params get WRAP_CONTENT width and MATCH_PARENT height, which measureChild
        // and childHeightSpec turn into content width and full height.
        if (child.getLayoutParams() == null) {
            child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return child;
    }

    /**
     * Files a removed child under the view type of its position, so the position must still be
     * valid in the adapter. IGNORE_ITEM_VIEW_TYPE views are not kept.
     */
    private void addScrapView(View child, int position) {
        int type = mAdapter.getItemViewType(position);
        if (type == Adapter.IGNORE_ITEM_VIEW_TYPE) {
            return;
        }
        ArrayList<View> scraps = mScrapViews.get(type);
        if (scraps == null) {
            scraps = new ArrayList<View>();
            mScrapViews.put(type, scraps);
        }
        scraps.add(child);
    }

    private void recycleAllChildren() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int position = mFirstPosition + i;
            // Children are kept only while their positions still match the adapter. After a data
            // change, or for positions past the new count, they are discarded.
            if (mAdapter != null && !mDataChanged && position < getItemCount()) {
                addScrapView(child, position);
            }
        }
        removeAllViewsInLayout();
    }

    /**
     * 放置 position 的子项
     *
     * @param left  true 时 edge 为子项右边界，否则为左边界
     * @param index 加入的位置
     */
    private View makeAndAddView(int position, int edge, boolean left, int index) {
        // Measures the child before adding it so its width is known. When left is true the child
        // ends at edge: an edge of 300 and a 100 px child give a left of 200. Index -1 appends and
        // 0 prepends, and every child starts at the top padding.
        View child = obtainView(position);
        measureChild(child, childHeightSpec(child));
        int width = child.getMeasuredWidth();
        int top = getPaddingTop();
        int childLeft = left ? edge - width : edge;
        addViewInLayout(child, index, child.getLayoutParams(), true);
        child.layout(childLeft, top, childLeft + width, top + child.getMeasuredHeight());
        return child;
    }

    /**
     * Appends items while the next left edge is inside the right padding and positions remain,
     * each starting mDividerWidth after the previous child's right. Example: width 500, no
     * padding, divider 0, 200 px items from left 0 are placed at 0, 200 and 400, and the loop
     * stops at 600.
     */
    private void fillRight(int position, int left) {
        int end = getWidth() - getPaddingRight();
        int count = getItemCount();
        while (left < end && position < count) {
            View child = makeAndAddView(position, left, false, -1);
            left = child.getRight() + mDividerWidth;
            position++;
        }
    }

    /**
     * Mirror of fillRight: prepends positions downwards while the next right edge is past the left
     * padding. It lowers mFirstPosition with each item so the index-to-position mapping holds.
     */
    private void fillLeft(int position, int right) {
        int start = getPaddingLeft();
        while (right > start && position >= 0) {
            View child = makeAndAddView(position, right, true, 0);
            right = child.getLeft() - mDividerWidth;
            mFirstPosition = position;
            position--;
        }
    }

    // ////////////////////////////// 滚动 //////////////////////////////

    /**
     * 子项整体水平移动 deltaX（正数向右），在首尾处停住
     *
     * @return 是否碰到了首尾
     */
    private boolean trackMotionScroll(int deltaX) {
        // Returns true with no children, so a fling over an empty row ends on its first frame that
        // moves.
        int childCount = getChildCount();
        if (childCount == 0) {
            return true;
        }
        int count = getItemCount();
        int start = getPaddingLeft();
        int end = getWidth() - getPaddingRight();
        boolean atEdge = false;

        View first = getChildAt(0);
        View last = getChildAt(childCount - 1);
        int lastPosition = mFirstPosition + childCount - 1;
        // Moving right with item 0 already shown, the shift is cut so the first child's left lands
        // on the left padding. Example: padding 0, first child at -30 and deltaX 50 give deltaX
        // 30.
        if (deltaX >= 0 && mFirstPosition == 0 && first.getLeft() + deltaX >= start) {
            deltaX = start - first.getLeft();
            atEdge = true;
        } else if (deltaX <= 0 && lastPosition == count - 1 && last.getRight() + deltaX <= end) {
            // 内容比列表窄时保持靠左
            int maxDelta = end - last.getRight();
            int minDelta = start - first.getLeft();
            deltaX = mFirstPosition == 0 ? Math.min(maxDelta, minDelta) : maxDelta;
            if (mFirstPosition == 0 && minDelta < maxDelta) {
                deltaX = minDelta;
            }
            atEdge = true;
        }

        if (deltaX != 0) {
            for (int i = 0; i < childCount; i++) {
                getChildAt(i).offsetLeftAndRight(deltaX);
            }
        }

        // 回收移出左侧的子项
        while (getChildCount() > 1 && getChildAt(0).getRight() < start) {
            View child = getChildAt(0);
            removeViewInLayout(child);
            addScrapView(child, mFirstPosition);
            mFirstPosition++;
        }
        // 回收移出右侧的子项
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() > end) {
            View child = getChildAt(getChildCount() - 1);
            removeViewInLayout(child);
            // The removal has already lowered getChildCount by one, so mFirstPosition +
            // getChildCount() is the removed child's position.
            addScrapView(child, mFirstPosition + getChildCount());
        }
        // 补齐两侧
        View lastChild = getChildAt(getChildCount() - 1);
        // The fills run after the shift and removals, so they see the current gaps. fillRight
        // starts at the position after the last child.
        fillRight(mFirstPosition + getChildCount(), lastChild.getRight() + mDividerWidth);
        View firstChild = getChildAt(0);
        fillLeft(mFirstPosition - 1, firstChild.getLeft() - mDividerWidth);

        invalidate();
        invokeOnItemScrollListener();
        return atEdge;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = mLastX = ev.getX();
            // 抓住惯性滑动中的列表即开始拖动，并取消尚未执行的滑动步骤
            mIsBeingDragged = false;
            if (!mScroller.isFinished()) {
                startDragging(ev.getX());
            }
            // Stopping the scroller and removing the pending frame on every down keeps a stale
            // fling frame from scrolling or reporting idle during the new gesture.
            mScroller.forceFinished(true);
            removeCallbacks(mFlingRunnable);
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                startDragging(ev.getX());
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mIsBeingDragged = false;
            break;
        default:
            break;
        }
        return mIsBeingDragged;
    }

    /**
     * Resets mLastX to the point where dragging began, so the first step leaves out the slop
     * distance. It also asks the parent not to intercept, so an enclosing scroller cannot take the
     * horizontal gesture.
     */
    private void startDragging(float x) {
        mIsBeingDragged = true;
        mLastX = x;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events are always consumed, so the gesture stays here even when no child takes the down.
        // The tracker is created on the first event and released on up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = mLastX = x;
            mScroller.forceFinished(true);
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged && Math.abs(x - mDownX) > mTouchSlop) {
                startDragging(x);
            }
            if (mIsBeingDragged) {
                // Each move scrolls by the x change since the last event, cast to int, so the
                // content follows the finger to the right or left.
                trackMotionScroll((int) (x - mLastX));
                mLastX = x;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mIsBeingDragged) {
                // Velocity is in pixels per second (units of 1000) and capped at the maximum. A
                // release at or below the minimum ends idle instead of flinging.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocity = (int) mVelocityTracker.getXVelocity();
                if (Math.abs(velocity) > mMinimumVelocity) {
                    mLastFlingX = 0;
                    // The fling starts at 0 with unbounded x limits; the ends are enforced in
                    // trackMotionScroll, and the runnable stops the fling when a frame is clamped
                    // there.
                    mScroller.fling(0, 0, -velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                    reportScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
                    mViewHelper.postOnAnimation(mFlingRunnable);
                } else {
                    reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
                }
            } else {
                // A gesture that never passed the slop counts as a tap on the child under the
                // point.
                performClickAt(x, ev.getY());
            }
            mIsBeingDragged = false;
            recycleVelocityTracker();
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mIsBeingDragged) {
                reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
            }
            mIsBeingDragged = false;
            recycleVelocityTracker();
            break;
        default:
            break;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void performClickAt(float x, float y) {
        // Finds the child whose bounds contain the point and clicks its position. A tap on padding
        // or on a divider gap clicks nothing.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                int position = mFirstPosition + i;
                performItemClick(child, position, mAdapter.getItemId(position));
                return;
            }
        }
    }
}
