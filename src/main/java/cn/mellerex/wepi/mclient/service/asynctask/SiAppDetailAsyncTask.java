/*
 * Fetches details of one app by its number and opens AppListDetailActivity with them. onPreExecute
 * shows the progress dialog. doInBackground builds the request from the stored user and company
 * ids and, on success, starts the activity; otherwise it turns the result code into a message.
 * onPostExecute toasts that message and dismisses the dialog.
 */
package cn.mellerex.wepi.mclient.service.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcelable;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.appexperient.AppListDetailActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.PromoteSiAppModel;
import cn.mellerex.wepi.mclient.model.vo.SiAppDetailmodel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;
import cn.mellerex.wepi.mclient.utils.FileCacheUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 描述： 小程序
 */

public class SiAppDetailAsyncTask extends AsyncTask<Void, Integer, Boolean> {
    private static final String TAG = SiAppDetailAsyncTask.class.getSimpleName();
    private Context mContext = null;
    private String errorMsg = "";
    /**
     * Static, so all instances share it and the most recent constructor call decides which app
     * every task requests.
     */
    private static String appNo = "";

    public SiAppDetailAsyncTask(Context context, String appNo) {
        this.mContext = context;
        SiAppDetailAsyncTask.appNo = appNo;
    }

    @Override
    protected void onPreExecute() {
        SimpleProgressDialog.show(mContext, true);
    }


    @Override
    protected Boolean doInBackground(Void... voids) {
        // An empty app number shows an error toast and sends no request.
        if ("".equalsIgnoreCase(appNo)) {
            WepiToastUtil.showShort(mContext, "参数出错，请重试");
        } else {
            BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
            // Both ids default to an empty string when nothing is stored.
            String userId = sp.getString(SPConfig.LOG_USER_ID, "");
            String companyId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");

            Request request = new Request();
            request.setServiceCode(330010);
            SiAppDetailmodel siAppDetailmodel = new SiAppDetailmodel(userId, companyId, appNo);
            request.putParam(siAppDetailmodel);
            NetworkServiceHelper net = new NetworkServiceHelper();
            net.setHeadTo("S2013");
            net.setHeadType("2013");
            net.setBodyAction("5");
            Response res = net.doSyncPost(request, PromoteSiAppModel.class);
            if (res.getResultCode() == Config.WEPI_HTTP_STATUS) {
                PromoteSiAppModel model = (PromoteSiAppModel) res.getResult();
                Intent intent = new Intent(mContext, AppListDetailActivity.class);
                // The result is passed as a Parcelable extra under "app" for the detail activity
                // to read.
                intent.putExtra("app", (Parcelable) model);
                mContext.startActivity(intent);
            } else {
                // Stored for onPostExecute, which shows it only if the lookup found a non-empty
                // text.
                errorMsg = getErrorMsg(mContext, res.getResultCode());
            }
        }
        // Always null; onPostExecute ignores its argument and relies on errorMsg.
        return null;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (!StringUtils.isEmpty(errorMsg)) {
            WepiToastUtil.showShort(mContext, errorMsg);
        }
        SimpleProgressDialog.dismiss(); //关闭加载淡出
    }

    /**
     * Prefers the cached properties at Config.URL_CODE_ERROR and otherwise loads the bundled
     * "msg.txt" asset as UTF-8; a read failure yields "". The lookup key is the decimal code, e.g.
     * 404 reads property "404", and a missing key also gives "".
     */
    public String getErrorMsg(Context context, int errorCode) {
        Properties p = FileCacheUtil.getLocalFile(context, Config.URL_CODE_ERROR);
        if (p == null) {
            p = new Properties();
            try {
                p.load(new InputStreamReader(context.getAssets().open("msg.txt"), "UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }
        return p.getProperty(String.valueOf(errorCode), "");
    }
}
