/*
 * Exposes the client's login and preference storage to other processes through the
 * IExportBridgeService binder interface, and passes pushed messages into the app. Pushed strings
 * or bundles become a Message tagged MSG_PUSH_DELIVERY and are queued on one RemotePushHandler,
 * built with the object, which has ServiceDispatchHandler registered under that tag. Logins run on
 * AsyncTask, and their callbacks record the outcome in loginState and loginTime. loginWithParams
 * and getValidLoginStatus read those two fields to report a request in progress, or a success
 * under twenty seconds old, instead of starting another request. The read and write methods store
 * values globally when userId is empty and per user otherwise, always through the application-wide
 * BaseSharedPreferences.
 */
package cn.mellerex.wepi.mclient.platform.service.aidl;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.login.LoginUtile;
import cn.mellerex.wepi.mclient.controller.start.RemotePushHandler;
import cn.mellerex.wepi.mclient.controller.start.ServiceDispatchHandler;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;

/**
 * 导出到窗口的服务桥实现类.
 */
public class ExportBridgeServiceImpl extends IExportBridgeService.Stub {
    private static final String TAG = "ExportBridgeServiceImpl";
    /**
     * 把从服务器推送来的消息发送到handler中处理的消息的基本值，每一个推送消息的threadName都应该在此基础上增加一个唯一的值.
     */
    private static final int MSG_BASE = 10000;
    /** 把从服务器推送来的消息发送到handler中处理的消息的基本值，最基本的threadName，不与特定的窗口绑定. */
    public static final int MSG_PUSH_DELIVERY = MSG_BASE + 1;

    /** 请求服务器的登录结果后，登录结果不能有效的显示（登录失败）. */
    public static final int LOGIN_STATUS_FAILURE = 0;
    /** 请求服务器的登录结果后，正在等待一个结果的反馈（登录中）. */
    public static final int LOGIN_STATUS_REQUESTING = 1;
    /** 请求服务器的登录结果后，有一个很明确的反馈（登录成功）. */
    public static final int LOGIN_STATUS_SUCCESS = 2;
    /** 请求服务器的登录结果后，有一个手机断网的结果反馈（脱机）. */
    public static final int LOGIN_STATUS_OFFLINE = 3;
    /** 本服务中的初始值（无登录信息）. */
    public static final int LOGIN_STATUS_NONE = 4;
    /** 请求服务器的登录结果后，反馈结果为未知（非法数据）. */
    private static final int LOGIN_STATUS_UNKNOWN = -1;
    
    /** 登录成功结果的有效时长（毫秒） */
    private static final int LOGIN_RESULT_VALID_DURATION = 20 * 1000;
    /** 向服务器发送新的请求后获取的登录结果. */
    protected int loginState = LOGIN_STATUS_FAILURE;
    /** 向服务器发送新的请求后获取的登录结果的时间起点. */
    protected long loginTime = -1;
    private Context mContext;
    /**
     * Built during field initialisation, before either constructor body runs, so every push
     * delivered to this instance uses the same handler.
     */
    private final RemotePushHandler mRemotePushHandler = makePushHandler();

    public ExportBridgeServiceImpl() {
        super();
    }

    /**
     * 导出服务实现类的构造方法入口.
     * @param context
     */
    public ExportBridgeServiceImpl(Context context) {
        this();
        this.mContext = context;
    }

    /**
     * 产生从服务器推送的消息的处理器，此为最基本的处理器，不与特定的窗口绑定.
     * @return 返回从服务器推送的消息的处理器.
     */
    private RemotePushHandler makePushHandler() {
        // ServiceDispatchHandler is registered under MSG_PUSH_DELIVERY, the same code
        // deliverBundle puts on every message it sends.
        RemotePushHandler rph = new RemotePushHandler();
        rph.addHandler(MSG_PUSH_DELIVERY, new ServiceDispatchHandler());
        return rph;
    }

    /**
     * 获取此导出服务所在的Context.
     * @return 此导出服务所在的Context.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 设置此导出服务所在的Context.
     * @param mContext
     *            导出服务所在的Context.
     */
    public void setContext(Context mContext) {
        // doInBackground reads mContext only when it runs, so a new context must be set before a
        // login is started.
        this.mContext = mContext;
    }

    /*
     * (non-Javadoc)
     * @see cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService#deliverFlatMsg(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void deliverFlatMsg(String cmpId, String userId, String msg) throws RemoteException {
        deliverBundle(RemotePushHandler.makePushData(cmpId, userId, msg));
    }

    @Override
    public void deliverBundle(Bundle msgBundle) throws RemoteException {
        // sendToTarget only queues the message on mRemotePushHandler, so the binder call returns
        // before the push is handled on that handler's thread.
        Message msg = mRemotePushHandler.obtainMessage(MSG_PUSH_DELIVERY);
        msg.setData(msgBundle);
        msg.sendToTarget();
    }

    /*
     * (non-Javadoc)
     * @see cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService#loginWithParams(java.lang.String, java.lang.String)
     */
    @Override
    public int loginWithParams(String userName, String password) throws RemoteException {
        if (Config.DEBUG)
            Log.d(TAG, String.format("请求登录wepi：%s", userName));
        // Under the class lock, a request in flight or a fresh success is returned as it is.
        // Example: success stamped at 100000 ms and a call at 115000 gives 15000 < 20000, so
        // SUCCESS (2) is returned; a call at 125000 gives 25000 and goes on to a new login.
        synchronized (ExportBridgeServiceImpl.class) {
            if (loginState == LOGIN_STATUS_REQUESTING
                    || (loginState == LOGIN_STATUS_SUCCESS && System.currentTimeMillis() - loginTime < LOGIN_RESULT_VALID_DURATION)) {
                return loginState;
            }
        }

        // Checked after the cache test, so a fresh success is returned even for empty credentials;
        // otherwise empty ones give NONE and start no request.
        if (StringUtils.maybeEmpty(userName, password)) {
            return LOGIN_STATUS_NONE;
        }

        AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

            /*
             * (non-Javadoc)
             * @see cn.mellerex.wepi.mclient.utils.AsyncTask.TaskCallback#onPreExecute()
             */
            @Override
            public void onPreExecute() {
                // Marks the login in flight, so later calls to loginWithParams and
                // getValidLoginStatus return REQUESTING until a callback records a result.
                loginState = LOGIN_STATUS_REQUESTING;
            }

            /*
             * (non-Javadoc)
             * @see cn.mellerex.wepi.mclient.utils.AsyncTask.TaskCallback#doInBackground(java.lang.Object[])
             */
            @Override
            public Object doInBackground(Object... params) {
                return LoginUtile.loginSubmit(mContext, (String) params[1], (String) params[0]);
            }

            /*
             * (non-Javadoc)
             * @see cn.mellerex.wepi.mclient.utils.AsyncTask.TaskCallback#onPostExecute(java.lang.Object)
             */
            @Override
            public void onPostExecute(Object result) {
                Response response = (Response) result;
                // Only a non-null Response whose result code equals Config.WEPI_HTTP_STATUS counts
                // as success and opens the validity window; null or any other code resets to
                // FAILURE.
                if (response != null && response.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    loginState = LOGIN_STATUS_SUCCESS;
                    loginTime = System.currentTimeMillis();
                } else {
                    loginState = LOGIN_STATUS_FAILURE;
                    loginTime = -1;
                }
            }

            /*
             * (non-Javadoc)
             * @see cn.mellerex.wepi.mclient.utils.AsyncTask.TaskCallback#onError(java.lang.Exception)
             */
            @Override
            public void onError(Exception result) {
                // An exception is treated like a rejected login, so the next call starts a fresh
                // request instead of reporting REQUESTING forever.
                loginState = LOGIN_STATUS_FAILURE;
                loginTime = -1;
                Log.d(TAG, "登录出现异常", result);
            }

        }, userName, password);
        // Returns loginState as it stands right after scheduling: REQUESTING if onPreExecute has
        // already run, otherwise the earlier state, so callers poll getValidLoginStatus for the
        // outcome.
        return loginState;
    }

    /*
     * (non-Javadoc)
     * @see cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService#loginWithStored()
     */
    @Override
    public int loginWithStored() throws RemoteException {
        // Returns early while a login is in flight, before stored credentials are read; this test
        // runs without the class lock.
        if (LOGIN_STATUS_REQUESTING == loginState) {
            return loginState;
        }
        BaseSharedPreferences sp = getSp();
        // A missing entry defaults to an empty string and is then handled by the emptiness check
        // in loginWithParams.
        String username = sp.getString(SPConfig.LOG_USER_NAME, "");
        String userpsw = sp.getString("USER_PASSWORD_KEY", "");
        return loginWithParams(username, userpsw);
    }

    /*
     * (non-Javadoc)
     * @see cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService#getValidLoginStatus()
     */
    @Override
    public int getValidLoginStatus() throws RemoteException {
        synchronized (ExportBridgeServiceImpl.class) {
            // Uses the same freshness test as loginWithParams, but every other case, including
            // FAILURE, OFFLINE or a success older than twenty seconds, is reported as NONE.
            if (loginState == LOGIN_STATUS_REQUESTING
                    || (loginState == LOGIN_STATUS_SUCCESS && System.currentTimeMillis() - loginTime < LOGIN_RESULT_VALID_DURATION)) {
                return loginState;
            }
            return LOGIN_STATUS_NONE;
        }
    }

    /*
     * (non-Javadoc)
     * @see cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService#logout()
     */
    @Override
    public int logout() throws RemoteException {
        // Returns 0, the value of LOGIN_STATUS_FAILURE, and leaves loginState and loginTime as
        // they were.
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService#readString(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public String readString(String userId, String fieldName, String defaultValue) throws RemoteException {
        // An empty userId reads the global key, and any other value reads the per-user ByUserId
        // entry; the read and write methods below follow the same split.
        return StringUtils.isEmpty(userId) ? getSp().getString(fieldName, defaultValue)
                : getSp().getStringByUserId(userId, fieldName, defaultValue);
    }

    /*
     * (non-Javadoc)
     * @see cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService#readBoolean(java.lang.String, java.lang.String, boolean)
     */
    @Override
    public boolean readBoolean(String userId, String fieldName, boolean defaultValue) throws RemoteException {
        return StringUtils.isEmpty(userId) ? getSp().getBoolean(fieldName, defaultValue) :
                getSp().getBooleanByUserId(userId, fieldName, defaultValue);
    }

    /*
     * (non-Javadoc)
     * @see cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService#readFloat(java.lang.String, float)
     */
    @Override
    public float readFloat(String fieldName, float defaultValue) throws RemoteException {
        // Takes no userId, so floats are read only from global keys.
        return getSp().getFloatValue(fieldName, defaultValue);
    }
    
    /*
     * (non-Javadoc)
     * @see cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService#readInt(java.lang.String, java.lang.String, int)
     */
    @Override
    public int readInt(String userId, String fieldName, int defaultValue) throws RemoteException {
        return StringUtils.isEmpty(userId) ? getSp().getInt(fieldName, defaultValue) :
                getSp().getIntByUserId(userId, fieldName, defaultValue);
    }

    /*
     * (non-Javadoc)
     * @see cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService#readLong(java.lang.String, java.lang.String, long)
     */
    @Override
    public long readLong(String userId, String fieldName, long defaultValue) throws RemoteException {
        return StringUtils.isEmpty(userId) ? getSp().getLong(fieldName, defaultValue) : 
            getSp().getLongByUserId(userId, fieldName, defaultValue);
    }

    /*
     * (non-Javadoc)
     * @see cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService#writeString(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void writeString(String userId, String fieldName, String value) throws RemoteException {
        if (StringUtils.isEmpty(userId)) {
            getSp().setString(fieldName, value);
        } else {
            getSp().setStringByUserId(userId, fieldName, value);
        }
    }

    /*
     * (non-Javadoc)
     * @see cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService#writeBoolean(java.lang.String, java.lang.String, boolean)
     */
    @Override
    public void writeBoolean(String userId, String fieldName, boolean value) throws RemoteException {
        if (StringUtils.isEmpty(userId)) {
            getSp().setBoolean(fieldName, value);
        } else {
            getSp().setBooleanByUserId(userId, fieldName, value);
        }
    }

    /*
     * (non-Javadoc)
     * @see cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService#writeFloat(java.lang.String, float)
     */
    @Override
    public void writeFloat(String fieldName, float value) throws RemoteException {
        Log.d(TAG, "未支持....");
    }

    /*
     * (non-Javadoc)
     * @see cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService#writeInt(java.lang.String, java.lang.String, int)
     */
    @Override
    public void writeInt(String userId, String fieldName, int value) throws RemoteException {
        if (StringUtils.isEmpty(userId)) {
            getSp().setInt(fieldName, value);
        } else {
            getSp().setIntByUserId(userId, fieldName, value);
        }
    }

    /*
     * (non-Javadoc)
     * @see cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService#writeLong(java.lang.String, java.lang.String, long)
     */
    @Override
    public void writeLong(String userId, String fieldName, long value) throws RemoteException {
        if (StringUtils.isEmpty(userId)) {
            getSp().setLong(fieldName, value);
        } else {
            getSp().setLongByUserId(userId, fieldName, value);
        }
    }

    protected BaseSharedPreferences getSp() {
        // Always uses the application instance from WepiApp, not mContext, so preference access
        // works the same whichever constructor or setContext call was used.
        return BaseSharedPreferences.getInstance(WepiApp.getInstance());
    }
}
