/*
 * Matches free apps that have not been ordered, shown as "免费". On tap it starts the order flow
 * from the app detail screen.
 */
package cn.mellerex.wepi.mclient.controller.appexperient;

import android.widget.TextView;

import cn.mellerex.wepi.mclient.model.vo.PromoteSiAppModel;

/**
 * 未订购免费状态.<br>
 * 这种情况状态为免费的并且订购状态为未订购.
 */
class NoneOrderFreeState extends AppButtonState {
	
	public NoneOrderFreeState(AppStateButtonController ctxCtrl, PromoteSiAppModel vo, TextView btn) {
		super(ctxCtrl, vo, btn, "免费");
	}
	
	@Override
	public boolean match() {
		// A null or negative order status falls back to the inherited isFree and isBought flags.
		if (app.getIsOrdered() == null || app.getIsOrdered() <=-1) {
			return isFree && !isBought;
		}
		
		return freeTypeMatched && PromoteSiAppModel.ORDER_STATUS_NONE.equals(app.getIsOrdered());
	}

	@Override
	public boolean handleAction() {
		boolean handled = false;
		// Only an AppListDetailActivity context starts the flow and shows the processing dialog.
		// Any other context, or a null controller, returns false, so the tap counts as unhandled.
		if (ctxCtrl != null 
				&& ctxCtrl.appContext instanceof AppListDetailActivity) {
			ctxCtrl.executeOrderFlow(new AfterOperationFinish() {
				@Override
				public void execAction() {}
			});
			
			ctxCtrl.showOrderProcessingDialog();
			handled = true;
		}
		return handled;
	}
}
