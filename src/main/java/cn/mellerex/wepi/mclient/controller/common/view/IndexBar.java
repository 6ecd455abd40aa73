/*
 * Side index bar for a contact list that draws either the letter list or the icon list, one entry
 * per equal-height slot. A touch's y position is mapped to a slot, which is highlighted while the
 * finger is down; the slot's key is looked up in the map from setData, and the list position found
 * there is passed to ITouchListener. onLayout caches the size and slot height that onDraw needs,
 * onTouchEvent updates the chosen slot and background flag, and invalidate triggers the repaint.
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
import android.view.MotionEvent;
import android.view.View;

import cn.mellerex.wepi.R;

import java.util.Map;

public class IndexBar extends View { 

	private Context mContext;
	private Paint paint;

	/** 字符集触摸监听器 */
	private ITouchListener mTouchListener;
	private Bitmap mConst_nor; // 联系人图标
	private Bitmap mConst_sel; // 联系人被选择的图标
	private Bitmap mLeader_nor; //重点联系人图标
	private Bitmap mLeader_sel; //重点联系人被选择的图标
	/**
	 * iconIndex begins with the two icon markers and ends with "}", which drawText shows as "#";
	 * letterIndex is plain letters ending with "#".
	 */
	String[] iconIndex = { "-1", "-2", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "}" };
	String[] letterIndex = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
			"Z", "#" };
	/**
	 * Index of the highlighted slot; -1 means none and is restored when the finger lifts.
	 */
	private int choose = -1;
	
	private boolean mDrawBg = false;
	private boolean mDrawSelectBg = false;
	/**
	 * Cached in onLayout; onDraw does nothing until both are positive.
	 */
	private int width, hight;
	
	private int eachHigh;// 每个字母索引的高度
	
	private Map<String, Integer> data;

	/**
	 * Any setType value other than "L" selects iconIndex. setType does not relayout, so eachHigh
	 * keeps the previous list's length until the next onLayout.
	 */
	private String[] chooseList = letterIndex;

	public IndexBar(Context context) {
		super(context);
		initial(context);
	}

	public IndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initial(context);
	}

	public IndexBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initial(context);
	}

	public void setITouchListener(ITouchListener listener) {
		this.mTouchListener = listener;
	}

	public void setData(Map<String, Integer> data) {
		this.data = data;
	}

	public void setType(String type) {
		if (type.equals("L")) {
			chooseList = letterIndex;
		} else {
			chooseList = iconIndex;
		}
	}

	/**
	 * 监听接口的实现
	 */
	public interface ITouchListener {
		/**
		 * position is the value stored in the setData map for the touched key; value is the index
		 * string shown on the bar.
		 */
		public void Touch(int position, String value);
	}

	/**
	 * 设置联系人图标的相关信息
	 * 
	 * @param context
	 */
	private void initial(Context context) {
		mContext = context;
		mConst_nor = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_contact_common_1);
		mConst_sel = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_contact_common_2);
		preparePaint();
		mLeader_nor = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_contact_leader_1);
		mLeader_sel = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_contact_leader_2);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// y为在简单索引中点击处的坐标值
		float y = event.getY();
		// 获取点击的是第几个索引
		choose = (int) (y / (getHeight()) * chooseList.length);
		// Slot index = y / height * entries, truncated, e.g. height 540 with 27 letters and y =
		// 100 gives 5, "F". Touches below the bottom give indexes past the end, which callback
		// ignores and onDraw never matches.
		if (choose >= 0) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {//按下时
				mDrawBg = true;
				mDrawSelectBg = true;
				callback(choose);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {//移动时
				mDrawBg = true;
				mDrawSelectBg = true;
				callback(choose);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {//抬起时
				// Lifting removes the background and highlight and sends no callback.
				mDrawBg = false;
				mDrawSelectBg = true;
				choose = -1;
			}
			invalidate();
		}
		// The event is always consumed so that MOVE and UP events keep arriving after DOWN.
		return true;
	}

	/**
	 * 使用接口的回调，通知联系人列表强行跳转索引值
	 * @param index 索引的值
	 */
	public void callback(int index) {
		if (data != null && mTouchListener != null
				&& index < chooseList.length) {

			// Keys are looked up in lower case, e.g. "A" looks up "a"; the icon markers and "}"
			// are unchanged by toLowerCase.
			if (data.get(chooseList[index].toLowerCase()) != null) {
				mTouchListener
						.Touch(data.get(chooseList[index].toLowerCase()),
								chooseList[index]);
			} else if (chooseList[index].equals("-1")
					|| chooseList[index].equals("-2")) {
				if (data.get(chooseList[index]) != null) {
					mTouchListener.Touch(data.get(chooseList[index]),
							chooseList[index]);
				}
			} else if (chooseList[index].equals("#") && data.get("}") != null) {
				mTouchListener.Touch(data.get("}"), chooseList[index]);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (width <= 0 || hight <= 0 || paint == null) {
			return;
		}

		if (mDrawBg) {
			// A green background is painted while the finger is down or moving.
			canvas.drawColor(mContext.getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_green_bg));
		} else {
			canvas.drawColor(Color.TRANSPARENT);
		}

		canvas.save();
		for (int i = 0; i < chooseList.length; i++) {

			if (choose == i) {
				if (chooseList[i].equals("-1") || chooseList[i].equals("-2")) {
					drawIcon(canvas, i, chooseList[i], true);
				} else {
					drawText(canvas, i, chooseList[i], true);
				}
			} else {
				if (chooseList[i].equals("-1") || chooseList[i].equals("-2")) {
					drawIcon(canvas, i, chooseList[i], false);
				} else {
					drawText(canvas, i, chooseList[i], false);
				}
			}
		}
		// 一帧后及时恢复画布，避免影响外面的view
		canvas.restore();
	}

	/**
	 * 绘制字符索引的文字
	 * @param canvas 画布
	 * @param i 第多少个
	 * @param text 具体的字符
	 * @param choose 是否被选中
	 */
	private void drawText(Canvas canvas, int i, String text, boolean choose) {
		resetPaint(choose);

		// Centres the entry by subtracting half its measured width; for "}" the width of "}" is
		// measured, though "#" is drawn.
		float xPos = width / 2 - paint.measureText(chooseList[i]) / 2;
		// Baseline sits at the bottom of slot i, e.g. slot height 20 and i = 2 draw at y = 60.
		float yPos = eachHigh * i + eachHigh;

		if (chooseList[i].equals("}")) {
			canvas.drawText("#", xPos, yPos, paint);
		} else {
			canvas.drawText(chooseList[i], xPos, yPos, paint);
		}

	}

	/**
	 * 绘制联系人图标
	 * @param can 画布
	 * @param i 第多少个
	 * @param text 具体的字符
	 * @param choose 是否被选中
	 */
	private void drawIcon(Canvas can, int i, String text, boolean choose) {
		// Icons are top-aligned in their slot and centred using mConst_nor's width for all four
		// bitmaps.
		float yPos = eachHigh * i;

		float xPox = (width / 2 - mConst_nor.getWidth() / 2);
		Paint mPaint = new Paint();
		if (choose) {
			if (text.equals("-1")) {
				can.drawBitmap(mConst_sel, xPox, yPos, mPaint);
			} else {
				can.drawBitmap(mLeader_sel, xPox, yPos, mPaint);
			}
		} else {
			if (text.equals("-1")) {
				can.drawBitmap(mConst_nor, xPox, yPos, mPaint);
			} else {
				can.drawBitmap(mLeader_nor, xPox, yPos, mPaint);
			}
		}
	}

	/**
	 * 刷新画笔的相关参数设置
	 * @param flag 是否被选中
	 */
	private void resetPaint(boolean flag){
		// reset wipes size, typeface and fake bold, so the colour is set afterwards and
		// preparePaint reapplies the rest; unchosen entries lose bold this way.
		paint.reset();
		if (flag) {
			paint.setColor(Color.parseColor("#1abc9c"));
			paint.setFakeBoldText(true);
		}else {
			paint.setColor(mContext.getResources().getColor(cn.mellerex.wepi.mclient.R.color.second_gray));
		}
		preparePaint();
	}

	/**
	 * 设置字符的初始参数
	 */
	private void preparePaint(){
		if (paint == null) {
			paint = new Paint();
		}
		paint.setTextSize(mContext.getResources().getDimension(R.dimen.sp_size_1));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		width = getMeasuredWidth();
		hight = getMeasuredHeight();
		if (hight > 0) {
			// Integer division drops the remainder, e.g. 540 / 29 icon entries gives 18 px slots,
			// leaving 18 px unused at the bottom.
			eachHigh = hight / chooseList.length;
		}
	}

}
