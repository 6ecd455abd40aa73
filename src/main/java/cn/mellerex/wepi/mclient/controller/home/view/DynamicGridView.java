/*
 * A grid whose items can be reordered by dragging. Picking an item copies its child view into a
 * translucent drawable, which dispatchDraw paints over the children, while the real child at the
 * dragged position is hidden. Move events shift that drawable by the finger's delta. When the
 * finger enters another item, the adapter's reorderItems moves the data and mDragPosition follows;
 * relayout then moves the blank slot. Release or cancel drops the item, and stopEditMode also ends
 * any drag. Reordering only happens when the adapter implements DynamicGridAdapterInterface.
 */
package cn.mellerex.wepi.mclient.controller.home.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可拖动排序的栅格：
 * startEditMode(position) 进入编辑状态并拾起该项，项的图像跟随手指移动；
 * 经过其它项时由适配器（DynamicGridAdapterInterface）调换位置；松手后放下。
 * 编辑状态下长按其它项可再次拾起，stopEditMode() 退出编辑状态。
 */
public class DynamicGridView extends GridView {

    /**
     * 拖动回调
     */
    public interface OnDragListener {
        /** 拾起 position 处的项 */
        void onDragStarted(int position);

        /** 拖动中的项从 oldPosition 移到了 newPosition */
        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private OnDragListener mDragListener;

    /**
     * Set by startEditMode, cleared by stopEditMode and reported by isEditMode; the drag code here
     * checks mDragPosition and mHoverCell instead.
     */
    private boolean mEditMode;

    /** 正在拖动的项的位置，未拖动时为 INVALID_POSITION */
    private int mDragPosition = INVALID_POSITION;

    /** 跟随手指的项图像 */
    private BitmapDrawable mHoverCell;
    private final Rect mHoverCellBounds = new Rect();

    /**
     * Last touch point in view coordinates; -1 means none has been seen since the last release.
     */
    private int mLastEventX = -1;
    private int mLastEventY = -1;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragListener(OnDragListener dragListener) {
        this.mDragListener = dragListener;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    /**
     * 进入编辑状态；position 有效时同时拾起该项
     */
    public void startEditMode(int position) {
        mEditMode = true;
        // INVALID_POSITION enters edit mode without lifting any item.
        if (position != INVALID_POSITION) {
            startDrag(position);
        }
    }

    /**
     * 退出编辑状态（正在拖动的项就地放下）
     */
    public void stopEditMode() {
        mEditMode = false;
        endDrag();
    }

    private DynamicGridAdapterInterface getDynamicAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof DynamicGridAdapterInterface ? (DynamicGridAdapterInterface) adapter : null;
    }

    private void startDrag(int position) {
        // The child index is the adapter position minus the first visible position; an item
        // scrolled off screen has no child, so nothing is picked.
        View cell = getChildAt(position - getFirstVisiblePosition());
        // A cell with zero width or height has not been laid out, and Bitmap.createBitmap rejects
        // zero sizes.
        if (cell == null || cell.getWidth() <= 0 || cell.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(bitmap));
        mHoverCell = new BitmapDrawable(getResources(), bitmap);
        // Alpha 200 of 255 leaves the lifted copy slightly see-through.
        mHoverCell.setAlpha(200);
        // The copy starts exactly over the original cell, so lifting it shows no jump.
        mHoverCellBounds.set(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
        mHoverCell.setBounds(mHoverCellBounds);

        mDragPosition = position;
        updateCellVisibility();
        if (mDragListener != null) {
            mDragListener.onDragStarted(position);
        }
        invalidate();
    }

    private void endDrag() {
        // Nothing is lifted, so stopEditMode outside a drag does no work.
        if (mDragPosition == INVALID_POSITION && mHoverCell == null) {
            return;
        }
        mDragPosition = INVALID_POSITION;
        mHoverCell = null;
        updateCellVisibility();
        invalidate();
    }

    /**
     * 拖动中的项在原位置留空，其余项可见
     */
    private void updateCellVisibility() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            // Child views are reused, so every visible one is reset, and the child at
            // mDragPosition is hidden to leave a gap where the item will land.
            getChildAt(i).setVisibility(first + i == mDragPosition ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // 适配器调换数据后重新布局，留空的位置跟着拖动项走
        updateCellVisibility();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastEventX = (int) event.getX();
                mLastEventY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragPosition != INVALID_POSITION && mHoverCell != null) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // A drag started without a DOWN seen here has no last point; the first move
                    // sets one and shifts by zero.
                    if (mLastEventX < 0) {
                        mLastEventX = x;
                        mLastEventY = y;
                    }
                    // Moving by the delta rather than to the finger keeps the spot where the cell
                    // was grabbed under the finger.
                    mHoverCellBounds.offset(x - mLastEventX, y - mLastEventY);
                    mHoverCell.setBounds(mHoverCellBounds);
                    mLastEventX = x;
                    mLastEventY = y;
                    swapIfNeeded(x, y);
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastEventX = -1;
                mLastEventY = -1;
                // Only a release during a drag is consumed here; any other release goes to
                // GridView as a normal tap or scroll.
                if (mDragPosition != INVALID_POSITION) {
                    endDrag();
                    // 交给 GridView 结束本次按下，不再触发点击
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 手指移到另一项上时，把拖动的项换到那里
     */
    private void swapIfNeeded(int x, int y) {
        int target = pointToPosition(x, y);
        DynamicGridAdapterInterface adapter = getDynamicAdapter();
        // Over a gap, over the dragged item itself, or without a reordering adapter, the copy just
        // keeps moving.
        if (target == INVALID_POSITION || target == mDragPosition || adapter == null) {
            return;
        }
        // Dragging from 2 onto 5 calls reorderItems(2, 5), then the listener with (2, 5), and the
        // drag continues from position 5.
        int oldPosition = mDragPosition;
        adapter.reorderItems(oldPosition, target);
        mDragPosition = target;
        if (mDragListener != null) {
            mDragListener.onDragPositionsChanged(oldPosition, target);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the lifted copy appears on top of them.
        super.dispatchDraw(canvas);
        if (mHoverCell != null) {
            mHoverCell.draw(canvas);
        }
    }
}
