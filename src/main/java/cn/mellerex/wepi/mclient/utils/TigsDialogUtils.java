/*
 * Decides whether to offer adding one app entry, then closes the calling activity. It first checks
 * the database for the app under a key built from the logged-in user and company ids, and finishes
 * at once if the app is already shown. Otherwise a stored reminder flag for the app number decides
 * whether a two-button dialog appears or the activity finishes directly. Both dialog buttons write
 * the checkbox state into that flag before finishing. The confirm button also marks the app as
 * shown and starts a configuration task.
 */
package cn.mellerex.wepi.mclient.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.common.AppConfigAsyncTask;
import cn.mellerex.wepi.mclient.controller.common.view.TwoBtDialogView;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;

public class TigsDialogUtils {
    private static final String TAG = TigsDialogUtils.class.getSimpleName();

    public static void showTigsDialog(Context context, final AppListConfig app_type) {
        // The cast throws ClassCastException unless the caller passes an Activity, which every
        // branch finishes.
        final Activity activity = ((Activity) context);
        final Context mContext = context;
        final AppListConfig appType = app_type;

        final DatabaseOperationsSI db = new DatabaseOperationsSI();
        String userId = BaseSharedPreferences.getInstance(mContext).getString(SPConfig.LOG_USER_ID, "");
        String companyId = BaseSharedPreferences.getInstance(mContext).getString(SPConfig.LOG_USER_COMPANY_ID, "");
        // The key joins the two ids with an underscore: user "u1" and company "c9" give "u1_c9",
        // and a missing user id gives "_c9".
        final String userCompanyId = userId + "_" + companyId;
        boolean result = db.isSiAppShowByAppNo(userCompanyId, companyId , appType.getAppType());
        if(result) {
            activity.finish();
        } else {
            String reminder = DatabaseManager.getInstance().getDaoSession().getWePiPrefsDao().getStringValue(appType.getAppNo(), 0L, "", "Y");
            // The check ignores case, so "y" also shows the dialog. Any other value, such as the
            // "N" written after a checked box, goes straight to finishing.
            if(reminder.equalsIgnoreCase("Y")) {
                TwoBtDialogView.getInstance().setDialogUtils(activity, (appType.getAppName() + ""), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //cancel
                        TwoBtDialogView.getInstance().dismiss();
                        // Read after dismiss: a checked box stores "N", so later calls for the
                        // same app number skip this dialog.
                        boolean isCheck = TwoBtDialogView.getInstance().getCheckBoxIsChecked();
                        DatabaseManager.getInstance().getDaoSession().getWePiPrefsDao()
                                .setStringValue(appType.getAppNo(), "", isCheck ? "N" : "Y");

                        activity.finish();

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //show app
                        DatabaseOperationsSI.showSiAppByAppType(userCompanyId, appType.getAppType());
                        boolean isCheck = TwoBtDialogView.getInstance().getCheckBoxIsChecked();
                        DatabaseManager.getInstance().getDaoSession().getWePiPrefsDao()
                                .setStringValue(appType.getAppNo(), "", isCheck ? "N" : "Y");
                        WepiToastUtil.showShort(mContext, mContext.getString(R.string.add_success));
                        TwoBtDialogView.getInstance().dismiss();
                        // Started only after the shown state and the reminder flag have been
                        // written.
                        new AppConfigAsyncTask().execute();

                        activity.finish();

                    }
                });
            } else {
                activity.finish();
            }
        }
    }
}
