/*
 * Image button that draws a short white bold string centred over its image, or one of two icon
 * bitmaps when the string is "-1" or "-2". Both bitmaps are decoded once during construction, and
 * setStr stores the text and invalidates so onDraw repaints with it. A null or empty string draws
 * only the button's own image.
 */
package cn.mellerex.wepi.mclient.controller.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageButton;

import cn.mellerex.wepi.R;

public class CenterText extends ImageButton {
	private String mText;//需要在圆形中居中的文字
	private Context mContext;
	private Paint mPaint;
	private Bitmap mStar;
	private Bitmap mFlag;
	public CenterText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initial(context);
	}

	public CenterText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initial(context);
	}

	public CenterText(Context context) {
		super(context);
		initial(context);
	}
	
	private void initial(Context context){
		mContext = context;
		mStar = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_contact_indexes_common);
		mFlag = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_contact_indexes_leader);
	}
	
	public void setStr(String str){
		mText = str;
		invalidate();
	}

	/*********************************************************
	 *准备绘制文字所需的画笔
	 *@return 返回准备好的画笔
	 *********************************************************/
	private Paint preparePaint(){
		Paint p = new Paint();
		// Align.CENTER makes the x passed to drawText the middle of the text, so the caller only
		// supplies the view's midpoint.
		p.setTextSize(mContext.getResources().getDimension(R.dimen.sp_size_4));
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setTextAlign(Paint.Align.CENTER);
		p.setColor(Color.WHITE);
		p.setAntiAlias(true);
		return p;//返回绘制好的画笔
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//判断在居中位置是否有文字存在
		if (mText != null && !mText.equals("")){
			// "-1" selects mStar and "-2" selects mFlag.
			if (mText.equals("-1") || mText.equals("-2")){
				//需要画图片
				Bitmap mBit = mText.equals("-1") ? mStar : mFlag;
				// Both bitmaps are positioned with mStar's size: centred horizontally, and
				// vertically centred on 45% of the width, e.g. width 100 and mStar height 20 put
				// the top at 45 - 10 = 35.
				canvas.drawBitmap(mBit, (getWidth()-mStar.getWidth())/2, 0.45f*getWidth()-0.5f*mStar.getHeight(), new Paint());
			}else {
				// Baseline at three fifths of the height using integer division first, e.g. height
				// 52 gives 52/5*3 = 10*3 = 30.
				canvas.drawText(mText, getWidth()/2, getHeight()/5*3, preparePaint());
			}
		}
	}
}
