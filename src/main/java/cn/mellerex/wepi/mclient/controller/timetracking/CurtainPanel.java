/*
 * Slides a body child vertically inside a FrameLayout by setting its scroll offset. A scrollY of
 * -edge_offset means open and cursor_offset means closed. Child views are found by ids read from
 * XML attributes. Dragging the handle moves the body directly through a GestureDetector, and
 * releasing it calls setOpen. setOpen either jumps to an end or starts a Scroller that
 * computeScroll steps each frame. When the animation ends, notifyChange sets the final state and
 * informs the listener. Touching the layer while open closes the panel.
 */
package cn.mellerex.wepi.mclient.controller.timetracking;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Scroller;

import cn.mellerex.wepi.R;

public class CurtainPanel extends FrameLayout{
	
	/**
	 * OPENING and CLOSING mark an animation in progress; computeScroll turns them into OPEN or
	 * CLOSE when it finishes.
	 */
	private enum State{ OPEN, CLOSE, OPENING, CLOSING }
	private State state = State.OPEN;
	
	/**
	 * Body scrollY when closed, taken from onMeasure or setCustom_SildeOffset.
	 */
	private int cursor_offset;
	/**
	 * The open position is the negative of this value.
	 */
	private int edge_offset;
	
	private int handle_id;
	private View handle;
	private int layer_id;
	private View layer;
	private int cursor_id;
	private View cursor;
	private int body_id;
	private View body;
	
	private Scroller scroller;
	private Scroller open_scroller;
	private Scroller close_scroller;
	
	private GestureDetector detector;
	private CurtainGesture gesture;
	
	private OnCurtainChangeListener listener;
	
	public interface OnCurtainChangeListener {
		public void onStateChange(boolean open);
	}
	
	private class CurtainGesture extends GestureDetector.SimpleOnGestureListener{

		private float lastY;
		private float per_distance;
		private boolean tap;

		private float vy;
		/**
		 * Read-and-clear, so each release consumes a fling at most once; isClicked works the same
		 * way.
		 */
		public float getFlingVelocity(){
			float _vy = vy;
			vy = 0;
			return _vy;
		}
		public boolean isClicked(){
			boolean _tap = tap;
			tap = false;
			return _tap;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			lastY = 0;
			return false;
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			tap = true;
			return false;
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// lastY is reset on each down, so 0 marks a gesture that has not started scrolling yet.
			if(lastY == 0) lastY = e1.getRawY();
			// Positive when the finger moves up. For example, lastY 500 and current 480 give 20,
			// which scrolls the body 20 pixels toward the closed position.
			int distance_request = (int) (lastY - e2.getRawY());
			// keep the body between the fully open and fully closed positions
			int limit_open = cursor_offset - body.getScrollY();
			// Clamp example: with cursor_offset 300, edge_offset 0 and scrollY 290, the upper
			// limit is 10, so a request of 20 becomes 10.
			int limit_close = -(edge_offset + body.getScrollY());
			if(distance_request  < limit_close) distance_request = limit_close;
			if(distance_request  > limit_open) distance_request = limit_open;
			body.scrollBy(0, 	distance_request);
			per_distance = distance_request;
			lastY = e2.getRawY();
			return false;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Direction comes from the last scroll step rather than from velocityY. A step toward
			// closed gives a negative value, and the release handler then closes the panel.
			vy = -per_distance;
			return false;
		}
		
	}
	
	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector is created lazily on the first touch.
			if(detector == null){
				gesture = new CurtainGesture();
				detector = new GestureDetector(getContext(), gesture);
			}
			detector.onTouchEvent(event);
			if(event.getAction() == MotionEvent.ACTION_UP){
				// on release: follow a fling, toggle on tap, otherwise snap to the nearer end
				float flingY = gesture.getFlingVelocity();
				boolean isTap = gesture.isClicked();
				if(flingY != 0){
					if(flingY < 0) setOpen(false, true);
					else setOpen(true, true);
				}else if(isTap){
					if(state == State.CLOSE) setOpen(true, true);
					else setOpen(false, true);
				}else{
					int scrollY = body.getScrollY();
					// Halfway threshold: with cursor_offset 300 and edge_offset 0 it is 150, so
					// scrollY 200 closes the panel and 100 opens it.
					if(scrollY > (cursor_offset - edge_offset)/2) setOpen(false, true);
					else setOpen(true, true);
				}
			}
			// Consuming every event keeps the detector receiving the whole gesture.
			return true;
		}
	};
	
	public CurtainPanel(Context context) {
		super(context);
	}
	@TargetApi(4)
	public CurtainPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attribute ids default to 0 when absent. The animation scrollers are created only by this
		// constructor, otherwise only through the setters.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CurtainPanel);
		handle_id = ta.getResourceId(R.styleable.CurtainPanel_handle, 0);
		layer_id = ta.getResourceId(R.styleable.CurtainPanel_layer, 0);
		cursor_id = ta.getResourceId(R.styleable.CurtainPanel_cursor, 0);
		body_id = ta.getResourceId(R.styleable.CurtainPanel_body, 0);
		ta.recycle();
		
		open_scroller = new Scroller(getContext(), AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_interpolator));
		close_scroller = new Scroller(getContext(), AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_interpolator));
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		handle = this.findViewById(handle_id);
		layer = this.findViewById(layer_id);
		cursor = this.findViewById(cursor_id);
		body = this.findViewById(body_id);
		handle.setFocusable(true);
        handle.setFocusableInTouchMode(true);
		if(handle != null) handle.setOnTouchListener(touchListener);
		if(layer != null) layer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(state == State.OPEN) {
					setOpen(false, true);
				}
				return true;
			}
		});
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int offset = 0;
		// The closed offset is the cursor's bottom, else the handle's top, else the panel height.
		// A zero result keeps the previous value, as happens before the first layout.
		if(cursor != null && cursor.getVisibility() != View.GONE) offset = cursor.getBottom();
		else if(handle != null && handle.getVisibility() != View.GONE) offset = handle.getTop();
		else offset = this.getHeight();
		if(offset != 0) cursor_offset = offset; 
	}

	/**
	 * The animated distance is target minus current scrollY. Opening takes 300 ms and closing 200
	 * ms. Without animation the body jumps and the listener is notified at once.
	 */
	public void setOpen(boolean open, boolean sroll){
		if(open){
			if(sroll){
				scroller = open_scroller;
				handle.setEnabled(true);
				scroller.startScroll(0, body.getScrollY(), 0, - edge_offset - body.getScrollY(), 300);
				state = State.OPENING;
				invalidate();
			}else{
				state = State.OPENING;
				body.scrollTo(0, -edge_offset);
				notifyChange(open);
			}
		}else{
			if(sroll){
				scroller = close_scroller;
				handle.setEnabled(true);
				scroller.startScroll(0, body.getScrollY(), 0, cursor_offset - body.getScrollY(), 200);
				state = State.CLOSING;
				invalidate();
			}else{
				state = State.CLOSING;
				body.scrollTo(0, cursor_offset);
				notifyChange(open);
			}
		}
	}
	public boolean isOpen(){
		return state == State.OPEN;
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		// scroller stays null until the first animated setOpen. After an animation ends,
		// notifyChange fires once, because it moves the state out of OPENING or CLOSING.
		if(scroller != null){
			if(scroller.computeScrollOffset()){
				body.scrollTo(0, scroller.getCurrY());
				this.invalidate();
			}else{
				if(state == State.OPENING) notifyChange(true);
				else if(state == State.CLOSING) notifyChange(false);
			}
		}
	}
	
	private void notifyChange(boolean open){
		handle.setEnabled(true);
		state = open ? State.OPEN : State.CLOSE;
		if(listener != null) listener.onStateChange(open);
	}
	
	/**
	 * Overridden again by the next onMeasure that finds a nonzero offset.
	 */
	public void setCustom_SildeOffset(int cursor_offset) {
		this.cursor_offset = cursor_offset;
	}
	public void setCustom_EdgeOffset(int edge_offset) {
		this.edge_offset = edge_offset;
	}
	
	public View getHandle() {
		return handle;
	}
	/**
	 * Returns true when no view with that id exists.
	 */
	public boolean setHandle(int handle_id) {
		handle = this.findViewById(handle_id);
		return handle == null; 
	}
	
	public View getLayer() {
		return layer;
	}
	public boolean setLayer(int layer_id) {
		layer = this.findViewById(layer_id);
		return layer == null;
	}
	
	public void setClose_scroller(Scroller close_scroller) {
		this.close_scroller = close_scroller;
	}
	
	public void setOpen_scroller(Scroller open_scroller) {
		this.open_scroller = open_scroller;
	}
	
	public void setOnCurtainChangeListener(OnCurtainChangeListener listener) {
		this.listener = listener;
	}
	
	
}
