/*
 * Keeps one static progress dialog so that only one is shown at a time. Each show overload creates
 * and shows a new dialog only when none is held or the held one is not showing. Calls made while a
 * dialog is showing are ignored, including their message. dismiss closes the dialog and clears the
 * reference, swallowing any exception.
 */
package cn.mellerex.wepi.mclient.controller.common.view.dialog;

import android.content.Context;

import cn.mellerex.wepi.mclient.utils.StringUtils;

public class SimpleProgressDialog {
	private static CustomProgressDialog mDialog;
	
	public static void show(Context mContext){
		show(mContext,false);
	}
	
	public static void show(Context mContext,boolean goBackWhenBackKey){
		if(StringUtils.isNull(mDialog) || !mDialog.isShowing()){
			mDialog = CustomProgressDialog.createDialog(mContext);
			// Unless Back is allowed, the user cannot cancel the dialog.
			if(!goBackWhenBackKey){
				mDialog.setCancelable(false);
			}
			
			if(mDialog != null && mDialog.getWindow() != null){
				mDialog.show();
			}
		}
	}
	
	public static void show(Context mContext,String message){
		if(StringUtils.isNull(mDialog) || !mDialog.isShowing()){
			mDialog = CustomProgressDialog.createDialog(mContext);
			mDialog.setTitile(message);
			mDialog.show();
		}
	}
	
	public static void show(Context mContext,String message,boolean goBackWhenBackKey){
		if(StringUtils.isNull(mDialog) || !mDialog.isShowing()){
			mDialog = CustomProgressDialog.createDialog(mContext);
			mDialog.setTitile(message);
			if(!goBackWhenBackKey){
				mDialog.setCancelable(false);
			}
			mDialog.show();
		}
	}
	
	public static void dismiss(){
		try{
			if (mDialog != null){
				mDialog.dismiss();
			}
			// The reference is cleared, so the next show call always builds a new dialog.
			mDialog = null;
		}catch(Exception e){
			
		}
	}
}
