/*
 * Adds pull-to-refresh to a ListView through a header that normally sits hidden by a negative top
 * padding equal to its measured height. While the list is at its top, finger travel divided by
 * RATIO reveals the header. That travel drives a state machine from DONE through PULL_TO_REFRESH
 * to RELEASE_TO_REFRESH. Lifting the finger in the release state moves to REFRESHING and calls the
 * listener, and onRefreshComplete returns to DONE.
 */
package cn.mellerex.wepi.mclient.controller.contacts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mellerex.wepi.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的 ListView：列表在顶部时下拉露出刷新头，拉过刷新头高度后松开即回调 OnRefreshListener，
 * 调用方完成后调用 onRefreshComplete。刷新头是列表的第一个 header。
 * <p>
 * 设置监听器后才可下拉刷新；setRefreshable(false) 可关闭。
 */
public class RefeshListView extends ListView {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	/**
	 * While REFRESHING, moves are ignored until onRefreshComplete.
	 */
	private static final int REFRESHING = 3;
	/** 手指移动距离与刷新头露出距离之比 */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ProgressBar progressBar;
	/**
	 * Measured once at construction; used both to hide the header and as the pull distance needed
	 * to arm a refresh.
	 */
	private int headContentHeight;

	private int state = DONE;
	/** 本次触摸是否已记录起点 */
	private boolean isRecored;
	private int startY;
	private boolean isRefreshable;
	private OnRefreshListener refreshListener;

	public RefeshListView(Context context) {
		super(context);
		init(context);
	}

	public RefeshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.refresh_listview_head, null);
		tipsTextview = (TextView) headView.findViewById(R.id.refresh_head_tips);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.refresh_head_last_updated);
		progressBar = (ProgressBar) headView.findViewById(R.id.refresh_head_progress);

		// The header has not been laid out yet, so it is measured here to get its height before
		// hiding it.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		addHeaderView(headView, null, false);
		changeHeaderViewByState();
	}

	/**
	 * 按布局参数测量子视图（高度不限），用于在显示前得到其高度
	 */
	protected void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A width spec of size 0 from the layout width: MATCH_PARENT or WRAP_CONTENT gives an
		// unspecified width, and a fixed width gives that exact size.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setRefreshable(boolean isRefreshable) {
		this.isRefreshable = isRefreshable;
	}

	/**
	 * Setting a listener also turns pulling on; a later setRefreshable(false) turns it off again.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshable) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The start point is recorded only when the first row, the header, is visible; a
				// list scrolled down does not begin a pull.
				if (getFirstVisiblePosition() == 0 && !isRecored) {
					isRecored = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// If the touch began lower in the list, the start is taken from the first move at
				// which the list reaches its top.
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = y;
				}
				if (state != REFRESHING && isRecored) {
					// Example: with RATIO 3 and an 80 px header, a 300 px drag gives pulled 100,
					// arms RELEASE_TO_REFRESH and sets the top padding to 20.
					int pulled = (y - startY) / RATIO;
					if (state == RELEASE_TO_REFRESH) {
						// Keeps the list pinned to its top while the header is being pulled.
						setSelection(0);
						if (pulled < headContentHeight && pulled > 0) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						} else if (pulled <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if (pulled >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
						} else if (pulled <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == DONE && pulled > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						headView.setPadding(0, pulled - headContentHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing before the header is fully shown cancels; releasing after it was armed
				// starts the refresh and shows the progress bar.
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				}
				// Cleared on every release so the next touch records a fresh start.
				isRecored = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.refresh_pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.refresh_release_to_refresh);
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText(R.string.refresh_refreshing);
			break;
		case DONE:
		default:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.refresh_pull_to_refresh);
			break;
		}
	}

	/**
	 * 刷新完成：收起刷新头并记下更新时间
	 */
	public void onRefreshComplete() {
		// DONE hides the header again through changeHeaderViewByState; the time shown is the
		// device clock as month-day hour:minute.
		state = DONE;
		lastUpdatedTextView.setText(getContext().getString(R.string.refresh_last_updated,
				new SimpleDateFormat("MM-dd HH:mm").format(new Date())));
		changeHeaderViewByState();
	}

	/**
	 * 下拉刷新的回调
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}
}
