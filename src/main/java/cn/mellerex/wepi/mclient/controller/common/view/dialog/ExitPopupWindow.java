/*
 * A bottom-anchored popup with an info message and exit and cancel buttons, both routed to the
 * caller's click listener. Both constructors store the context, listener and message, and then
 * init inflates popupwindow_delete and wires the buttons. init also sizes the window to full width
 * with wrapped height and dismisses it on a release above the panel.
 */
package cn.mellerex.wepi.mclient.controller.common.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.utils.StringUtils;

public class ExitPopupWindow extends PopupWindow {
	private Button cancleBtn, exitBtn;
	private Context context;
	private View.OnClickListener clickListener;
	private String infoContent;
	private View mMenuView;
	private TextView infoContentTv;

	/**
	 * Callers can compare a clicked view's id with this value to tell the exit button from cancel,
	 * since both buttons share one listener.
	 */
	public static final int EXIT_BTN = R.id.btn_exit;
	
	public ExitPopupWindow(Context context, View.OnClickListener clickListener , String infoContent) {
		super(context);
		this.context = context;
		this.clickListener = clickListener;
		// An empty or null message falls back to the myinfo_exit_warn string.
		if(StringUtils.isEmpty(infoContent)){
			this.infoContent = context.getString(R.string.myinfo_exit_warn);
		} else {
			this.infoContent = infoContent;
		}
		
		init();
	}

	public ExitPopupWindow(Context context, View.OnClickListener clickListener) {
		super(context);
		this.context = context;
		this.clickListener = clickListener;
		this.infoContent = context.getString(R.string.myinfo_exit_warn);
		init();
	}
	
	private void init(){
		mMenuView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_delete, null);
		cancleBtn = (Button) mMenuView.findViewById(R.id.btn_cancel);
		exitBtn = (Button) mMenuView.findViewById(R.id.btn_exit);
		infoContentTv = (TextView) mMenuView.findViewById(R.id.info_content);
		infoContentTv.setText(infoContent);
		// 取消按钮
		cancleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 按钮监听事件
		cancleBtn.setOnClickListener(clickListener);
		exitBtn.setOnClickListener(clickListener);
		
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);// 底部弹出
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取所触屏的坐标，如果不在弹出窗体以内区域就关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touches on the root view are compared with the top edge of pop_layout: with a
				// panel top of 600, a release at y 400 dismisses, while one inside the panel does
				// not. Returning true consumes every touch on the root view.
				int popTop = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < popTop) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
}
