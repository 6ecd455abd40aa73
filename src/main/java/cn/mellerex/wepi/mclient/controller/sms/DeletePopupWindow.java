/*
 * A full-width popup built from popupwindow_delete. The layout's btn_exit button becomes the
 * delete action and runs the caller's listener. Cancel closes the popup, and a touch handler
 * closes it on a release above the visible panel.
 */
package cn.mellerex.wepi.mclient.controller.sms;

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

/**
 * 底部弹出的删除确认：删除按钮交给调用方处理（处理完由调用方 dismiss），
 * 取消或点到弹出区域以外则关闭。
 */
public class DeletePopupWindow extends PopupWindow {

	private View mMenuView;

	public DeletePopupWindow(Context context, View.OnClickListener deleteListener) {
		super(context);
		// Inflated with a null parent because the popup window supplies the container.
		mMenuView = LayoutInflater.from(context).inflate(R.layout.popupwindow_delete, null);
		TextView infoContent = (TextView) mMenuView.findViewById(R.id.info_content);
		infoContent.setText(R.string.sms_delete_confirm);
		Button deleteBtn = (Button) mMenuView.findViewById(R.id.btn_exit);
		deleteBtn.setText(R.string.sms_delete);
		deleteBtn.setOnClickListener(deleteListener);
		Button cancelBtn = (Button) mMenuView.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// 弹出区域以外半透明遮罩
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// The content view receives the touches. An ACTION_UP whose y lies above the top of
		// pop_layout falls outside the panel and dismisses the popup. Returning true consumes
		// every touch this listener sees.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int top = mMenuView.findViewById(R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < top) {
					dismiss();
				}
				return true;
			}
		});
	}
}
