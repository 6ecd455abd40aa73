package cn.mellerex.wepi.mclient.controller.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays children out left to right in rows, wrapping when the next cell would pass the parent's
 * width. Cell sizes come from lists filled by the setters, indexed by child position.
 */
public class WrapLinearlayoutView extends ViewGroup {
	private List<Integer> mCellWidth = new ArrayList<Integer>();
	private List<Integer> mCellHeight = new ArrayList<Integer>();

	public WrapLinearlayoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WrapLinearlayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WrapLinearlayoutView(Context context) {
		super(context);
	}

	/**
	 * Appends rather than replaces: call once per child, in child order, so entry i sizes child i.
	 */
	public void setmCellWidth(int w) {
		mCellWidth.add(w);
		requestLayout();
	}

	public void setmCellHeight(int h) {
		mCellHeight.add(h);
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int fatherViewWidth = r - l;
		int count = getChildCount();
		int curWidth = 0;
		int curHeight = 0;

		for (int i = 0; i < count; ++i) {
			// Needs one width entry per child; fewer entries than children throws
			// IndexOutOfBoundsException.
			int childWidth = mCellWidth.get(i);
			View child = getChildAt(i);
			// On overflow the child starts a new row at x 0, and curWidth is advanced past it,
			// so the next child is placed after it on the same row.
			if (curWidth + childWidth > fatherViewWidth) {
				// Every row uses the first height entry; with height 30 the rows sit at y 0, 30,
				// 60.
				curHeight += mCellHeight.get(0);
				curWidth = 0;
				child.layout(curWidth, curHeight, curWidth + childWidth, mCellHeight.get(0) + curHeight);
				curWidth = childWidth;
			} else {
				child.layout(curWidth, curHeight, curWidth + childWidth, mCellHeight.get(0) + curHeight);
				curWidth += childWidth;
			}

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthCount = 0;
		int heightCount = 0;
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			System.out.println(mCellHeight.size() + "=======" + i);
		    int widthSpe = MeasureSpec.makeMeasureSpec(mCellWidth.get(i), MeasureSpec.AT_MOST);
		    // Measuring reads one height entry per child, so unlike layout this also needs as many
		    // height entries as children.
		    int heightSpe = MeasureSpec.makeMeasureSpec(mCellHeight.get(i), MeasureSpec.AT_MOST);
		    View child = getChildAt(i);
		    child.measure(widthSpe, heightSpe);
			widthCount += mCellWidth.get(i);
			heightCount += mCellHeight.get(i);
		}
		// The height covers every row, each as tall as the first height entry; the width is the sum of
		// all cell widths, clipped by the parent's spec.
		int measuredWidth = resolveSize(widthCount, widthMeasureSpec);
		int rowWidth = 0;
		int rowsHeight = 0;
		for (int i = 0; i < count; ++i) {
			if (rowWidth + mCellWidth.get(i) > measuredWidth) {
				rowsHeight += mCellHeight.get(0);
				rowWidth = 0;
			}
			rowWidth += mCellWidth.get(i);
		}
		if (count > 0) {
			rowsHeight += mCellHeight.get(0);
		}
		setMeasuredDimension(measuredWidth, resolveSize(rowsHeight, heightMeasureSpec));
	}

}
