/*
 * Logs the current user onto free Wi-Fi and keeps that login alive, running as a Runnable on an
 * ExecutorService supplied through useExecutor. run reads the account and user id from preferences
 * and, when Wi-Fi is connected, asks the server for a login, possibly followed by a smart-Wi-Fi
 * login. It records the login time and type, and then either posts a WifiAuthState on EventBus or
 * schedules a repeating keep-alive alarm. On failures other than NOT_FREE_WIFI it resubmits
 * itself, bounded by a retry counter. useExecutor must be called before executeWifiOnlineAction or
 * executeWifiOfflineAction, since both submit to that executor.
 */
package cn.mellerex.wepi.mclient.platform.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.freewifi.controller.WifiLaunchController2;
import cn.mellerex.wepi.mclient.controller.freewifi.model.WifiAuthState;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.WifiAuthResult;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.FreeWifiService;
import cn.mellerex.wepi.mclient.utils.NetworkUtilities;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;

/**
 * 描述：微派免费WiFi管理Manager，来管理相关的免费WiFi的操作
 */
public class WiFiAuthManager implements Runnable {


    public static final String ACTION_FREE_WIFI_LOGIN = "cn.mellerex.wepi.FREE_WIFI_LOGIN";



    /**
     * Bound on how many times run resubmits itself in a row; a successful login resets the count.
     */
    private static final int MAX_RETRY_WIFI_ONLINE = 3;
    private static final String TAG = "WiFiAuthManager";

    /**
     * A response with this code stops run from retrying.
     */
    public static final int NOT_FREE_WIFI = 200119; //服务端返回非免费wifi登陆


    /**
     * Set by useExecutor; null until then.
     */
    private ExecutorService mSerializedActionExecutor;
    /**
     * Non-null while the keep-alive alarm is scheduled; keepWifiOnlineState checks it so it
     * schedules only once, and cancelKeepWifiLoginStateAlarm clears it.
     */
    private PendingIntent keepWifiLoginStateIntent;
    private PendingIntent pendingWakeUpIntent;


    /**
     * volatile because run executes on executor threads, possibly a different one on each retry.
     */
    private volatile int wifiOnlineRetryTimes = 0;

    private Context mContext;
    private WifiLaunchController2 launchController;

    public WiFiAuthManager(Context context) {
        this.mContext = context;
        this.launchController = new WifiLaunchController2(mContext);
    }

    @Override
    public void run() {

        // The timestamp suffix gives each pass a distinct thread name in logs.
        Thread.currentThread().setName("WIFI_ONLINE_THREAD" + "#" + System.currentTimeMillis());
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
        String account = sp.getString(SPConfig.LOG_USER_NAME, "");
        String userId = sp.getString(SPConfig.LOG_USER_ID, "");
        boolean isSmartWifi = false ;
        boolean isCommonWifi = false ;  //是否校园登陆
        boolean onlineFailture = false;
        try {
            Response resp = null;
            //获得可登录的WIFI ID
            if (NetworkUtilities.isWifiConnected() && !StringUtils.isEmpty(account)) {  //wifi 连接判断
                Request request = FreeWifiService.buildWifiOnlineRequest(account);
                resp = ServiceFacade.App.callService(request);
            }

            // authResult comes from this first response and is used by all later steps, even after
            // resp is replaced by the smart-Wi-Fi response.
            WifiAuthResult authResult = resp != null ? (WifiAuthResult) resp.getResult() : null;
            // Code 200124 with a valid authResult triggers a second login; its response replaces
            // resp, so every later check sees the smart-Wi-Fi result.
            if (resp != null && 200124 == resp.getResultCode()
                    && authResult != null && authResult.isValid()) {
                String password = sp.getString("USER_PASSWORD_KEY", "");
                Request request = FreeWifiService.buildSmartWifiRequest(account, password, authResult);
                resp = ServiceFacade.App.callService(request);
                isSmartWifi = true ;
            }

            // 清除KEY即清除再登研究院的WiFi尝试认证的状态
            BaseSharedPreferences.remove(userId + "_" + "WIFI_SEARCH_INSTITUTE.BSSID");
            BaseSharedPreferences.remove(userId + "_" + "WIFI_SEARCH_INSTITUTE.ISDEFAULTPWD");

            // This branch reads authResult from the first response.
            if (resp != null && resp.getResultCode() == 200127) {
                Log.d(getClass().toString(), "研究院wifi登陆...");

                sp.setStringByUserId(userId, "WIFI_SEARCH_INSTITUTE.BSSID", NetworkUtilities.queryConnectedWifiInfo().getBSSID());
                // An isDefaultPwd of 1 stores true; any other value stores false.
                if (authResult.isDefaultPwd == 1) {
                    sp.setBooleanByUserId(userId, "WIFI_SEARCH_INSTITUTE.ISDEFAULTPWD", true);
                } else {
                    sp.setBooleanByUserId(userId, "WIFI_SEARCH_INSTITUTE.ISDEFAULTPWD", false);
                }

                launchController.trySearchInsitituteWifiAuth(account, authResult);
            }

            if (resp != null) {
                if (resp.getResultCode() == 0) {

                    // Stores the login time and the type, "smart" or "wepi".
                    if (resp.getExtend("ALREALY_LOGIN") == null) { // 已经是登陆成功的则不需要记录其他数据
                        long currentTime = System.currentTimeMillis();
                        sp.setLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", currentTime);
                        sp.setStringByUserId(userId, "FREE_WIFI_TYPE", isSmartWifi ? "smart" : "wepi"); //此处记录连接免费wifi的类型
                    }

                    if (isSmartWifi) {
                        // A smart-Wi-Fi success stops the keep-alive alarm and reports the state
                        // through EventBus.
                        cancelKeepWifiLoginStateAlarm();
                        WifiAuthState state = new WifiAuthState(authResult);
                        state.isAuth = true;
                        // Recharge takes precedence: needing recharge stores 2 whatever the pay
                        // flag is; needing only payment stores 1; needing neither stores 0.
                        sp.setInt("FREE_WIFI_NEED_PAY", authResult.isNeededRecharge() ? 2 : authResult.isNeededPay() ? 1 : 0); //0表示不需要付费，1表示需要，2表示需要充值
                        EventBus.getDefault().post(state);
                    } else if (isCommonWifi) {
                        cancelKeepWifiLoginStateAlarm();
                        WifiAuthState state = new WifiAuthState(authResult);
                        state.isAuth = true;
                        EventBus.getDefault().post(state);
                    } else {
                        // A plain login schedules the repeating alarm, unless it is already
                        // scheduled.
                        keepWifiOnlineState();
                    }

                    // Reset so a later failure gets the full set of retries.
                    wifiOnlineRetryTimes = 0;
                    Log.i(TAG, String.format("账号 %s 登录 %s wifi成功", account, isSmartWifi ? "智能" : "微派"));
                } else {

                    // For example, code 200119 gives false and no retry; any other nonzero code
                    // gives true.
                    onlineFailture = ( resp.getResultCode() != NOT_FREE_WIFI );  //如果是返回非免费wifi登陆，则不进行重试操作了

                    if(isCommonWifi){  //校园登陆的，就不进行重试操作了
                        onlineFailture = false ;
                    }

                    if ( !onlineFailture ) {
                        Log.d(TAG, "当前wifi接入非免费");
                    }

                    // Failure stores 0 and no response stores -1. executeWifiOfflineAction treats
                    // both as not logged in, because it checks for a value above 0.
                    sp.setLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", 0);
                    Log.d(TAG, String.format("账号 %s 登录 %s wifi失败", account, isSmartWifi ? "智能" : "微派"));
                }
            } else {
                //没有得到响应，也算WiFi没有登陆成功
                sp.setLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", -1);
                Log.d(TAG, String.format("账号 %s 未登录 %s wifi", account, isSmartWifi ? "智能" : "微派"));
            }

        } catch (Exception e) {
            Log.w(TAG, e);
            // Any exception counts as a failure that can be retried.
            onlineFailture = true;
        }

        // 失败时重试，最多 MAX_RETRY_WIFI_ONLINE 次
        if( onlineFailture && wifiOnlineRetryTimes++ < MAX_RETRY_WIFI_ONLINE ) {
            // Post-increment compares the old value: the pass is resubmitted when the counter is
            // 0, 1 or 2, so at most three retries follow the first failure. After that the counter
            // stays at 3 or more until a success resets it.
            executeWifiOnlineAction();
        }
    }


    /**
     * Does nothing when launchController reports a common Wi-Fi or a disabled SSID; otherwise
     * queues this Runnable on the executor.
     */
    void executeWifiOnlineAction() {
        if (launchController.isConnectedCommonWifi() || launchController.isConnectedDisableSSID()) {
            return;
        }
        mSerializedActionExecutor.execute(this);
    }

    /**
     * 保持免费wifi的在线状态，调试时五分钟、否则一小时请求一次
     */
    public void keepWifiOnlineState() {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        long realElapseTime = SystemClock.elapsedRealtime();
        Intent intent;

        // While the PendingIntent is held, later calls leave the existing alarm in place.
        if (keepWifiLoginStateIntent == null) {
            intent = new Intent(mContext, AndroidHeartBeatService.class);
            intent.setAction(ACTION_FREE_WIFI_LOGIN);
            // FLAG_UPDATE_CURRENT with request code 540001 reuses a matching PendingIntent and
            // updates its extras.
            keepWifiLoginStateIntent = PendingIntent.getService(mContext, 540001,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // 300000 ms is five minutes and 3600000 ms is one hour. The first alarm fires one
            // interval from now on the elapsed-since-boot clock, waking the device.
            if (Config.DEBUG) {
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, realElapseTime + 300000L, 300000L,
                        keepWifiLoginStateIntent);
            } else {
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, realElapseTime + 3600000L, 3600000L,
                        keepWifiLoginStateIntent);
            }
        }
    }

    /**
     * 取消再上限wifi登陆保持计时器
     */
    void cancelKeepWifiLoginStateAlarm() {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Clearing the field lets keepWifiOnlineState schedule a new alarm later.
        if (alarmManager != null && keepWifiLoginStateIntent != null) {
            alarmManager.cancel(keepWifiLoginStateIntent);
            keepWifiLoginStateIntent = null;
        }
    }

    /**
     * 请求wifi 离线
     */
    private void executeWifiOfflineAction() {
        mSerializedActionExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BaseSharedPreferences sp = BaseSharedPreferences.getInstance(mContext);
                String account = sp.getString(SPConfig.LOG_USER_NAME, "");
                String userId = sp.getString(SPConfig.LOG_USER_ID, "");
                // Defaults to -1 when nothing is stored; the server is asked to log off only when
                // a positive login time exists and Wi-Fi is connected.
                long lastLoginTime = sp.getLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", -1);
                if (lastLoginTime > 0 && NetworkUtilities.isWifiConnected()) {
                    try {
                        Thread.currentThread().setName("WIFI_OFFLINE_THREAD");
                        Request request = FreeWifiService.buildWifiOfflineRequest(account);
                        Response response = ServiceFacade.App.callService(request);
                        // Success resets both times to -1. A nonzero code is thrown into the
                        // catch, which, like any other exception, stores 0 as the login time.
                        if (response.getResultCode() == 0) {
                            sp.setLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", -1);
                            sp.setLongByUserId(userId, "FREE_WIFI_SHOWN_TIME", -1);
                        } else {
                            throw new IllegalStateException("请求wifi离线失败：" + account);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "请求wifi离线失败", e);
                        sp.setLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", 0);
                    }
                } else {
                    // No recorded login or no Wi-Fi: both times are reset to -1 without contacting
                    // the server.
                    sp.setLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", -1);
                    sp.setLongByUserId(userId, "FREE_WIFI_SHOWN_TIME", -1);
                    Log.d(TAG, "没登录免费wifi，无需请求离线");
                }
            }
        });
    }

    /**
     * Must run before any execute call, or the executor field is still null.
     */
    public void useExecutor(ExecutorService serializedActionExecutor) {
        this.mSerializedActionExecutor = serializedActionExecutor;
    }
}
