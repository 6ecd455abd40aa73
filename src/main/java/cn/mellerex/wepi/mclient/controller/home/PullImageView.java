/*
 * An ImageView that feeds each touch event into a lazily obtained VelocityTracker and keeps its
 * own copy of the latest down event. Every event is then passed on to ImageView's normal handling.
 */
package cn.mellerex.wepi.mclient.controller.home;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.ImageView;

public class PullImageView extends ImageView {

    /**
     * Messages get the base Handler behaviour with nothing extra.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private MotionEvent mCurrentDownEvent;

    private VelocityTracker mVelocityTracker;

    public PullImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        // The tracker is obtained on the first touch and reused after that.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The earlier copy is recycled before a new one is taken, because
                // MotionEvent.obtain draws from a shared pool.
                if (mCurrentDownEvent != null) {
                    mCurrentDownEvent.recycle();
                }
                mCurrentDownEvent = MotionEvent.obtain(ev);
                mHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(0);
                    }
                }, 500);
                System.err.println("ACTION_DOWN");
                break;
        }
        // The event is always passed to ImageView, so the view's normal click handling still
        // works.
        return super.onTouchEvent(ev);
    }
}
