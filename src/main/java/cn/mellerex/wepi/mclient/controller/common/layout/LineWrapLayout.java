/*
 * Lays children out left to right, starting a new row when the next child would pass the usable
 * width. onMeasure and onLayout run the same wrapping rule: onMeasure derives the size from it and
 * onLayout places the children by it. The two must stay in step, or children would be placed
 * outside the measured height. The four spacing values are plain fields, and each setter requests
 * a new layout.
 */
package cn.mellerex.wepi.mclient.controller.common.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行布局：子视图从左到右排列，一行放不下时换到下一行
 * <p>
 * sideMargin：内容左右两侧留白；textMargin：每个子视图左右内边距；
 * paddingHor：同一行子视图的间距；paddingVer：行间距。
 */
public class LineWrapLayout extends ViewGroup {

    private int sideMargin;
    private int textMargin;
    private int paddingHor;
    private int paddingVer;

    public LineWrapLayout(Context context) {
        super(context);
    }

    public LineWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineWrapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each setter requests layout so the new spacing is applied on the next pass.
     */
    public void setSideMargin(int sideMargin) {
        this.sideMargin = sideMargin;
        requestLayout();
    }

    public void setTextMargin(int textMargin) {
        this.textMargin = textMargin;
        requestLayout();
    }

    public void setPaddingHor(int paddingHor) {
        this.paddingHor = paddingHor;
        requestLayout();
    }

    public void setPaddingVer(int paddingVer) {
        this.paddingVer = paddingVer;
        requestLayout();
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        // The text margin becomes the child's horizontal padding when it is added, so
        // setTextMargin affects only children added afterwards.
        child.setPadding(textMargin, child.getPaddingTop(), textMargin, child.getPaddingBottom());
        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Usable row width is the given width minus padding and both side margins, e.g. 720 - 0 -
        // 0 - 2*20 = 680; an unspecified width is treated as unlimited.
        int maxLineWidth = (widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize)
                - getPaddingLeft() - getPaddingRight() - 2 * sideMargin;

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // GONE children take no space; onLayout skips them the same way.
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A child wider than a whole row is clamped to the row width; the max with 0 guards
            // against margins larger than the width.
            int cw = Math.min(child.getMeasuredWidth(), Math.max(maxLineWidth, 0));
            int ch = child.getMeasuredHeight();
            // A row wraps only if it already holds a child, so the first child of a row is always
            // placed. With a row width of 300, paddingHor 10 and widths 120, 120, 80: 120, then
            // 250, then 340 > 300 wraps.
            if (lineWidth > 0 && lineWidth + paddingHor + cw > maxLineWidth) {
                // 换行
                height += lineHeight + paddingVer;
                usedWidth = Math.max(usedWidth, lineWidth);
                lineWidth = cw;
                lineHeight = ch;
            } else {
                lineWidth += (lineWidth > 0 ? paddingHor : 0) + cw;
                lineHeight = Math.max(lineHeight, ch);
            }
        }
        // The last row is added after the loop; with no visible children the content height stays
        // 0.
        height += lineHeight;
        usedWidth = Math.max(usedWidth, lineWidth);

        // EXACTLY takes the parent's width as is, otherwise the widest row plus padding and
        // margins is used, capped under AT_MOST.
        int measuredWidth = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight() + 2 * sideMargin;
        if (widthMode == MeasureSpec.AT_MOST) {
            measuredWidth = Math.min(measuredWidth, widthSize);
        }
        int measuredHeight = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft() + sideMargin;
        // Uses the actual bounds; x already includes the trailing gap, so x + cw > right matches
        // the lineWidth + paddingHor + cw > maxLineWidth test in onMeasure.
        int right = r - l - getPaddingRight() - sideMargin;
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = Math.min(child.getMeasuredWidth(), Math.max(right - left, 0));
            int ch = child.getMeasuredHeight();
            if (x > left && x + cw > right) {
                x = left;
                y += lineHeight + paddingVer;
                lineHeight = 0;
            }
            // Children keep their own height and align to the top of their row rather than being
            // stretched.
            child.layout(x, y, x + cw, y + ch);
            x += cw + paddingHor;
            lineHeight = Math.max(lineHeight, ch);
        }
    }
}
