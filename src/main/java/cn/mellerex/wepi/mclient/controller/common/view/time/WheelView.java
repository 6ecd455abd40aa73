/*
 * Draws a vertical picker of adapter strings and turns touch into item changes. Drags from the
 * GestureDetector go straight into doScroll. Flings and end-of-gesture snapping run on the
 * Scroller, which computeScroll polls each frame and also feeds into doScroll. doScroll keeps the
 * shared scrollingOffset under one row by moving whole rows into currentItem through
 * setCurrentItem, which notifies the listeners. isJustifying tells computeScroll whether a
 * finished animation was a fling that still needs snapping or the snap itself.
 */
package cn.mellerex.wepi.mclient.controller.common.view.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件
 * <p>
 * 显示 5 项，中间一项为当前项（其右侧显示 label）；上下拖动或快速滑动切换，松手后对齐到最近一项。
 * 当前项变化时通知 OnWheelChangedListener。cyclic 为 true 时首尾相接。
 */
public class WheelView extends View {

    /**
     * The view is five rows tall, and onDraw paints one extra row above and below so rows sliding
     * in by scrollingOffset are already drawn.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int TEXT_SIZE_SP = 18;
    private static final int LABEL_OFFSET_DP = 6;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private boolean isCyclic = false;
    private String label;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final TextPaint itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Twice the scaled text size in pixels; every offset, snap threshold and row position is
     * measured in these units.
     */
    private final int itemHeight;
    private final int labelOffset;

    /** 拖动产生的、还不足一项的偏移（像素，向下为正） */
    private int scrollingOffset;
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private int lastScrollY;
    private boolean isJustifying;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        float textSize = TEXT_SIZE_SP * context.getResources().getDisplayMetrics().scaledDensity;
        itemPaint.setTextSize(textSize);
        itemPaint.setColor(Color.GRAY);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(textSize);
        valuePaint.setColor(Color.BLACK);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(density);
        itemHeight = (int) (textSize * 2);
        labelOffset = (int) (LABEL_OFFSET_DP * density);

        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stopping the scroller on touch lets a finger catch a wheel that is still
                // flinging or snapping.
                scroller.forceFinished(true);
                isJustifying = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector reports distance as old minus new position, so it is negated to
                // make a downward drag positive.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                isJustifying = false;
                // Starts at 0 with effectively unbounded Y limits; computeScroll itself stops the
                // fling at the ends of a non-cyclic list.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (isCyclic) {
                // Wraps negative indices too: with count 12, index -1 gives ((-1 % 12) + 12) % 12
                // = 11.
                index = ((index % count) + count) % count;
            } else {
                return;
            }
        }
        // Listeners fire only on a real change; setting the same index again just redraws.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
        }
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    /**
     * 显示在当前项右侧的文字，如“年”
     */
    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        scrollingOffset += delta;
        // Integer division truncates toward zero, so only whole rows move. With itemHeight 100,
        // currentItem 5, offset 30 and delta 250, the offset becomes 280, items 2 and pos 3. The
        // remaining 80 draws item 3 80 pixels below centre.
        int items = scrollingOffset / itemHeight;
        int pos = currentItem - items;
        if (isCyclic) {
            pos = ((pos % count) + count) % count;
        } else {
            // 到头时不再移动
            if (pos < 0) {
                // Past the first item the wheel moves at most currentItem rows. The offset is
                // capped so that nothing is left after subtracting those rows, which pins the
                // wheel on item 0 with offset 0. The last-item branch below does the same with
                // items negative.
                items = currentItem;
                pos = 0;
                scrollingOffset = Math.min(scrollingOffset, items * itemHeight);
            } else if (pos >= count) {
                items = currentItem - count + 1;
                pos = count - 1;
                scrollingOffset = Math.max(scrollingOffset, items * itemHeight);
            }
        }
        // The value read before setCurrentItem is used, so if a listener changes scrollingOffset
        // during notification, that change is overwritten.
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos);
        }
        scrollingOffset = offset - items * itemHeight;
        invalidate();
    }

    private void justify() {
        if (scrollingOffset != 0) {
            int offset = scrollingOffset;
            // A positive offset moves rows down and brings item currentItem - 1 toward the centre,
            // so a neighbour exists when currentItem > 0. A negative offset needs a following item
            // instead.
            boolean hasNext = offset > 0 ? currentItem > 0 : currentItem < getItemsCount() - 1;
            if ((isCyclic || hasNext) && Math.abs(offset) > itemHeight / 2) {
                // Past half a row, the snap continues to the neighbour instead of returning. With
                // itemHeight 100, offset 60 becomes -40, so the scroll adds 40 more; doScroll
                // reaches 100 and the previous item becomes current with offset 0. An offset of 30
                // just scrolls back 30.
                offset += offset > 0 ? -itemHeight : itemHeight;
            }
            isJustifying = true;
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, -offset, 200);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            int delta = currY - lastScrollY;
            lastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            // On a non-cyclic list, a fling that reaches an end row with at least half a row of
            // overscroll is cut short, and justify then snaps it back.
            if (!isJustifying && !isCyclic && (currentItem == 0 || currentItem == getItemsCount() - 1)
                    && Math.abs(scrollingOffset) >= itemHeight / 2) {
                scroller.forceFinished(true);
            }
            // A finished fling hands over to justify. A finished snap only clears the flag,
            // leaving the Scroller idle so later calls do nothing.
            if (scroller.isFinished()) {
                if (!isJustifying) {
                    justify();
                } else {
                    isJustifying = false;
                }
            }
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            // Without an adapter, or when disabled, every event is consumed and ignored.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        // After a fling the scroller is running, and computeScroll justifies when it ends; a plain
        // drag is snapped here instead.
        if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
            justify();
        }
        return handled || super.onTouchEvent(event);
    }

    private String getItemText(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return null;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return null;
            }
            index = ((index % count) + count) % count;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxText = 0;
        int count = getItemsCount();
        // Width comes from at most the first 100 items, so longer texts after them are not
        // counted.
        for (int i = 0; i < count && i < 100; i++) {
            String text = adapter.getItem(i);
            if (text != null) {
                maxText = Math.max(maxText, valuePaint.measureText(text));
            }
        }
        float labelWidth = label == null ? 0 : labelOffset + valuePaint.measureText(label);
        int width = (int) (maxText + 2 * labelWidth) + getPaddingLeft() + getPaddingRight() + 2 * labelOffset;
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentLeft = getPaddingLeft();
        int contentRight = getWidth() - getPaddingRight();
        float centerX = (contentLeft + contentRight) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        // 当前项上下的分隔线
        canvas.drawLine(contentLeft, centerY - itemHeight / 2f, contentRight, centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(contentLeft, centerY + itemHeight / 2f, contentRight, centerY + itemHeight / 2f, linePaint);

        Paint.FontMetrics fm = itemPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2;
        // half is 3, so rows -3 to 3 around the current item are drawn; null texts past the ends
        // of a non-cyclic list are skipped.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = getItemText(currentItem + i);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollingOffset;
            if (i == 0) {
                valuePaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, centerX, y + baselineShift, valuePaint);
            } else {
                // Rows fade with distance from centre, with a floor of 0.2 (alpha 51). With
                // itemHeight 100, a row 100 px away gets 255 × (1 - 100/350) = 182, and one 200 px
                // away gets 109.
                int alpha = (int) (255 * Math.max(0.2f, 1f - Math.abs(y - centerY) / (itemHeight * (half + 0.5f))));
                itemPaint.setAlpha(alpha);
                canvas.drawText(text, centerX, y + baselineShift, itemPaint);
            }
        }
        if (label != null) {
            String text = getItemText(currentItem);
            float textWidth = text == null ? 0 : valuePaint.measureText(text);
            // valuePaint also draws the current item centred, so its alignment switches to LEFT
            // for the label and is put back afterwards.
            valuePaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label, centerX + textWidth / 2 + labelOffset, centerY + baselineShift, valuePaint);
            valuePaint.setTextAlign(Paint.Align.CENTER);
        }
    }
}
