/*
 * Matches paid apps that should show "体验": those whose order is incomplete, or whose completed
 * order is no longer valid. On tap it asks the controller to show the trial confirmation.
 */
package cn.mellerex.wepi.mclient.controller.appexperient;

import android.widget.TextView;

import cn.mellerex.wepi.mclient.model.vo.PromoteSiAppModel;

/**
 * 体验状态.<br>
 * 这种情况状态为未完成订购的收费应用或者已订购但已过期的收费应用.
 */
class ExperienceState extends AppButtonState {
	/** 是否匹配为收费应用已过期应用对应状态. */
	private boolean chargingInvalidExprMatched;
	/** 是否匹配为收费应用未完成订购对应状态. */
	private boolean chargingExprMatched;
	
	public ExperienceState(AppStateButtonController ctxCtrl, PromoteSiAppModel vo, TextView btn) {
		super(ctxCtrl, vo, btn, "体验");
	}
	
	@Override
	public boolean match() {
		// If either status is null or negative, only the inherited isFree and isBought flags are
		// used.
		if (app.isOrdered == null || app.isValid == null || app.isOrdered <=-1 || app.isValid <=-1)
			return !isFree && !isBought;
		
		chargingInvalidExprMatched =
		        chargingTypeMatched
				&& PromoteSiAppModel.ORDER_STATUS_COMPLETED.equals(app.isOrdered)
				&& PromoteSiAppModel.USED_STATUS_INVALID.equals(app.isValid);
		// Any order status other than ORDER_STATUS_COMPLETED counts here, not only
		// ORDER_STATUS_NONE.
		chargingExprMatched = chargingTypeMatched 
								&& !PromoteSiAppModel.ORDER_STATUS_COMPLETED.equals(app.isOrdered);

		return chargingInvalidExprMatched || chargingExprMatched;
	}

	@Override
	public boolean handleAction() {
		ctxCtrl.showConfirmTrial();
		return true;
	}

}
