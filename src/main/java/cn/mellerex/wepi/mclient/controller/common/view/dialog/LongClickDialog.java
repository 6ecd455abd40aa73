/*
 * Shows a single shared dialog that offers a delete action, with the click handled by the caller's
 * listener. showLongClickDialog builds a fresh Dialog on each call and keeps it in the instance,
 * so isShowing and dismiss act on the most recent one.
 */
package cn.mellerex.wepi.mclient.controller.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;

public class LongClickDialog {
	private static final String TAG = LongClickDialog.class.getSimpleName();
	private static LongClickDialog longClickDialog = null;

	private Dialog dialog;
	private LayoutInflater layoutInflater;
	private LinearLayout view;

	public static LongClickDialog getInstance() {
		if (longClickDialog == null) {
			longClickDialog = new LongClickDialog();
		}
		return longClickDialog;
	}

	/**
	 * isCancelable controls both Back and outside-touch cancelling. Tapping delete runs only
	 * deleteListener, so the dialog stays open until dismiss is called or it is cancelled.
	 */
	public void showLongClickDialog(Context context, boolean isCancelable, View.OnClickListener deleteListener) {
		// 获取Dialog布局
		layoutInflater = LayoutInflater.from(context);

		// 创建自定义样式的Dialog
		dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setCancelable(isCancelable);// 设置是否可以通过点击Back键取消
		view = (LinearLayout) layoutInflater.inflate(R.layout.dialog_long_click, null);
		dialog.setContentView(view);// 设置布局
		dialog.setCanceledOnTouchOutside(isCancelable);

		TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
		tv_delete.setOnClickListener(deleteListener);

		if (isShowing()) {
			dismiss();
		}
		dialog.show();
	}

	public boolean isShowing() {
		boolean result = false;
		if (dialog != null && dialog.isShowing()) {
			result = true;
		}
		return result;
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

}
