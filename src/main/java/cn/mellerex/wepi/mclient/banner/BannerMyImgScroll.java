/*
 * A ViewPager that shows a list of views as pages and uses a main-thread Handler to advance one
 * page every mScrollTime milliseconds, wrapping from the last page to the first. start installs
 * the pages, builds one dot per page in the optional dot container, sets a fresh adapter and
 * starts the timer. A page-change listener keeps the highlighted dot in step. Touch down and
 * detach stop the timer; touch up, cancel and attach restart it, and mTimerRunning keeps at most
 * one chain of posts alive.
 */
package cn.mellerex.wepi.mclient.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：一组页面左右滑动，并按设定的间隔自动翻到下一页（最后一页之后回到第一页）。
 * 手指按住时暂停自动翻页；ovalLayout 中显示与页数相同的圆点，当前页的圆点高亮。
 */
public class BannerMyImgScroll extends ViewPager {

    /**
     * Bound to the main looper so the scroll task runs on the UI thread, where setCurrentItem has
     * to be called.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** 页面 */
    private List<View> mListViews = new ArrayList<View>();
    /** 自动翻页间隔（毫秒），不大于 0 时不自动翻页 */
    private int mScrollTime;
    /** 圆点容器 */
    private LinearLayout mOvalLayout;
    /** 圆点布局中要切换背景的控件 id */
    private int mOvalLayoutItemId;
    /** 当前页圆点背景 */
    private int mFocusedId;
    /** 其它页圆点背景 */
    private int mNormalId;
    /** 当前高亮的圆点 */
    private int mOvalIndex = -1;

    /**
     * Set while a chain of mScrollTask posts is alive; the task reposts itself only while this is
     * true, so clearing it together with removeCallbacks ends the chain.
     */
    private boolean mTimerRunning;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            int count = mListViews.size();
            if (count > 1) {
                // With 3 pages and page 2 showing, next is (2 + 1) % 3 = 0, which jumps back to
                // the first page.
                int next = (getCurrentItem() + 1) % count;
                // 回到第一页时不做滑动动画
                setCurrentItem(next, next != 0);
            }
            // The task reschedules itself instead of using a repeating timer, so each tick is a
            // single pending post that stopTimer can remove.
            if (mTimerRunning) {
                mHandler.postDelayed(this, mScrollTime);
            }
        }
    };

    public BannerMyImgScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Timer flips and user swipes both fire onPageSelected, so the dots follow either one.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectOval(position);
            }
        });
    }

    /**
     * 开始轮播（可重复调用，每次替换全部页面）
     *
     * @param activity         宿主
     * @param imgList          页面
     * @param scrollTime       自动翻页间隔（毫秒）
     * @param ovalLayout       圆点容器，为 null 时不显示圆点
     * @param ovalLayoutId     单个圆点的布局
     * @param ovalLayoutItemId 圆点布局中切换背景的控件
     * @param focusedId        当前页圆点背景
     * @param normalId         其它页圆点背景
     */
    public void start(Activity activity, List<View> imgList, int scrollTime, LinearLayout ovalLayout,
                      int ovalLayoutId, int ovalLayoutItemId, int focusedId, int normalId) {
        // Clears the running flag and any pending tick first, so the old chain cannot act on the
        // new pages and startTimer at the end is free to post again.
        stopTimer();
        // Copies the caller's list so that later changes to it do not alter the page count the
        // adapter reports.
        mListViews = new ArrayList<View>(imgList);
        mScrollTime = scrollTime;
        mOvalLayout = ovalLayout;
        mOvalLayoutItemId = ovalLayoutItemId;
        mFocusedId = focusedId;
        mNormalId = normalId;
        // Reset so that selectOval does not try to restore a dot from the old set, which
        // removeAllViews discards.
        mOvalIndex = -1;

        if (mOvalLayout != null) {
            mOvalLayout.removeAllViews();
            // 只有一页时不需要圆点
            if (mListViews.size() > 1) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                for (int i = 0; i < mListViews.size(); i++) {
                    // Inflated without attaching, so the container's layout params apply, then
                    // added explicitly.
                    View oval = inflater.inflate(ovalLayoutId, mOvalLayout, false);
                    mOvalLayout.addView(oval);
                    View item = oval.findViewById(mOvalLayoutItemId);
                    if (item != null) {
                        item.setBackgroundResource(mNormalId);
                    }
                }
            }
        }

        setAdapter(new ScrollAdapter());
        setCurrentItem(0, false);
        // Dot 0 is highlighted directly instead of relying on a page-change callback for the first
        // page.
        selectOval(0);
        startTimer();
    }

    private void selectOval(int position) {
        // Returns when there is no dot container or no dot for this position, which covers the
        // single-page case where no dots are built.
        if (mOvalLayout == null || position >= mOvalLayout.getChildCount()) {
            return;
        }
        // The range check skips the -1 value set by start, when there is no previous dot to
        // restore.
        if (mOvalIndex >= 0 && mOvalIndex < mOvalLayout.getChildCount()) {
            View old = mOvalLayout.getChildAt(mOvalIndex).findViewById(mOvalLayoutItemId);
            if (old != null) {
                old.setBackgroundResource(mNormalId);
            }
        }
        View current = mOvalLayout.getChildAt(position).findViewById(mOvalLayoutItemId);
        if (current != null) {
            current.setBackgroundResource(mFocusedId);
        }
        mOvalIndex = position;
    }

    protected void startTimer() {
        // Starts only if not already running, the interval is positive and there are at least two
        // pages; otherwise nothing is posted.
        if (!mTimerRunning && mScrollTime > 0 && mListViews.size() > 1) {
            mTimerRunning = true;
            mHandler.postDelayed(mScrollTask, mScrollTime);
        }
    }

    protected void stopTimer() {
        mTimerRunning = false;
        mHandler.removeCallbacks(mScrollTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The timer pauses while a finger is down and resumes on release or cancel; the event is
        // still passed on, so swiping keeps working.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopTimer();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startTimer();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A banner added back to a window resumes scrolling without another start call.
        startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped before detaching, so the handler does not keep posting for a view that is off
        // screen.
        stopTimer();
        super.onDetachedFromWindow();
    }

    private class ScrollAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, so identity is the right comparison.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mListViews.get(position);
            // 页面可能还挂在上一次 start 的父容器上
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Each page is a single view instance that is added here and taken out again in
            // destroyItem when it leaves the pager's cache.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
