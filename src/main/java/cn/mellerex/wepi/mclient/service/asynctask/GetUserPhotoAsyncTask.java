/*
 * Looks up names and header image URLs for a set of mobile numbers on a background thread: from
 * the network first, or from the local user table when that call fails. Results go into a Bundle
 * as three parallel string arrays. That bundle is sent as a synchronous local broadcast with
 * action "wepi_action_user_info" unless broadcasting is turned off, and it is also returned.
 * onPostExecute only shows any error text and dismisses the shared progress dialog.
 */
package cn.mellerex.wepi.mclient.service.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.login.LoginUtile;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.UserDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.model.vo.PhotoModel;
import cn.mellerex.wepi.mclient.model.vo.PhotoResponse;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：用户信息异步请求
 */
@SuppressWarnings("deprecation")
public class GetUserPhotoAsyncTask extends AsyncTask<Void, Integer, Bundle> {
    private static final String TAG = GetUserPhotoAsyncTask.class.getSimpleName();
    /**
     * Per task, so a new task does not overwrite the mobiles of any task still running.
     */
    private String[] mobiles = null;
    private Context mContext = null;
    /**
     * Shown as a short toast in onPostExecute only when non-empty.
     */
    private String errorMsg = "";
    private boolean isBroadcast = true;//是否通过广播通知用户信息的异步请求结果

    /**
     * Defaults to broadcasting the result.
     */
    public GetUserPhotoAsyncTask(Context context, String[] mobiles) {
        this(context, mobiles, true);
    }

    public GetUserPhotoAsyncTask(Context context, String[] mobiles, boolean isBroadcast) {
        this.mContext = context;
        this.mobiles = mobiles;
        this.isBroadcast = isBroadcast;
    }

    @Override
    protected Bundle doInBackground(Void... voids) {
        Bundle bundle = null;
        // Null or empty mobiles skip the request and the broadcast; the task then returns a null
        // bundle.
        if (mobiles == null || mobiles.length == 0) {
            // 参数错误
        } else {
            bundle = new Bundle();
            Request request = new Request();
            request.setServiceCode(330010);
            PhotoModel photoModel = new PhotoModel(mobiles);
            request.putParam(photoModel);
            NetworkServiceHelper net = new NetworkServiceHelper();
            net.setHeadTo("S2003");
            net.setHeadType("2003");
            net.setBodyAction("5");
            // Blocking call; it runs on the task's worker thread.
            Response res = net.doSyncPost(request, PhotoResponse.class);

            // Any result code other than Config.WEPI_HTTP_STATUS falls back to the local database.
            if (res.getResultCode() == Config.WEPI_HTTP_STATUS) { // 请求成功
                List<PhotoResponse> list = (ArrayList<PhotoResponse>) res.getResultList();
                if (list != null && list.size() > 0) {
                    // Row 0 holds mobiles, row 1 user names and row 2 header image URLs, one
                    // column per entry. For example, 2 entries give keys "ARRAY_INDEX0" to
                    // "ARRAY_INDEX2", each with 2 strings, and ARRAYS_COUNT 3.
                    String[][] userArray = new String[3][list.size()];
                    for (int i = 0; i < userArray.length; i++) {
                        for (int j = 0; j < list.size(); j++) {
                            if (i == 0) {
                                userArray[i][j] = list.get(j).mobile;
                            } else if (i == 1) {
                                userArray[i][j] = list.get(j).userName;
                            } else if(i == 2){
                                userArray[i][j] = LoginUtile.exportUserHeaderImageURL(list.get(j).mobile, list.get(j).userName, list.get(j).logo);
                            }
                        }
                        bundle.putStringArray("ARRAY_INDEX" + i, userArray[i]);
                    }
                    bundle.putInt("ARRAYS_COUNT", userArray.length);
                }
            } else {
                /**没有取到人员信息，从本地读取**/
                UserDao mUserDao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
                // Same three-row layout as the network branch, built from account, nickname and
                // logo URL of the stored users.
                List<UserModel> modelList = mUserDao.queryAllByMobiles(mobiles);
                // An empty or null result leaves the bundle empty, without ARRAYS_COUNT; it is
                // still broadcast and returned.
                if (modelList != null && modelList.size() > 0) {
                    String[][] userArray = new String[3][modelList.size()];
                    for (int i = 0; i < userArray.length; i++) {
                        for (int j = 0; j < modelList.size(); j++) {
                            if (i == 0) {
                                userArray[i][j] = modelList.get(j).getAccount();
                            } else if (i == 1) {
                                userArray[i][j] = modelList.get(j).getNickname();
                            } else if(i == 2){
                                userArray[i][j] = LoginUtile.exportUserHeaderImageURL(modelList.get(j).getAccount(), modelList.get(j).getNickname(), modelList.get(j).getLogoUrl());
                            }
                        }
                        bundle.putStringArray("ARRAY_INDEX" + i, userArray[i]);
                    }
                    bundle.putInt("ARRAYS_COUNT", userArray.length);
                }
            }

            if (isBroadcast) {
                // 发送本地广播
                Intent intent = new Intent("wepi_action_user_info");
                intent.putExtras(bundle);
                // sendBroadcastSync delivers to every receiver before returning, so receivers run
                // on this worker thread before the task finishes.
                LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(intent);
            }
        }
        return bundle;
    }

    @Override
    protected void onPostExecute(Bundle data) {
        if (!StringUtils.isEmpty(errorMsg)) {
            WepiToastUtil.showShort(mContext, errorMsg);
        }
        // Dismissed unconditionally, even though this task never shows the dialog itself.
        SimpleProgressDialog.dismiss(); //关闭加载淡出
    }
}
