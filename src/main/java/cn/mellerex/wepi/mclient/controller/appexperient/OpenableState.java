/*
 * Matches ordered apps that can be opened directly, labelled "打开". On tap it asks the controller
 * to open the purchased app.
 */
package cn.mellerex.wepi.mclient.controller.appexperient;

import android.widget.TextView;

import cn.mellerex.wepi.mclient.model.vo.PromoteSiAppModel;
import cn.mellerex.wepi.mclient.utils.StringUtils;

/**
 * 可打开状态.<br>
 * 这种情况状态为可直接打开的已订购应用.
 */
class OpenableState extends AppButtonState {
	private boolean freeOpenMatched;
	private boolean chargingOpenMatched;
	
	public OpenableState(AppStateButtonController ctxCtrl, PromoteSiAppModel vo, TextView btn) {
		super(ctxCtrl, vo, btn, "打开");
	}

	@Override
	public boolean match() {
		// With no pay type, the inherited isBought and installApkNeeded flags decide alone.
		if (StringUtils.isEmpty(app.payType)) {
			return isBought && installApkNeeded;
		}
		
		// A free app opens when it is not an apk, or is an apk that is already installed; a free
		// apk that is not installed does not match.
		freeOpenMatched = freeTypeMatched 
							&& (!isApk || (isApk && isInstalled));
		chargingOpenMatched = chargingTypeMatched
								&& installApkNeeded;
		return (freeOpenMatched && freeTypeMatched) 
			|| (chargingOpenMatched);
	}

	@Override
	public boolean handleAction() {
		ctxCtrl.openPurchasedApp();
		return true;
	}
}
