/*
 * A started Service whose onStart chooses its work by the Intent's action. "ACTION_USER_INFO"
 * requests the logged-in user's permission list from the server and passes it to an AppTask.
 * "ACTION_UPDATE_USER_INFO" passes an SiApp list from the extras straight to an AppTask. In both
 * cases AppTask receives one list and null for the other. The request runs through the project's
 * AsyncTask helper: doInBackground calls the server and onPostExecute checks the Response.
 */
package cn.mellerex.wepi.mclient.platform.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.PurviewModel;
import cn.mellerex.wepi.mclient.model.vo.PurviewRequestModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.AsyncTask;

import java.util.ArrayList;

/**
 * 描述：按Intent的动作加载应用权限或更新应用信息
 */

public class SIMessageService extends Service {

    /**
     * Set on every onStart and read in the request callback to build the AppTask.
     */
    private Context mContext;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        mContext = this;
        // A null Intent does nothing; any action other than the two below is ignored.
        if (intent != null) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            if (action.equals("ACTION_USER_INFO")) {//获取应用信息
                getPurview();
            } else if (action.equals("ACTION_UPDATE_USER_INFO")) {//跟新用户信息
                // Expects an ArrayList<SiApp> under this key; AppTask gets null in place of the
                // permission list here.
                ArrayList<SiApp> appList = (ArrayList<SiApp>) bundle.getSerializable("LOAD_USER_INFO_MESSAGE");
                AppTask task = new AppTask(this, null, appList);
                task.execute();
            }

        }
    }

    /**
     * 加载应用
     */
    public void getPurview() {
        Request reques = new Request();
        reques.setServiceCode(240001);// 客户端：按照类型查询数据
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getApplication());
        // Empty strings are used when no user id or company id is stored, and the request is still
        // sent with them.
        String user_id = sp.getString(SPConfig.LOG_USER_ID, "");
        String user_ompany_id = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
        PurviewRequestModel requestModel = new PurviewRequestModel();
        requestModel.userId = user_id;
        requestModel.companyId = user_ompany_id;
        reques.putParam(requestModel);
        AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                // A null result, or a result code other than Config.WEPI_HTTP_STATUS, ends here
                // with nothing done; onError is empty, so failures leave no trace.
                if (result != null) {
                    Response resp = (Response) result;
                    if (resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
                        // Unchecked cast of the result list to PurviewModel items, the warning
                        // suppressed above.
                        ArrayList<PurviewModel> mData = (ArrayList<PurviewModel>) resp.getResultList();
                        AppTask task = new AppTask(mContext, mData, null);
                        task.execute();
                    }

                }
            }

            @Override
            public void onError(Exception result) {
            }

            @Override
            public Object doInBackground(Object... params) {
                // Whatever ServiceFacade.App returns becomes the result passed to onPostExecute.
                return ServiceFacade.App.callService(reques);
            }
        }, reques);
    }

}
