/*
 * A ListView with pull-to-refresh at the top and load-more at the bottom. While the list is at its
 * top, finger moves change the height of a header container. While it is at its last row, they
 * change the bottom margin of the footer content. Both changes are scaled down by OFFSET_RADIO. On
 * release, a header taller than its measured content starts a refresh, and a footer margin above
 * PULL_LOAD_MORE_DELTA starts a load; both are reported to IXListViewListener. A Scroller then
 * animates the header or footer back, one frame at a time, from computeScroll. The view is its own
 * scroll listener so it can track the item count, and it forwards scroll events to the listener
 * given to setOnScrollListener.
 */
package cn.mellerex.wepi.mclient.controller.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import cn.mellerex.wepi.R;

/**
 * 下拉刷新、上拉加载更多的列表
 * <p>
 * 在顶部下拉超过头部高度后松开触发 onRefresh；拉到底部继续上拉（或点击底部）触发 onLoadMore。
 * 数据处理完后调用 stopRefresh/stopLoadMore 复位。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Stored in mScrollBack so computeScroll knows whether the Scroller's current Y is a header
     * height or a footer bottom margin.
     */
    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;
    /** 复位动画时长 */
    private static final int SCROLL_DURATION = 400;
    /** 上拉超过该距离松开即加载更多 */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    /** 手指移动距离与头/底部变化的比例 */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Header states, also used for the footer; READY means releasing the finger now would start
     * the operation.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /**
     * Raw screen Y of the previous touch event; -1 means no gesture is in progress, so the next
     * event seeds it instead of producing a delta.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    private int mScrollBack;

    /**
     * The external listener given to setOnScrollListener; the list's real scroll listener is this
     * view itself.
     */
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;

    // 头部：mHeaderContainer 的高度为可见高度，mHeaderContent 为完整内容
    private View mHeaderContainer;
    private View mHeaderContent;
    private ImageView mHeaderArrow;
    private ProgressBar mHeaderProgressBar;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * Full height of the header content, taken from the first layout that measures it as nonzero;
     * it stays 0 until then, and release refuses to refresh while it is 0.
     */
    private int mHeaderViewHeight;
    private int mHeaderState = STATE_NORMAL;
    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;
    private boolean mEnablePullRefresh = true;
    /**
     * Set by startRefresh and cleared by stopRefresh; while set, the header rests at
     * mHeaderViewHeight and dragging does not change its state.
     */
    private boolean mPullRefreshing = false;

    // 底部
    private View mFooterView;
    private View mFooterContent;
    private ProgressBar mFooterProgressBar;
    private TextView mFooterHint;
    /**
     * Off by default, so the footer content stays hidden until setPullLoadEnable(true).
     */
    private boolean mEnablePullLoad;
    /**
     * Set by startLoadMore and cleared by stopLoadMore or by re-enabling; while set, further load
     * requests are ignored.
     */
    private boolean mPullLoading;
    /**
     * Records that the footer has been added to the list, so repeated setAdapter calls do not add
     * it twice.
     */
    private boolean mIsFooterReady = false;
    private boolean mHideFooter = false;

    /**
     * Latest totalItemCount from onScroll; the touch code compares getLastVisiblePosition with
     * this count minus one to tell whether the last row is showing.
     */
    private int mTotalItemCount;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // The decelerating interpolator makes the snap-back slow down as it nears its target.
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // Registered through super so the overridden setOnScrollListener does not store this view
        // as the external listener; onScroll must run here to keep mTotalItemCount current.
        super.setOnScrollListener(this);

        LayoutInflater inflater = LayoutInflater.from(context);
        View headerView = inflater.inflate(R.layout.xlistview_header, null);
        mHeaderContainer = headerView.findViewById(R.id.xlistview_header_container);
        mHeaderContent = headerView.findViewById(R.id.xlistview_header_content);
        mHeaderArrow = (ImageView) headerView.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgressBar = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
        // The header is added in every constructor, before any adapter is set.
        addHeaderView(headerView);

        // Arrow flip animations; fillAfter keeps the arrow at its end angle, so it stays flipped
        // while READY until mRotateDownAnim turns it back.
        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(180);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(180);
        mRotateDownAnim.setFillAfter(true);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        // The footer content starts hidden; setPullLoadEnable(true) shows it.
        mFooterContent.setVisibility(View.GONE);

        // 头部内容的完整高度，下拉超过它即可刷新
        mHeaderContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Only the first nonzero measurement is kept, and later layout passes do not
                // overwrite it.
                if (mHeaderViewHeight == 0) {
                    mHeaderViewHeight = mHeaderContent.getHeight();
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只添加一次，且须在 setAdapter 之前
        if (!mIsFooterReady && !mHideFooter) {
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    /**
     * 不显示底部（须在 setAdapter 之前调用）
     */
    public void setHideFooter(boolean hideFooter) {
        this.mHideFooter = hideFooter;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Disabling hides the footer content and removes the tap listener. Enabling clears any
        // running-load flag, resets the hint text and makes a tap on the footer start a load.
        if (!mEnablePullLoad) {
            mFooterContent.setVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
        } else {
            mPullLoading = false;
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * 结束刷新，收起头部
     */
    public void stopRefresh() {
        // Does nothing unless a refresh is running. The flag is cleared first so resetHeaderHeight
        // collapses the header to 0 instead of stopping at mHeaderViewHeight.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            resetHeaderHeight();
        }
    }

    /**
     * 结束加载更多
     */
    public void stopLoadMore() {
        // Only the flag and the footer text change here; the footer margin is reset by the
        // touch-release code.
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    /**
     * 头部显示的上次更新时间
     */
    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    private void setHeaderVisibleHeight(int height) {
        // Upward drags can produce negative heights; these are clamped to 0, which hides the
        // header fully.
        if (height < 0) {
            height = 0;
        }
        // The cast requires the container's layout params to be LinearLayout params.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        lp.height = height;
        mHeaderContainer.setLayoutParams(lp);
    }

    private int getHeaderVisibleHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderState(int state) {
        // A repeated state returns early, so the arrow animation is not restarted on every move
        // event.
        if (state == mHeaderState) {
            return;
        }
        if (state == STATE_LOADING) {
            mHeaderArrow.clearAnimation();
            mHeaderArrow.setVisibility(View.INVISIBLE);
            mHeaderProgressBar.setVisibility(View.VISIBLE);
        } else {
            mHeaderArrow.setVisibility(View.VISIBLE);
            mHeaderProgressBar.setVisibility(View.INVISIBLE);
        }
        switch (state) {
        case STATE_NORMAL:
            // Only a change from READY rotates the arrow back down; after LOADING, the arrow is
            // just cleared and shown unrotated.
            if (mHeaderState == STATE_READY) {
                mHeaderArrow.startAnimation(mRotateDownAnim);
            } else if (mHeaderState == STATE_LOADING) {
                mHeaderArrow.clearAnimation();
            }
            mHeaderHint.setText(R.string.xlistview_header_hint_normal);
            break;
        case STATE_READY:
            // Any earlier animation is cleared before the upward rotation starts.
            mHeaderArrow.clearAnimation();
            mHeaderArrow.startAnimation(mRotateUpAnim);
            mHeaderHint.setText(R.string.xlistview_header_hint_ready);
            break;
        case STATE_LOADING:
            mHeaderHint.setText(R.string.xlistview_header_hint_loading);
            break;
        default:
            break;
        }
        mHeaderState = state;
    }

    private void setFooterState(int state) {
        // LOADING shows the spinner and hides the hint; READY and NORMAL show the hint with their
        // own text; LOADING leaves the hint text as it was.
        mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
        mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
        if (state == STATE_READY) {
            mFooterHint.setText(R.string.xlistview_footer_hint_ready);
        } else if (state == STATE_NORMAL) {
            mFooterHint.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int height) {
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        lp.bottomMargin = height;
        mFooterContent.setLayoutParams(lp);
    }

    /**
     * Adds the scaled finger delta to the current visible height, e.g. an 90px downward move
     * divided by 1.8 gives 50px more. The state becomes READY once the height passes the full
     * content height. setSelection(0) keeps the list pinned to its top while the header grows.
     */
    private void updateHeaderHeight(float delta) {
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
        }
        setSelection(0);
    }

    /**
     * Picks the snap-back target. It is 0 normally, or mHeaderViewHeight while refreshing with the
     * header pulled beyond it. While refreshing with the header at or below that height, the
     * header stays where it is.
     */
    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        if (height == 0) {
            return;
        }
        // 刷新中只收到头部原高度
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        int finalHeight = 0;
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        } else {
            // A header that is not refreshing returns to NORMAL before it collapses.
            setHeaderState(STATE_NORMAL);
        }
        mScrollBack = SCROLLBACK_HEADER;
        // The Scroller runs Y from the current height by (target - height), e.g. from 200 with
        // target 120, dy is -80 over 400 ms; computeScroll applies each value.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        // invalidate triggers a draw pass, which calls computeScroll to advance the animation.
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // The caller negates the finger delta, so an upward drag grows the margin. The state uses
        // the unclamped sum and turns READY once it passes 50.
        int height = getFooterBottomMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
        }
        setFooterBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = getFooterBottomMargin();
        // Animates only when a margin exists; a margin of 0 needs no reset.
        if (bottomMargin > 0) {
            mScrollBack = SCROLLBACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startRefresh() {
        // The flag is set before the callback, so a stopRefresh called directly from onRefresh
        // sees it and collapses the header.
        mPullRefreshing = true;
        setHeaderState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Guards against a second load from a footer tap or a release while a load is running.
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private boolean isFooterShown() {
        // The footer takes part in drags only when it has been added and loading is enabled.
        return mIsFooterReady && mEnablePullLoad;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no DOWN was seen since the last reset, this event seeds mLastY, so the first MOVE
        // delta is measured from a real position instead of -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // A positive deltaY means the finger moved down.
            final float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // The header branch runs when the list is at its top and either the header is already
            // open or the finger moves down, so an upward drag shrinks an open header before the
            // list scrolls. Otherwise the footer branch works the same way at the last row, with
            // the direction reversed.
            if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                    && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                // 顶部下拉
                updateHeaderHeight(deltaY / OFFSET_RADIO);
                invokeOnScrolling();
            } else if (isFooterShown() && getLastVisiblePosition() == mTotalItemCount - 1
                    && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                // 底部上拉
                updateFooterHeight(-deltaY / OFFSET_RADIO);
            }
            break;
        default:
            // UP, CANCEL and any other action end the gesture and clear mLastY.
            mLastY = -1;
            if (getFirstVisiblePosition() == 0) {
                // A refresh needs the header pulled past its full content height, and that height
                // must already be measured.
                if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight
                        && mHeaderViewHeight > 0) {
                    startRefresh();
                }
                // After a release at the top, the header always snaps back, either to 0 or to its
                // refreshing height.
                resetHeaderHeight();
            }
            if (getLastVisiblePosition() == mTotalItemCount - 1) {
                // A margin above 50 starts a load, even from a short pull.
                if (isFooterShown() && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
                    startLoadMore();
                }
                resetFooterHeight();
            }
            break;
        }
        // The event still goes to ListView, so normal scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns true while the animation runs. Each frame writes the current
        // Y into the header height or the footer margin, as chosen by mScrollBack.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                setHeaderVisibleHeight(mScroller.getCurrY());
            } else {
                setFooterBottomMargin(mScroller.getCurrY());
            }
            // postInvalidate schedules the next frame; the loop stops when computeScrollOffset
            // returns false.
            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    private void invokeOnScrolling() {
        if (mListViewListener != null) {
            mListViewListener.onScroll();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Cached for the bottom-row checks in onTouchEvent before being forwarded.
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 刷新、加载更多的回调
     */
    public interface IXListViewListener {
        /** 下拉刷新 */
        public void onRefresh();

        /** 加载更多 */
        public void onLoadMore();

        /** 头部/底部因拖动或复位而变化 */
        public void onScroll();
    }
}
