/*
 * Decides whether an app's button should read "下载" and, when tapped, hands the app to the
 * controller for installation. match() combines the model's order and validity status with flags
 * inherited from AppButtonState. handleAction() converts the model to a SiApp tagged with the
 * logged-in user id before asking the controller to install it.
 */
package cn.mellerex.wepi.mclient.controller.appexperient;

import android.widget.TextView;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.model.vo.PromoteSiAppModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.logger.Log;

/**
 * 已订购需要下载文件状态.<br>
 * 这种情况状态为未安装应用并且订购状态为已订购状态的免费或收费应用.
 */
class DownloadNeededState extends AppButtonState {
	public static final String TAG = "DownloadNeededState";
	/** 是否匹配为免费对应状态. */
	private boolean freeDownloadMatched;
	/** 是否匹配为收费应用对应状态. */
	private boolean chargingDownloadMatched;
	
	public DownloadNeededState(AppStateButtonController ctxCtrl, PromoteSiAppModel vo, TextView btn) {
		super(ctxCtrl, vo, btn, "下载");
	}
	
	@Override
	public boolean match() {
		// A null or negative validity value is treated as unknown, so only the inherited isBought
		// and noneInstallApk flags decide.
		if (app.getIsValid() == null || app.getIsValid() <=-1)
            return isBought && noneInstallApk;

		freeDownloadMatched = freeTypeMatched && noneInstallApk;
		chargingDownloadMatched = chargingTypeMatched
								&& PromoteSiAppModel.USED_STATUS_VALID.equals(app.getIsValid())
								&& noneInstallApk;
		// Both branches also need a completed order. A free app that is not installed but whose
		// isOrdered equals ORDER_STATUS_NONE does not match.
		return (freeDownloadMatched || chargingDownloadMatched)
				&& PromoteSiAppModel.ORDER_STATUS_COMPLETED.equals(app.isOrdered);
	}

	@Override
	public boolean handleAction() {
	    SiApp siApp = app.convertToSiApp();
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
        // The user id comes from shared preferences and falls back to an empty string when none is
        // stored.
        siApp.setUserId(sp.getString(SPConfig.LOG_USER_ID, ""));
        // The completion callback only logs, and handleAction reports true whatever the install
        // outcome.
        ctxCtrl.installApkIfNeed(siApp, new AfterOperationFinish() {
            
            @Override
            public void execAction() {
                Log.d(TAG, "安装apk完成");
            }
        });
		return true;
	}
}
