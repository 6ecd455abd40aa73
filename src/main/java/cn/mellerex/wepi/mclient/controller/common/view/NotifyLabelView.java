/*
 * Shows a one-line notice bar whose text, colors, close button and auto-hide delay come from
 * NotifyLabelView XML attributes. readAttrs fills the fields from the TypedArray. initInnerView
 * then adds a full-size TextView and a right-aligned close ImageButton in code and starts the hide
 * timer. The timer is a Handler posting hideSelfAction. The setVisibility override cancels any
 * pending post and restarts the countdown each time the bar becomes visible. The close button
 * hides the bar only when closing is allowed. The context-only constructor builds no children.
 */
package cn.mellerex.wepi.mclient.controller.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;

/**
 * 一条通知view  横条，可显示文字并可点击关闭和设置自动消失时间 
 */
public class NotifyLabelView extends RelativeLayout  implements View.OnClickListener{

	private static final String TAG = NotifyLabelView.class.getSimpleName();

	private TextView mContentTextView;	//放置文字
	private ImageButton mCloseButton;	//关闭按钮

	/**
	 * Seconds before the bar hides itself. The -1 default, or any value not above zero, disables
	 * the timer.
	 */
	private int mAutoHideSec;	//自动消失时间
	private ColorStateList mBgColor;	//背景颜色
	private boolean mCloseable;	//是否可关闭
	private Drawable mCloseDrawable;	//默认关闭按钮图片
	private String mShownText;	//显示文字
	private int mTextAlign;	//文字显示对齐
	private float mTextSize;	//文字尺寸
	private int mTextColor;	//文字显示颜色
	private int DEFALT_CLOSE_RESID = R.drawable.btn_wifi_closed_selector;	//引用默认的关闭按钮图片
	
	public NotifyLabelView(Context context) {
		super(context);
	}
	public NotifyLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInnerView(context, attrs);
    }

    public NotifyLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInnerView(context, attrs); 
    }
    /**
     * 初始化，添加TextView并设置其属性，添加关闭按钮
     * @param context
     * @param attrs
     */
	private void initInnerView(Context context, AttributeSet attrs){
        // The array stays open for the whole method and is recycled only after every field has
        // been read and applied.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NotifyLabelView);        
        readAttrs(array);	//读取配置
        Resources res = getResources();
        
        //添加显示的文字
        mContentTextView = new TextView(context);
        mContentTextView.setText(mShownText);
        mContentTextView.setTextSize(mTextSize);
        mContentTextView.setTextColor(mTextColor);
        mContentTextView.setGravity(mTextAlign);
        
        // The text fills the whole bar, so mTextAlign alone places it. The close button is added
        // later and is drawn on top at the right edge.
        LayoutParams lpFull = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lpFull.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mContentTextView, lpFull);
        
        //添加关闭按钮
        mCloseButton = new ImageButton(context);
        mCloseButton.setImageDrawable(mCloseDrawable);
        mCloseButton.setVisibility(mCloseable?View.VISIBLE:View.GONE);
        // A transparent button background leaves only the drawable visible over the bar's own
        // color.
        mCloseButton.setBackgroundColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.transparent));
        mCloseButton.setOnClickListener(this);
        LayoutParams lpRight = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        //调整关闭按钮到右侧
        lpRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpRight.addRule(RelativeLayout.CENTER_VERTICAL);
        
        addView(mCloseButton, lpRight);
        
      //设置自身的属性和开启计时
        if(mBgColor != null){
        	// Only the default color of the state list is used, so state-specific colors have no
        	// effect. Without the attribute, a semi-transparent resource color is used.
        	setBackgroundColor(mBgColor.getDefaultColor());
        }else{
        	setBackgroundColor(res.getColor(cn.mellerex.wepi.mclient.R.color.semi_transparent));
        }
        if(mAutoHideSec > 0){
        	// The delay is converted to milliseconds: 5 seconds posts the hide 5000 ms later.
        	autoHideHandler.postDelayed(hideSelfAction, mAutoHideSec*1000);
        }
        
        array.recycle();
	}
	/**
	 * 获得配置属性
	 * @param array
	 */
	private void readAttrs(TypedArray array){
		mAutoHideSec = array.getInt(R.styleable.NotifyLabelView_notifyAutoHideSec, -1);
		mBgColor = array.getColorStateList(R.styleable.NotifyLabelView_notifyBackground);
		mCloseable = array.getBoolean(R.styleable.NotifyLabelView_notifyCloseable, true);
		mCloseDrawable = array.getDrawable(R.styleable.NotifyLabelView_notifyCloseDrawable);
		if(mCloseDrawable == null){
			// Falls back to the built-in close selector when the XML gives no drawable.
			mCloseDrawable = getResources().getDrawable(DEFALT_CLOSE_RESID);
		}
		mShownText = array.getString(R.styleable.NotifyLabelView_notifyText);
		mTextAlign = array.getInt(R.styleable.NotifyLabelView_notifyTextAlign, Gravity.CENTER);
		// getDimension returns pixels, while setTextSize treats its value as sp, so a dimension
		// given in the XML is converted back to sp here.
		mTextSize = array.hasValue(R.styleable.NotifyLabelView_notifyTextSize) ? array.getDimension(R.styleable.NotifyLabelView_notifyTextSize, 14) / getResources().getDisplayMetrics().scaledDensity : 14;
		mTextColor = array.getColor(R.styleable.NotifyLabelView_notifyTextColor, Color.WHITE);
		Log.d(TAG, "mTextColor:   " + mTextColor);
	}
	
	/**
	 * 点击关闭按钮后的动作
	 */
	@Override
	public void onClick(View view) {
		// When the bar is not closeable the button is already GONE, so this branch only runs for
		// closeable bars.
		if(mCloseable){
			setVisibility(GONE);
			autoHideHandler.removeCallbacks(hideSelfAction);
		}
	}
	//隐藏view的runnable
	private Runnable hideSelfAction = new Runnable(){

		@Override
		public void run() {
			// Goes through the overridden setVisibility, which also clears any hide still queued.
			setVisibility(GONE);	//消失
		}
	};
	//自动消失计时器的handler
	private Handler autoHideHandler = new Handler();
	
	@Override
	public void setVisibility(int visibility) {
		// Removing first keeps at most one hide pending. With a 3 second delay, showing at t=0 and
		// again at t=2 hides the bar at t=5. The Handler is bound to the thread that created the
		// view, and the hide runs on that thread.
		autoHideHandler.removeCallbacks(hideSelfAction);
		super.setVisibility(visibility);
		if(visibility == View.VISIBLE && mAutoHideSec > 0){
        	autoHideHandler.postDelayed(hideSelfAction, mAutoHideSec*1000);
        }
	}
	
}
