package cn.mellerex.wepi.mclient.controller.common.view.popup;

import android.view.View;

/**
 * Notified around popup visibility; both callbacks receive the same anchor and popup pair so
 * listeners can match show and dismiss.
 */
public interface OnPopUpActionCallback {
	
	/**
	 * after a popup shown
	 * 
	 * @param anchor where popup shows point to
	 * @param popup popup itself
	 */
	void onShown(View anchor, View popup);
	
	/**
	 * after a popup disappeared
	 * 
	 * @param anchor versus {@link #onShown(View, View)}
	 * @param popup versus {@link #onShown(View, View)}
	 */
	void onDismiss(View anchor, View popup);
}
