/*
 * Sends a calendar memo to the server and, once the server accepts it, stores the same memo in the
 * local database and may schedule a reminder alarm. Creating an instance through the full
 * constructor starts the upload at once. A background task calls the service facade; the
 * completion callback dismisses the shared progress dialog and, on the configured success code,
 * saves the memo under the id the server returned. updateMemo sends an already stored memo back
 * under a different service code and only logs a failure. Both requests fill the same model shape,
 * with times formatted as text and source ids packed into a JSON string.
 */
package cn.mellerex.wepi.mclient.si;

import android.content.Context;
import android.os.Handler;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.timetracking.reminder.AlarmMG;
import cn.mellerex.wepi.mclient.dao.greendao.DaoSession;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.Memo;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.AddMemoResponse;
import cn.mellerex.wepi.mclient.model.vo.AddMemoResultModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.MyLog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMemo {

    public static final int GETUSERDETAIL = 0;

    /**
     * The first pattern stops at minutes; the upload pattern gives fourteen digits down to the
     * second.
     */
    private final static String DATE_FORMATE_SIMPLE = "yyyy-MM-dd HH:mm";
    private final static String DATE_FPRMATE_UPLOAD = "yyyyMMddHHmmss";

    /**
     * Set only by a successful add; its id becomes the local memo's key.
     */
    private AddMemoResponse addMemoResponse;
    private Context ctx;


    private String title;

    private Date startTime;

    private Date endTime;

    private Date remindTime;

    private String address;

    private String remark;

    private String userAccount;

    private boolean isRemind;

    private String comeon;

    private String appid;

    private String siid;

    public AddMemo() {

    }

    /**
     * Copies every argument into fields and then calls addMemo, so constructing the object sends
     * the request; the no-argument constructor sends nothing.
     */
    public AddMemo(Context ctx, String title, Date startTime, Date endTime, Date remindTime,
                   String address, String remark, String userAccount, boolean isRemind, String comeon, String appid, String siid) {
        this.ctx = ctx;
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
        this.remindTime = remindTime;
        this.address = address;
        this.remark = remark;
        this.userAccount = userAccount;
        this.isRemind = isRemind;
        this.comeon = comeon;
        this.appid = appid;
        this.siid = siid;
        addMemo();
    }

    private void addMemo() {

        Request request = new Request();
        request.setServiceCode(380001);
        AddMemoResultModel mome = new AddMemoResultModel();

        // Source identifiers travel as a JSON string in the ext field; with Android's org.json a
        // null value removes the key, so a null siid or appid is simply absent from the string.
        JSONObject ext = new JSONObject();
        try {
            ext.put("siID", siid);
            ext.put("appID", appid);

        } catch (JSONException e) {

        }

        mome.title = title;
        mome.address = address;
        // The reminder flag is sent as the text 1 or 0 rather than a boolean.
        mome.alarmFlag = isRemind ? "1" : "0";
        mome.alarmTime = DateUtils.formatDate(remindTime,
                DATE_FPRMATE_UPLOAD);
        mome.beginTime = DateUtils.formatDate(startTime, DATE_FPRMATE_UPLOAD);
        mome.endTime = DateUtils.formatDate(endTime, DATE_FPRMATE_UPLOAD);
        mome.msg = remark;
        mome.sourceName = comeon;
        mome.ext = ext.toString();

        // User and company ids come from shared preferences; if they were never stored, empty
        // strings are sent.
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp
                .getInstance());
        mome.userId = sp.getString(SPConfig.LOG_USER_ID, "");
        mome.companyId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
        mome.sourceId = appid;

        request.putParam(mome);
        // The request is passed as the task parameter, so doInBackground reads it back as
        // params[0] and runs the blocking service call off the calling thread.
        asyncMessage(request, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                // The progress dialog is dismissed whatever the result code.
                SimpleProgressDialog.dismiss();
                Response res = (Response) result;
                // Only the configured success code leads to a local insert; any other code is
                // logged with its value and nothing is saved.
                if (res.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    addMemoResponse = (AddMemoResponse) res.getResult();
                    saveMeno(addMemoResponse.getId(), isRemind);
                } else {
                    MyLog.error(this.getClass(), "SI消息插入日程失败:" + res.getResultCode());
                }
            }

            @Override
            public void onError(Exception result) {

            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage((Request) params[0]);
            }
        });
    }

    /**
     * Builds a local Memo keyed by the server id and inserts it through the shared DAO session;
     * the alarm step runs only when the insert returns nonzero and reminders are on.
     */
    private void saveMeno(String id, boolean isremind) {
        DaoSession daoSession = DatabaseManager.getInstance().getDaoSession();
        Memo memo = new Memo(id, startTime, startTime, title, startTime,
                endTime, remindTime == null ? null : remindTime, address, remark, userAccount, isRemind, comeon, appid, siid);
        if (daoSession.insert(memo) != 0) {
            if (isremind) {
                long currTime=System.currentTimeMillis();
                // Reminder times already past get no alarm; the id is also the alarm's integer
                // key, so Integer.parseInt requires it to be numeric text.
                if(remindTime.getTime()>currTime) {
                    AlarmMG.setAlarm(ctx, Integer.parseInt(id), remindTime.getTime());
                }
            }
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                }
            }, 1000);

        }
    }

    private void asyncMessage(Request request, AsyncTask.TaskCallback callBack) {
        AsyncTask asy = AsyncTask.getInstance();
        asy.execute(callBack, request);
    }

    private Response requestMessage(Request request) {
        Response res = ServiceFacade.App.callService(request);
        return res;
    }

    /**
     * A null memo sends nothing. Unlike addMemo, the memo id is sent and the local database is not
     * touched; a failure is only logged.
     */
    public void updateMemo(Memo memo) {
        if (memo != null) {
            final Request request = new Request();
            request.setServiceCode(390001);
            AddMemoResultModel mome = new AddMemoResultModel();
            mome.id = memo.getMemoId();
            mome.title = memo.getTitle();
            mome.address = memo.getAddress();
            mome.alarmFlag = memo.getIsRemind() ? "1" : "0";
            mome.alarmTime = DateUtils.formatDate(memo.getRemindTime(),
                    DATE_FORMATE_SIMPLE);
            mome.beginTime = DateUtils.formatDate(memo.getStartTime(),
                    DATE_FPRMATE_UPLOAD);
            mome.endTime = DateUtils.formatDate(memo.getEndTime(),
                    DATE_FPRMATE_UPLOAD);
            mome.msg = memo.getRemark();
            mome.sourceName = memo.getComeon();
            JSONObject ext = new JSONObject();
            try {
                ext.put("siID", memo.getSiid());
                ext.put("appID", memo.getAppid());
            } catch (JSONException e) {

            }
            mome.ext = ext.toString();

            request.putParam(mome);
            asyncMessage(request, new AsyncTask.TaskCallback() {

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onPostExecute(Object result) {
                    SimpleProgressDialog.dismiss();
                    Response res = (Response) result;
                    if (res.getResultCode() != Config.WEPI_HTTP_STATUS) {
                        MyLog.error(this.getClass(), "SI修改日程的Action出错");
                    }
                }

                @Override
                public void onError(Exception result) {

                }

                @Override
                public Object doInBackground(Object... params) {
                    return requestMessage((Request) params[0]);
                }
            });
        }
    }

}
