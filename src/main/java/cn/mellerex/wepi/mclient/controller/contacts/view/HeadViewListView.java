/*
 * Provides the list embedded in EntListView's header. It measures to the full height of its rows,
 * which EntListView reads as the header height. Each touch event is first passed to the owning
 * EntListView so it can move the header, and is then handled normally.
 */
package cn.mellerex.wepi.mclient.controller.contacts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 嵌入EntListView头部的自定义listView
 */
public class HeadViewListView extends ListView
{
	private EntListView	entListView;

	public HeadViewListView(Context context)
	{
		super(context);
	}

	public HeadViewListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public HeadViewListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EntListView getEntListView()
	{
		return entListView;
	}

	public void setEntListView(EntListView entListView)
	{
		this.entListView = entListView;
	}

	// 以最大高度测量，使列表完全展开，便于获取整体高度
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// An AT_MOST spec with a very large size lets the list report the height of all its rows
		// instead of being limited by its parent.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	// 交给entListView处理
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (entListView != null)
		{
			// The owner's return value is ignored; this list still handles the event itself below.
			entListView.onTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}
}
