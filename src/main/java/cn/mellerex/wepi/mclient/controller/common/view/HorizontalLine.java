/*
 * View that draws one vertical line, running from (mOffsetX, mOffsetY) down to the bottom of the
 * canvas at a fixed x. Colour, thickness and both offsets come from the CommonHorizontalLineView
 * XML attributes read in the two attribute-taking constructors. The Paint is created once and
 * restyled on each draw.
 */
package cn.mellerex.wepi.mclient.controller.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.mellerex.wepi.R;

public class HorizontalLine extends View {
	
	private Context mContext ;
	/**
	 * 直线的颜色
	 */
	private int mBgColor;
	
	/**
	 * 直线的粗细
	 */
	private int mLineSize;
	
	private int mOffsetX ; 
	
	private int mOffsetY ;
	
	private Paint paint ;

	/**
	 * This constructor reads no attributes, so offsets, size and colour keep Java's zero defaults.
	 */
	public HorizontalLine(Context context) {
		super(context);
		this.mContext = context;
		initWithContext();
	}
	
	private void initWithContext(){
		paint = new Paint();
	}

	public HorizontalLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initWithContext();
		setLineAttrs(context, attrs);
	}
	
	public HorizontalLine(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
		initWithContext();
		setLineAttrs(context, attrs);
	}
	
	private void setLineAttrs(Context context, AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonHorizontalLineView);
		Resources resources = context.getResources();
		mOffsetX = a.getDimensionPixelOffset(R.styleable.CommonHorizontalLineView_hLineOffsetX, 0);
		mOffsetY = a.getDimensionPixelOffset(R.styleable.CommonHorizontalLineView_hLineOffsetY, 0);
		// Thickness defaults to 2 px and colour to opaque black when the attributes are not set.
		mLineSize = a.getDimensionPixelOffset(R.styleable.CommonHorizontalLineView_hLineSize, 2);
		mBgColor = a.getColor(R.styleable.CommonHorizontalLineView_hLineColor, 0xFF000000);
		// The TypedArray is recycled once all values are copied into fields, as the
		// styled-attribute API requires.
		a.recycle();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setColor(mBgColor);
		paint.setStrokeWidth(mLineSize); // 设置宽度
		
		// Both ends share mOffsetX, so the line is vertical; the stroke width spreads evenly
		// either side of that x.
		canvas.drawLine(mOffsetX, mOffsetY, mOffsetX, canvas.getHeight(), paint); // 画线

	}

	public int getOffsetX() {
		return mOffsetX;
	}

	/**
	 * This does not invalidate, so a new offset shows only on the next redraw.
	 */
	public void setOffsetX(int mOffsetX) {
		this.mOffsetX = mOffsetX;
	}
}
