/*
 * A confirmation dialog that shows either a message or a single-line input, with one or two
 * buttons, and reports button presses and dismissal to optional callbacks. The constructors only
 * store settings; onCreate, which runs when the dialog is first shown, inflates the layout, picks
 * message or input mode from showInputFormat and wires the buttons. The input view reports edits
 * back through the WepiTextWatcher methods, which enable the OK button only while text is present.
 * Every dismissal path goes through the overridden dismiss, which calls the DialogDismissListener
 * first. setHint and setText use the input view found in onCreate, so they work only after the
 * dialog has been created.
 */
package cn.mellerex.wepi.mclient.controller.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.utils.StringUtils;

public class ConfirmDialog extends Dialog implements EditTextControlView.WepiTextWatcher {

	private Context 					context;
	private int 						layoutRes;//布局
	private String 						title;//对话框标题
	private String 						msg;// 消息提示文字
	/**
	 * Used only when msg is empty; onCreate then shows this styled text centered instead.
	 */
	private Spanned 					msgSpan;// 消息提示文字
	private Button 						okBtn;// 确定按钮
	private EditTextControlView			et;//输入框控件
	private boolean 					showCancelButton = false;// 是否显示取消按钮
	/**
	 * Null keeps the layout's own button text; this and cancleName apply only in two-button mode.
	 */
	private String 						comfirmName = null;// 确定按钮文字
	private String 						cancleName = null;// 取消按钮文字

	private ButtonCancelListener		btnCancelListener = null;
	private ButtonOKListener			btnOKListener = null;
	private ButtonOKInputFormatListener	btnOkIfListener = null;
	private DialogDismissListener		dialogDismissListener = null;

	private boolean						showInputFormat = false;//显示输入框
	/**
	 * When true, the Back key closes the dialog through dismiss(); when false, the key goes to the
	 * default Dialog handling.
	 */
	private boolean						codeBackBool = true;
	
	/**
	 * Takes any theme and layout, but the layout must contain every view id that onCreate looks
	 * up.
	 */
	public ConfirmDialog(Context context, int theme, int resLayout) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
	}
	
	/**
	 * 提示对话框
	 * @param context
	 * @param title 对话框标题
	 * @param msgSpan 提示文字(用SpannableStringBuilder设定文字属性，用Html.fromHtml转化为对应格式提示)
	 * @param showCancelButton 
	 */
	public ConfirmDialog(Context context, String title, Spanned msgSpan, boolean showCancelButton) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.layoutRes = R.layout.dialog_confirm;
		this.title = title;
		this.msgSpan = msgSpan;
		this.showCancelButton = showCancelButton;
	}
	
	/**
	 * 提示对话框
	 * @param context
	 * @param title 对话框标题
	 * @param msg 提示文字
	 * @param showCancelButton 
	 */
	public ConfirmDialog(Context context, String title, String msg, boolean showCancelButton) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.layoutRes = R.layout.dialog_confirm;
		this.title = title;
		this.msg = msg;
		this.showCancelButton = showCancelButton;
	}
	
	/**
	 * 提示对话框 对话框（设置确定取消按钮显示文字）
	 * @param context
	 * @param title 对话框标题
	 * @param msg 提示文字
	 * @param showCancelButton 
	 */
	public ConfirmDialog(Context context, String title, String msg, boolean showCancelButton, String comfirmName, String cancleName) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.layoutRes = R.layout.dialog_confirm;
		this.title = title;
		this.msg = msg;
		this.showCancelButton = showCancelButton;
		this.comfirmName = comfirmName;
		this.cancleName = cancleName;
	}
	
	/**
	 * 提示对话框 对话框（输入框内容正确格式说明）
	 * @param context
	 * @param title 对话框标题
	 * @param msg 提示文字
	 * @param showCancelButton 
	 */
	public ConfirmDialog(Context context, String title, String msg, boolean showCancelButton, boolean showInputFormat) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.layoutRes = R.layout.dialog_confirm;
		this.title = title;
		this.msg = msg;
		this.showCancelButton = showCancelButton;
		this.showInputFormat = showInputFormat;
	}
	
	public void setCodeBackBool(boolean b){
		codeBackBool = b;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);// 设置layout
		setCanceledOnTouchOutside(false);//点击外部是否隐藏, false为不隐藏
		Window win = getWindow();
		WindowManager.LayoutParams layout = win.getAttributes();
		// The width is 91% of Config.DEV_WIDTH, truncated; for a DEV_WIDTH of 1080 that is (int)
		// 982.8 = 982.
		layout.width = (int)(Config.DEV_WIDTH*0.91);
		win.setAttributes(layout);

		//标题
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		
		LinearLayout tvLLyt = (LinearLayout)findViewById(R.id.content);
		LinearLayout etLLyt = (LinearLayout)findViewById(R.id.content_input_llyt);
		et = (EditTextControlView)findViewById(R.id.user_text_etcv);
		et.setWepiTextWatcher(this);
		if(showInputFormat){
			tvLLyt.setVisibility(View.GONE);
			etLLyt.setVisibility(View.VISIBLE);
			et.showRightIcon(false);
			// The keyboard is raised after a 100 ms delay (see showSoftkeyboard), and the cursor
			// is moved to the end of any prefilled text.
			showSoftkeyboard(et.getEditText());
			et.getEditText().setSelection(et.getEditText().getText().length());
		} else {
			etLLyt.setVisibility(View.GONE);
			tvLLyt.setVisibility(View.VISIBLE);
			// 提示文字
			TextView tvMsg = (TextView) findViewById(R.id.tvMsg);
			// An empty or null msg falls back to msgSpan and centers it; a non-empty msg is shown
			// as is, with the layout's gravity.
			if (StringUtils.isEmpty(msg)) {
				tvMsg.setText(msgSpan);
				tvMsg.setGravity(Gravity.CENTER);
			} else {
				tvMsg.setText(msg);
			}
		}
		LinearLayout layoutTwo = (LinearLayout)findViewById(R.id.layoutTwoBtn);
		LinearLayout layoutOne = (LinearLayout)findViewById(R.id.layoutOneBtn);
		// The cancel button is wired only in two-button mode; the one-button layout uses a
		// separate OK button, negativeButton2.
		Button btnCancel = (Button) findViewById(R.id.positiveButton);
		if (showCancelButton) {// 如果是两个按钮
			layoutTwo.setVisibility(View.VISIBLE);
			layoutOne.setVisibility(View.GONE);
			
			// 确定
			okBtn = (Button) findViewById(R.id.negativeButton);
			if(comfirmName != null){//如果有设置按钮名称
				okBtn.setText(comfirmName);
			}
			if(cancleName != null){//如果有设置取消按钮名称
				btnCancel.setText(cancleName);
			}
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cancel callback runs before the keyboard is hidden and the dialog is
					// dismissed.
					if(btnCancelListener!=null)
						btnCancelListener.onResult();
					hideSoftkeyboard();
					dismiss();
				}
			});
		} else {// 如果是一个按钮
			layoutTwo.setVisibility(View.GONE);
			layoutOne.setVisibility(View.VISIBLE);
			
			// 确定
			okBtn = (Button) findViewById(R.id.negativeButton2);
		}
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode decides which OK callback fires: the plain listener outside input mode,
				// or the input listener (given the text and the EditText) inside it. The dialog is
				// dismissed afterwards in both cases, and also when no listener is set.
				if(btnOKListener!=null && !showInputFormat)
					btnOKListener.onResult();
				else if(btnOkIfListener!=null && showInputFormat){
					btnOkIfListener.onResult(et.getText(),et.getEditText());
					hideSoftkeyboard();
				}			
				
				dismiss();
			}
		});
	}

	public void setHint(String str){
		et.setHint(str);
	}
	
	public void setText(String str){
		et.setText(str);
	}
	
	/**
	 * 取消按钮事件接口
	 * 
	 */
	public interface ButtonCancelListener {
		void onResult();
	}
	
	/**
	 * 确定按钮事件接口
	 * 
	 */
	public interface ButtonOKListener {
		void onResult();
	}
	
	/**
	 * 确定按钮事件接口（带参数）
	 * 
	 */
	public interface ButtonOKInputFormatListener {
		void onResult(String text,EditText et);
	}
	
	public void setCancelListener(ButtonCancelListener buttonCancelListener) {
		this.btnCancelListener = buttonCancelListener;
	}
	
	public void setOKListener(ButtonOKListener buttonOKListener) {
		this.btnOKListener = buttonOKListener;
	}
	
	public void setOKListener(ButtonOKInputFormatListener buttonOKListener) {
		this.btnOkIfListener = buttonOKListener;
	}
	
	/**
	 * 关闭对话框给调用者的处理接口
	 *
	 */
	public interface DialogDismissListener {
		void onResult();
	}
	
	public void setDismissListener(DialogDismissListener dialogDismissListener) {
		this.dialogDismissListener = dialogDismissListener;
	}
	
	
	/**
	 * 显示软键盘
	 */
	public void showSoftkeyboard(final EditText etID) {
		// Runs 100 ms later on the EditText's message queue, then focuses the field and forces the
		// soft keyboard on with toggleSoftInput.
		etID.postDelayed(new Runnable() {

			@Override
			public void run() {
				etID.requestFocus(etID.getText().length());
				InputMethodManager imm = (InputMethodManager) ConfirmDialog.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}, 100);
	}
	
	/**
	 * 隐藏键盘
	 */
	public void hideSoftkeyboard() {
		// Uses the window token of whichever view currently has focus; does nothing when no view
		// is focused.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏键盘
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back is consumed only when codeBackBool is true, and the dismiss call still fires the
		// dismiss listener.
		if(KeyEvent.KEYCODE_BACK == keyCode && codeBackBool){
			dismiss();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	@Override
	public void dismiss() {
		// Runs the caller's dismiss callback before the window closes, for OK, cancel and Back
		// alike.
		if(dialogDismissListener!=null){
			dialogDismissListener.onResult();
		}
		super.dismiss();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Empty text disables OK and turns it grey; any text enables it in blue. For example,
		// deleting the last character disables the button.
		if(StringUtils.isEmpty(s.toString())){
			okBtn.setTextColor(context.getResources().getColor(cn.mellerex.wepi.mclient.R.color.second_gray));
			okBtn.setEnabled(false);
		} else {
			okBtn.setTextColor(context.getResources().getColor(cn.mellerex.wepi.mclient.R.color.third_blue));
			okBtn.setEnabled(true);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
