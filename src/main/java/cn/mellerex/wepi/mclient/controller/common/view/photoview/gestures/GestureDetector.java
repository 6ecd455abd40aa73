/*
 * Contract for a detector that consumes MotionEvents, reports whether it is scaling, and forwards
 * gestures to a listener.
 */
package cn.mellerex.wepi.mclient.controller.common.view.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
	boolean isScaling();

	void setOnGestureListener(OnGestureListener listener);

	boolean onTouchEvent(MotionEvent ev);
}
