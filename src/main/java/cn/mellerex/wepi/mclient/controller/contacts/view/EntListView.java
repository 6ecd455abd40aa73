/*
 * Builds a list whose header holds a nested list, hidden by default through a negative top padding
 * equal to that list's measured height. When refreshing is turned off, vertical drags change the
 * padding so the header slides between hidden and fully shown. The touch handler and
 * measureHeadHeight share headHeight and stateListHeigh, and the nested list forwards its own
 * touches here. setHeadAdapter must run before the header can be measured.
 */
package cn.mellerex.wepi.mclient.controller.contacts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;

/**
 * 企业通讯录自定义listView
 */
public class EntListView extends RefeshListView
{
	private LayoutInflater		inflater;
	private LinearLayout		headLayout;
	private int					headHeight;
	private int					startY;
	private int					lastY;
	private int					distanceY;
	private boolean				isPullable	= false;
	private int					stateListHeigh;
	private OnHeadListItemClickListner	listener;
	private HeadViewListView	headViewListView;

	public EntListView(Context context)
	{
		super(context);
		init(context);
	}

	public EntListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	@Override
	public void setRefreshable(boolean isRefreshable)
	{
		super.setRefreshable(isRefreshable);
		// Header dragging is enabled only while refresh is off, so the two pull gestures never act
		// together.
		isPullable = !isRefreshable;
	}

	// 初始化用加header
	private void init(Context context)
	{
		setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
		inflater = LayoutInflater.from(context);
		headLayout = (LinearLayout) inflater.inflate(R.layout.head_listview, null);
		headViewListView = (HeadViewListView) headLayout.findViewById(R.id.mlist);
		headViewListView.setEntListView(this);
		addHeaderView(headLayout, null, true);
	}

	// 提供内部HeadListView的方法，其ListView为上拉效果时需要给listView填充头
	public void setHeadAdapter(BaseAdapter adapter)
	{
		if (headLayout != null && headViewListView != null)
		{
			headViewListView.setAdapter(adapter);
			measureView(headViewListView);
			measureHeadHeight();
			headViewListView.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					if (listener != null)
					{
						// Clears the tracked drag positions before the click is passed to the
						// listener.
						startY = 0;
						lastY = 0;
						listener.onHeadItemClick(parent, view, position, id);
						// Re-measures after the listener runs, so any change in the header list's
						// height is picked up and the header is hidden again.
						measureHeadHeight();
					}
				}
			});
		}
	}

	// 动态获取headView的高度
	public void measureHeadHeight()
	{
		headHeight = headViewListView.getMeasuredHeight();
		// For example, a measured height of 300 gives padding -300, which moves the header fully
		// above the visible area.
		stateListHeigh = headHeight * -1;
		headLayout.setPadding(0, stateListHeigh, 0, 0);
	}

	// 提供给Activity中填入监听器
	public void setHeadItemListener(OnHeadListItemClickListner listener)
	{
		this.listener = listener;
	}

	// 不可刷新时，随手指移动调整头部的上边距，使其在隐藏与完全显示之间变化
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (isPullable)
		{
			// Re-read on every event, so padding set by measureHeadHeight or onRefreshComplete
			// becomes the new starting point.
			stateListHeigh = headLayout.getPaddingTop();
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				startY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				lastY = (int) event.getRawY();
				distanceY = lastY - startY;
				// Moving startY forward makes distanceY the change since the previous event, not
				// since the touch began.
				startY = lastY;
				// With headHeight 300 and padding -100, a move of +150 gives 50, which clamps to
				// 0; a move of -250 gives -350, which clamps to -300.
				if (distanceY > 0)
				{
					if (distanceY + stateListHeigh < 0)
					{
						stateListHeigh += distanceY;
					}
					else
					{
						stateListHeigh = 0;
					}
				}
				else if (distanceY < 0)
				{
					if (distanceY + stateListHeigh > -headHeight)
					{
						stateListHeigh += distanceY;
					}
					else
					{
						stateListHeigh = -headHeight;
					}
				}
				headLayout.setPadding(0, stateListHeigh, 0, 0);
				break;
			}
		}
		// Every event still reaches the superclass, so normal scrolling and refresh handling
		// continue.
		return super.onTouchEvent(event);
	}

	@Override
	public void onRefreshComplete()
	{
		super.onRefreshComplete();
		// After a refresh, the header is shown fully and its list plays its layout animation.
		headLayout.setPadding(0, 0, 0, 0);
		headViewListView.startLayoutAnimation();
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		try
		{
			// An IndexOutOfBoundsException raised while drawing children is printed instead of
			// propagating.
			super.dispatchDraw(canvas);
		}
		catch (IndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
	}

	// 头部列表子项点击监听
	public interface OnHeadListItemClickListner
	{
		void onHeadItemClick(AdapterView<?> parent, View view, int position, long id);
	}
}
