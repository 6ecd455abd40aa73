/*
 * A process-wide singleton that shows a one-button dialog inflated from dialog_single_btn. Each
 * showDialog call first dismisses any dialog from an earlier call. It then builds a new dialog
 * bound to the given context and attaches the caller's OK listener. isShowing and dismiss act only
 * on the most recent dialog; closing it is left to dismiss() or to cancellation when isCancelable
 * is true.
 */
package cn.mellerex.wepi.mclient.controller.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;

public class SingleBtDialogView
{
	private static final String TAG = SingleBtDialogView.class.getSimpleName();

	private static SingleBtDialogView singleBtDialogView;

	private LayoutInflater layoutInflater;
	/**
	 * Holds only the latest dialog. A reference to an earlier one is dropped once showDialog
	 * replaces it.
	 */
	private Dialog dialog;
	private LinearLayout view; // 总布局
	private Button bt_ok;// 退出

	// 实例化，单一模块
	public static SingleBtDialogView getInstance()
	{
		// The instance is created lazily on first use and then shared by all callers.
		if(null == singleBtDialogView)
		{
			singleBtDialogView = new SingleBtDialogView();
		}
		return singleBtDialogView;
	}

	public void showDialog(Context context, boolean isCancelable, View.OnClickListener okListener)
	{
		layoutInflater = LayoutInflater.from(context);
		// Dismissing before the field is overwritten matters: otherwise the previous dialog would
		// stay on screen with no reference left to close it.
		dismiss();
		dialog = new Dialog(context, R.style.CustomDialog);
		view = (LinearLayout) layoutInflater.inflate(R.layout.dialog_single_btn, null);
		dialog.setContentView(view);
		dialog.setCancelable(isCancelable);
		bt_ok = (Button) view.findViewById(R.id.bt_ok);
		// The button only runs okListener. Nothing here dismisses the dialog on click.
		bt_ok.setOnClickListener(okListener);
		
		// Runs after the dialog field has already been replaced, so it checks the new,
		// not-yet-shown dialog; a dialog from an earlier call was already dismissed above.
		if(isShowing())
		{
			dismiss();
		}
		
		dialog.show();
	}

	public boolean isShowing()
	{
		boolean result = false;
		if(dialog != null && dialog.isShowing())
		{
			result = true;
		}
		return result;
	}

	public void dismiss()
	{
		if(dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}
}
