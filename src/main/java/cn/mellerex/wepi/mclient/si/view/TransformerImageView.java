/*
 * Shows an image in a frame with a progress spinner centred over it; the spinner is hidden once a
 * non-null bitmap reaches the image view, whether through setImageBitmap here or directly through
 * getImageView. Zoom, rotation and panning are applied as view transforms (scale, rotation,
 * translation), and the bitmap itself is never changed. The scale field is shared state: setScale
 * clamps it, and the touch handler reads it to decide whether to pan and whether the parent may
 * intercept. Gestures work only after setTouch has been called.
 */
package cn.mellerex.wepi.mclient.si.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * 可缩放、旋转、拖动的大图，图片载入前显示进度圈
 */
public class TransformerImageView extends FrameLayout {

	private static final float ZOOM_STEP = 1.25f;
	private static final float MIN_SCALE = 0.5f;
	private static final float MAX_SCALE = 4f;

	private ImageView imageView;
	private ProgressBar progressBar;
	private float scale = 1f;

	/**
	 * @param mode 显示方式：1 为居中适应屏幕，其它为居中原尺寸
	 */
	public TransformerImageView(Context context, int mode) {
		super(context);
		// The anonymous subclass hooks setImageBitmap so that every caller path hides the spinner;
		// other image setters do not hide it.
		imageView = new ImageView(context) {
			@Override
			public void setImageBitmap(Bitmap bm) {
				super.setImageBitmap(bm);
				if (bm != null) {
					hideProgressBar();
				}
			}
		};
		imageView.setScaleType(mode == 1 ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER);
		addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		progressBar = new ProgressBar(context);
		addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	public void hideProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * 打开手势：单指拖动，双指缩放
	 */
	public void setTouch() {
		final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// getScaleFactor is the change since the previous event, so multiplying
						// accumulates the pinch; setScale clamps the result.
						setScale(scale * detector.getScaleFactor());
						return true;
					}
				});
		imageView.setOnTouchListener(new OnTouchListener() {
			private float lastX;
			private float lastY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector sees each event first, so isInProgress is current when MOVE is
				// handled below.
				scaleDetector.onTouchEvent(event);
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					lastX = event.getRawX();
					lastY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Panning happens only with one finger, outside a pinch and while zoomed in.
					// Raw screen coordinates are used so the deltas are not skewed by the view's
					// own translation or scale.
					if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && scale > 1f) {
						imageView.setTranslationX(imageView.getTranslationX() + event.getRawX() - lastX);
						imageView.setTranslationY(imageView.getTranslationY() + event.getRawY() - lastY);
					}
					// lastX and lastY update on every move, even without a pan, so the next drag
					// starts from the latest point instead of jumping.
					lastX = event.getRawX();
					lastY = event.getRawY();
					break;
				default:
					break;
				}
				// 未放大时不拦截，让 ViewPager 可以左右翻页
				if (scale <= 1f && event.getPointerCount() == 1) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				} else {
					v.getParent().requestDisallowInterceptTouchEvent(true);
				}
				// Consuming every event keeps the listener receiving the rest of the gesture.
				return true;
			}
		});
	}

	public void zoomIn() {
		setScale(scale * ZOOM_STEP);
	}

	public void zoomOut() {
		setScale(scale / ZOOM_STEP);
	}

	public void rotateClockwise() {
		// The modulo keeps rotation in 0–360: 270 plus 90 gives 0.
		imageView.setRotation((imageView.getRotation() + 90f) % 360f);
	}

	/**
	 * 恢复原始大小、角度和位置
	 */
	public void reset() {
		scale = 1f;
		imageView.setScaleX(1f);
		imageView.setScaleY(1f);
		imageView.setRotation(0f);
		imageView.setTranslationX(0f);
		imageView.setTranslationY(0f);
	}

	private void setScale(float newScale) {
		// Clamped to 0.5–4: zooming in from 3.5 gives 4.375, stored as 4; zooming out from 0.5
		// gives 0.4, stored as 0.5.
		scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newScale));
		imageView.setScaleX(scale);
		imageView.setScaleY(scale);
		// At or below 1× the translation is cleared so the image recentres, matching the rule that
		// panning happens only above 1×.
		if (scale <= 1f) {
			imageView.setTranslationX(0f);
			imageView.setTranslationY(0f);
		}
	}
}
