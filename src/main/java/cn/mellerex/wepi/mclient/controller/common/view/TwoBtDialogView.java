/*
 * A process-wide singleton for a two-button dialog that has a subtitle and a "never remind"
 * checkbox. Each setDialogUtils call inflates dialog_two_btn into a new dialog bound to the given
 * context. It puts appName into the subtitle, attaches the cancel and OK listeners, and shows the
 * dialog at once. isShowing and dismiss act only on the most recent dialog, and
 * getCheckBoxIsChecked reads that dialog's checkbox.
 */
package cn.mellerex.wepi.mclient.controller.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;

public class TwoBtDialogView
{
	private static final String TAG = TwoBtDialogView.class.getSimpleName();
	
	private static TwoBtDialogView twoBtDialogView;
	
	private LayoutInflater layoutInflater;
	private Dialog dialog;
	private LinearLayout view;  //总布局
	private Button bt_cancel;  //退出
	private Button bt_ok;   //确定
	private TextView tv_subtitle; //提示：您将使用Wpei登录......
	private CheckBox cb_never_remind; //不再提醒：不启用安全检测登录...
	private Context context; 
	
	// 实例化，单一模块 
	public static TwoBtDialogView getInstance()
	{
		// The instance is created lazily on first use and then shared by all callers.
		if (null == twoBtDialogView) {
			twoBtDialogView = new TwoBtDialogView();
		}
		return twoBtDialogView;
	}
	
	public void setDialogUtils(Context pContext,String appName,  View.OnClickListener cancelListener, View.OnClickListener okListener) {
		layoutInflater = LayoutInflater.from(pContext); 
		context = pContext;
		// The field is replaced without dismissing a dialog from an earlier call, so from then on
		// isShowing and dismiss see only the new one.
		dialog = new Dialog(pContext, R.style.CustomDialog);
		view = (LinearLayout) layoutInflater.inflate(R.layout.dialog_two_btn, null);
		dialog.setContentView(view);
		
		bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		bt_ok = (Button) view.findViewById(R.id.bt_ok);
		tv_subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
		cb_never_remind = (CheckBox) view.findViewById(R.id.cb_never_remind);
		
		// String.replace substitutes appName for every "#" in the layout text. Text with no "#" is
		// left unchanged.
		tv_subtitle.setText(tv_subtitle.getText().toString().replace("#", appName));
		
		// The buttons only run the given listeners. Nothing here dismisses the dialog on click.
		bt_cancel.setOnClickListener(cancelListener);
		bt_ok.setOnClickListener(okListener);
		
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
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	public boolean getCheckBoxIsChecked() {
		// cb_never_remind is null until setDialogUtils has run once, so calling this earlier
		// throws a NullPointerException.
		return cb_never_remind.isChecked();
	}
}
