/*
 * Fallback state labelled "获取" that never matches by itself. Tapping it on the app detail screen
 * asks that activity to fetch the app's order status.
 */
package cn.mellerex.wepi.mclient.controller.appexperient;

import android.widget.TextView;

import cn.mellerex.wepi.mclient.model.vo.PromoteSiAppModel;

/**
 * 未知状态的处理类.<br>
 * 这种情况状态为默认未知状态.
 */
class UnknownState extends AppButtonState {
	
	public UnknownState(AppStateButtonController ctxCtrl, PromoteSiAppModel vo, TextView btn) {
		super(ctxCtrl, vo, btn, "获取");
	}
	
	@Override
	public boolean match() {
		return false;
	}
	

	@Override
	public boolean handleAction() {
		if (ctxCtrl != null 
				&& ctxCtrl.appContext instanceof AppListDetailActivity) {
			((AppListDetailActivity)ctxCtrl.appContext).fetchAppOrderStatus();
		}
		// True is returned even when the context is not AppListDetailActivity and nothing was
		// done.
		return true;
	}

}
