/*
 * Draws a grey full ring and, over it, a coloured arc whose sweep follows the progress.
 * setProgress clamps the value and invalidates, and onDraw works out a square that fits inside the
 * padding and is centred in the view.
 */
package cn.mellerex.wepi.mclient.controller.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度：圆环，进度 0~100
 */
public class DownloadView extends View {

    private static final int MAX_PROGRESS = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public DownloadView(Context context) {
        this(context, null);
    }

    public DownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3 dp stroke converted to pixels for the screen density, shared by both paints.
        float strokeWidth = 3 * context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(0xFF2E9E6B);
    }

    public void setProgress(int progress) {
        // Values outside the range are clamped, e.g. 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, MAX_PROGRESS));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the ring from being cut off at the view's edges.
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // The square side is the shorter padded dimension, centred along the longer one.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise, e.g. progress 25 sweeps 90
        // degrees.
        canvas.drawArc(oval, -90, 360f * progress / MAX_PROGRESS, false, progressPaint);
    }
}
