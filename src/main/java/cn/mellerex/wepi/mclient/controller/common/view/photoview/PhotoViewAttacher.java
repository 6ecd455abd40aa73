/*
 * Adds pinch zoom, double-tap zoom and drag to an ImageView by owning its image matrix. The drawn
 * matrix is a base fit, computed from the scale type and from the view and drawable sizes,
 * followed by a supplementary matrix that gestures change; every change is bounds-corrected before
 * it is set on the view. The attacher is the view's touch and layout listener, so touches feed
 * both gesture detectors and a bounds change recomputes the fit, which resets the zoom.
 */
package cn.mellerex.wepi.mclient.controller.common.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.lang.ref.WeakReference;

/**
 * 给 ImageView 加上缩放：双指缩放、双击在 1/1.75/3 倍之间切换、放大后拖动
 * <p>
 * 图片换了或视图大小变了后调用 update() 重新计算初始显示。
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Scale limits as measured by getScale, that is relative to the base fit and not to the
     * drawable's pixels.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;

    /**
     * Weak, so every access goes through getImageView and must handle a cleared reference.
     */
    private final WeakReference<ImageView> mImageView;
    /**
     * Base holds the initial fit, supplementary holds gesture zoom and pan, and draw is reused
     * scratch space for their product.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];

    private final ScaleGestureDetector mScaleDetector;
    private final android.view.GestureDetector mGestureDetector;

    private boolean mZoomEnabled = true;
    private ScaleType mScaleType = ScaleType.FIT_CENTER;
    private int mIvTop, mIvRight, mIvBottom, mIvLeft;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = new WeakReference<ImageView>(imageView);
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        setImageViewScaleTypeMatrix(imageView);

        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        // A NaN or infinite factor would corrupt the matrix for all later
                        // gestures, so that step is dropped.
                        if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                            return false;
                        }
                        float scale = getScale();
                        // Zooming in is allowed below MAX_SCALE and zooming out above half of
                        // MIN_SCALE; e.g. at scale 3.0 a factor of 1.1 is ignored but 0.9 applies.
                        // The test runs before the step, so one step can land just past a limit.
                        if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE / 2 || factor > 1f)) {
                            mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                            checkAndDisplayMatrix();
                        }
                        return true;
                    }
                });

        mGestureDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        // A drag is ignored during a pinch so the two gestures do not both move
                        // the image.
                        if (!mScaleDetector.isInProgress()) {
                            // GestureDetector distances are the previous position minus the
                            // current one, hence the negation, so the image moves with the finger.
                            mSuppMatrix.postTranslate(-distanceX, -distanceY);
                            checkAndDisplayMatrix();
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        float scale = getScale();
                        float target;
                        // Below 1.75 goes to 1.75, below 3 goes to 3, and anything higher goes
                        // back to 1, each time about the tapped point.
                        if (scale < MID_SCALE) {
                            target = MID_SCALE;
                        } else if (scale < MAX_SCALE) {
                            target = MAX_SCALE;
                        } else {
                            target = MIN_SCALE;
                        }
                        setScale(target, e.getX(), e.getY());
                        return true;
                    }
                });
    }

    /**
     * 重新计算图片的初始显示（换图或视图大小改变后）
     */
    public void update() {
        ImageView imageView = getImageView();
        if (imageView != null) {
            if (mZoomEnabled) {
                setImageViewScaleTypeMatrix(imageView);
            }
            // Also resets any zoom and pan, since updateBaseMatrix clears the supplementary
            // matrix.
            updateBaseMatrix(imageView.getDrawable());
        }
    }

    public void setZoomable(boolean zoomable) {
        mZoomEnabled = zoomable;
        update();
    }

    /**
     * 图片初始的显示方式（MATRIX 不支持）
     */
    public void setScaleType(ScaleType scaleType) {
        // MATRIX is refused because the base fit needs one of the other modes; null and the
        // current value change nothing.
        if (scaleType != null && scaleType != ScaleType.MATRIX && scaleType != mScaleType) {
            mScaleType = scaleType;
            update();
        }
    }

    private ImageView getImageView() {
        return mImageView.get();
    }

    private static void setImageViewScaleTypeMatrix(ImageView imageView) {
        // PhotoView is skipped because its setScaleType sends the value to the attacher, which
        // ignores MATRIX, and PhotoView sets MATRIX itself.
        if (!(imageView instanceof PhotoView) && imageView.getScaleType() != ScaleType.MATRIX) {
            imageView.setScaleType(ScaleType.MATRIX);
        }
    }

    private float getScale() {
        // Reads only the X scale of the supplementary matrix, so 1 means the base fit, however far
        // the base matrix scaled the drawable.
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    private void setScale(float scale, float focalX, float focalY) {
        float current = getScale();
        // Guards the division, since a zero scale would give an infinite step. Example: going from
        // 1.75 to 3.0 scales by 3.0 / 1.75 ≈ 1.714.
        if (current > 0) {
            float delta = scale / current;
            mSuppMatrix.postScale(delta, delta, focalX, focalY);
            checkAndDisplayMatrix();
        }
    }

    private Matrix getDrawMatrix() {
        // postConcat applies the base matrix first and the supplementary one after it; the
        // returned object is shared and is overwritten on the next call.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private RectF getDisplayRect(Matrix matrix) {
        ImageView imageView = getImageView();
        Drawable d = imageView == null ? null : imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // The result is the shared mDisplayRect, valid until the next call; null means there is no
        // view or no drawable.
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private void checkAndDisplayMatrix() {
        // Bounds are corrected before the matrix reaches the view, so an out-of-range position is
        // never drawn.
        checkMatrixBounds();
        ImageView imageView = getImageView();
        if (imageView != null) {
            imageView.setImageMatrix(getDrawMatrix());
        }
    }

    /**
     * 图片比视图小时居中，比视图大时不留出空白
     */
    private void checkMatrixBounds() {
        ImageView imageView = getImageView();
        if (imageView == null) {
            return;
        }
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return;
        }
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;

        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (height <= viewHeight) {
            // Example: with a content height of 1000, an image 600 high with its top at 100 gives
            // deltaY = 200 - 100 = 100, which centres it with its top at 200.
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            // An image taller than the view with a gap at the top, e.g. top at 50, is moved up by
            // 50.
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            // Likewise a gap at the bottom, e.g. bottom at 800 in a 1000-high view, moves it down
            // by 200.
            deltaY = viewHeight - rect.bottom;
        }

        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
        mSuppMatrix.postTranslate(deltaX, deltaY);
    }

    private void updateBaseMatrix(Drawable d) {
        ImageView imageView = getImageView();
        if (imageView == null || d == null) {
            return;
        }
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();

        mBaseMatrix.reset();
        // Before layout, or for a drawable without an intrinsic size, the base matrix stays the
        // identity.
        if (viewWidth > 0 && viewHeight > 0 && drawableWidth > 0 && drawableHeight > 0) {
            float widthScale = viewWidth / drawableWidth;
            float heightScale = viewHeight / drawableHeight;
            if (mScaleType == ScaleType.CENTER) {
                mBaseMatrix.postTranslate((viewWidth - drawableWidth) / 2F, (viewHeight - drawableHeight) / 2F);
            } else if (mScaleType == ScaleType.CENTER_CROP) {
                // Fills the view and crops the rest; e.g. a 540×540 drawable in a 1080×1920 view
                // scales by 1920/540 ≈ 3.56 to 1920×1920 and shifts left by 420.
                float scale = Math.max(widthScale, heightScale);
                mBaseMatrix.postScale(scale, scale);
                mBaseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F,
                        (viewHeight - drawableHeight * scale) / 2F);
            } else if (mScaleType == ScaleType.CENTER_INSIDE) {
                // Fits the whole drawable but never enlarges it beyond its intrinsic size.
                float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
                mBaseMatrix.postScale(scale, scale);
                mBaseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F,
                        (viewHeight - drawableHeight * scale) / 2F);
            } else {
                RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
                RectF dst = new RectF(0, 0, viewWidth, viewHeight);
                Matrix.ScaleToFit fit;
                if (mScaleType == ScaleType.FIT_START) {
                    fit = Matrix.ScaleToFit.START;
                } else if (mScaleType == ScaleType.FIT_END) {
                    fit = Matrix.ScaleToFit.END;
                } else if (mScaleType == ScaleType.FIT_XY) {
                    fit = Matrix.ScaleToFit.FILL;
                } else {
                    fit = Matrix.ScaleToFit.CENTER;
                }
                mBaseMatrix.setRectToRect(src, dst, fit);
            }
        }
        // Resetting the supplementary matrix drops the user's zoom and pan whenever the base is
        // recomputed.
        mSuppMatrix.reset();
        checkAndDisplayMatrix();
    }

    @Override
    public void onGlobalLayout() {
        ImageView imageView = getImageView();
        if (imageView != null) {
            int top = imageView.getTop();
            int right = imageView.getRight();
            int bottom = imageView.getBottom();
            int left = imageView.getLeft();
            // This listener fires on layout passes of the whole tree, so only changed bounds
            // trigger a recompute; a move without a resize also counts.
            if (top != mIvTop || bottom != mIvBottom || left != mIvLeft || right != mIvRight) {
                updateBaseMatrix(imageView.getDrawable());
                mIvTop = top;
                mIvRight = right;
                mIvBottom = bottom;
                mIvLeft = left;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Returning false with zoom off or no drawable leaves the touch to the view's other
        // handling.
        if (!mZoomEnabled || !(v instanceof ImageView) || ((ImageView) v).getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (parent != null) {
                // Keeps scrolling parents from taking over the gesture for the rest of this touch
                // stream.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // 缩得比原图小时复原
            if (getScale() < MIN_SCALE) {
                // Scaling about the middle of the displayed image keeps it in place while it grows
                // back.
                RectF rect = getDisplayRect(getDrawMatrix());
                if (rect != null) {
                    setScale(MIN_SCALE, rect.centerX(), rect.centerY());
                }
            }
            break;
        default:
            break;
        }
        // Every event goes to both detectors, after the snap-back above on UP or CANCEL.
        mScaleDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);
        // Consuming every event keeps the rest of the stream coming to this listener.
        return true;
    }
}
