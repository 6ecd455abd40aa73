/*
 * Drives automatic login to free Wi-Fi: it turns Wi-Fi on, scans, chooses or creates a network
 * configuration that matches the SSID configurator, and reports connectivity changes through
 * EventBus events. Login and logout run as runnables on a dedicated HandlerThread. They call
 * server services synchronously there, then record the outcome in per-user shared preferences and
 * post WifiAuthState events. initWiFiActionExecutor must run before executeWiFiOnlineAction or
 * executeWiFiOfflineAction do anything, because both skip when the handler is null. The
 * isSmartWifi flag is set by the login runnable and read by the notify methods it calls
 * afterwards. catchUpWifiChangedAction registers a broadcast receiver that ignoreWifiChangedAction
 * unregisters, and destroy stops the action thread.
 */
package cn.mellerex.wepi.mclient.controller.freewifi.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.freewifi.component.WiFiScanner;
import cn.mellerex.wepi.mclient.controller.freewifi.model.WifiAuthState;
import cn.mellerex.wepi.mclient.controller.freewifi.model.WifiSearchEvent;
import cn.mellerex.wepi.mclient.controller.freewifi.model.WifiStateChangedEvent;
import cn.mellerex.wepi.mclient.controller.freewifi.util.SSIDConfigurator;
import cn.mellerex.wepi.mclient.controller.freewifi.util.SSIDConfiguratorImpl;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.WifiAuthResult;
import cn.mellerex.wepi.mclient.model.vo.WifiCommonSsidResult;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.FreeWifiService;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.FileCacheUtil;
import cn.mellerex.wepi.mclient.utils.NetworkUtilities;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

/**
 * 用于控制微WiFi自动登录的执行器
 *
 */
public class WifiLaunchController2 {

    private static final String TAG = "WifiLaunchController2";

    /**
     * 微Wifi成功错误码
     */
    private static final String AUTH_SUCCESS = "0";
    /**
     * 微Wifi失败错误码
     */
    private static final String AUTH_ERROR = "1";

    /**
     * Read from preferences at construction; used as the key for the per-user login time and Wi-Fi
     * type written by the notify methods.
     */
    public String userId;

    /**
     * Read from preferences at construction and sent with every service request; the login
     * runnable aborts when it is empty.
     */
    public String account;

    /**
     * wifi类型智能wifi
     */
    private boolean isSmartWifi;

    /**
     * 临时锁对象
     */
    private final Object lockObject = new Object();


    /**
     * 上下文对象
     */
    private final Context context;


    /**
     * 网络状况监听器
     */
    private BroadcastReceiver networkChangedReceiver;


    /**
     * 同步操作wifi的线程池
     */
    private ExecutorService serializedActionExecutor;


    /**
     * Obtained lazily by getWifiManager; the receiver also reads this field directly, after
     * calling getWifiManager.
     */
    private WifiManager wifiManager;

    /**
     * Maps error code to message text, filled by getErrorMsg. As a WeakHashMap it may drop entries
     * after garbage collection, and getErrorMsg then simply reloads the properties.
     */
    private WeakHashMap<Integer, String> cachedErrorMessages;

    /**
     * searchWifi starts no scan while this is true; both scanner callbacks reset it to false.
     */
    private volatile boolean isSearching = false;


    /**
     * wifi执行动作线程
     */
    private HandlerThread mWifiActionExecutor;

    /**
     * wifi操作执行Handler
     */
    private Handler mWifiActionHandler;

    /**
     * 微wifi登录对象
     */
    private WiFiLoginAction mWiFiLoginAction;


    /**
     * 微wifi下线对象
     */
    private WiFiLogoutAction mWiFiLogoutAction;

    /**
     * SSID识别配置器
     */
    private SSIDConfigurator ssidCfg;

    /**
     * 构造函数
     *
     * @param context
     */
    public WifiLaunchController2(Context context) {
        super();
        this.ssidCfg = SSIDConfiguratorImpl.getInstance();
        this.context = context;
        this.cachedErrorMessages = new WeakHashMap<>();

        // These are snapshots taken at construction, so later changes to the stored user name or
        // id are not seen unless the public fields are reassigned.
        this.account = getSp().getString(SPConfig.LOG_USER_NAME, "");
        this.userId = getSp().getString(SPConfig.LOG_USER_ID, "");
    }

    /**
     * Idempotent: each piece is created only when null, so repeated calls reuse the same thread,
     * runnables and handler.
     */
    public void initWiFiActionExecutor() {

        if (mWifiActionExecutor == null) {
            mWifiActionExecutor = new HandlerThread("WifiActionExecutor");
            // An exception escaping a runnable is only logged here; it does not reach the default
            // handler.
            mWifiActionExecutor.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    Log.d(TAG, "线程出现异常" + thread.getId(), ex);
                }
            });
            mWifiActionExecutor.start();
        }


        if (mWiFiLoginAction == null)
            mWiFiLoginAction = new WiFiLoginAction(this);

        if (mWiFiLogoutAction == null)
            mWiFiLogoutAction = new WiFiLogoutAction(this);

        // Binding the handler to this thread's looper makes the login and logout runnables run one
        // at a time, off the main thread.
        if (mWifiActionHandler == null)
            mWifiActionHandler = new Handler(mWifiActionExecutor.getLooper());
    }


    /**
     * 检测wifi是否打开
     *
     * @return true：打开，false：关闭
     */
    public boolean checkWifiOpenState() {
        WifiManager wfm = getWifiManager();
        boolean isWifiEnabled = wfm.isWifiEnabled();
        return isWifiEnabled;
    }

    /**
     * 打开wifi
     *
     * @return true：操作成功，false：操作失败
     */
    public boolean openWifi() {
        WifiManager wfm = getWifiManager();
        // The result of setWifiEnabled is not checked. The method always returns true and starts a
        // scan immediately.
        wfm.setWifiEnabled(true);
        searchWifi();
        return true;
    }

    /**
     * 获取 {@code WifiManager} 对象
     *
     * @return
     */
    private WifiManager getWifiManager() {

        // Double-checked initialisation under lockObject, so concurrent first callers fetch the
        // system service only once.
        if (null == wifiManager) {
            synchronized (lockObject) {
                if (null == wifiManager)
                    wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            }
        }

        return wifiManager;
    }

    /**
     * 扫描wifi
     */
    public void searchWifi() {
        // Results go out as a WifiSearchEvent; on failure the event carries an empty list plus the
        // scanner's error type.
        if (!isSearching) {
            WiFiScanner wiFiScan = new WiFiScanner(context,
                    new WiFiScanner.SearchWifiListener() {
                        @Override
                        public void onSearchWifiFailed(WiFiScanner.ErrorType error) {
                            EventBus.getDefault().post(new WifiSearchEvent(Collections.<String>emptyList(), error));
                            isSearching = false;
                        }

                        @Override
                        public void onSearchWifiSuccess(List<String> scanResList) {
                            EventBus.getDefault().post(new WifiSearchEvent(scanResList, null));
                            isSearching = false;
                        }
                    });
            wiFiScan.search();
        }
    }

    /**
     * 访问wifi
     *
     * @return true：操作成功，false：操作失败
     */
    public boolean connectSpecWifi() {
        WifiManager wfm = getWifiManager();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false without touching configurations when Wi-Fi is off. It returns true at once
        // when already connected to a matching SSID.
        if (!wfm.isWifiEnabled())
            return false;
        if (checkConnectedSpecWifi())
            return true;

        List<String> freeWifiList = new ArrayList<>();
        List<ScanResult> scanResList = wfm.getScanResults();
        String ssid;
        for (ScanResult sr : scanResList) {
            // Strips one leading and one trailing double quote, so "\"Foo\"" becomes "Foo". Scan
            // results with a null or empty SSID are skipped.
            ssid = !StringUtils.isEmpty(sr.SSID) ? sr.SSID.replaceAll("^\"|\"$", "") : null;
            Log.d(this.getClass().getName(), "wifi ssid match : " + ssid);
            if (ssid != null && ssidCfg.match(ssid)) {
                // The unmodified scan SSID is what gets collected, and the saved configurations
                // below are compared against it.
                freeWifiList.add(sr.SSID);
            }
        }

        if (freeWifiList.isEmpty())
            return false;

        // Picks the first saved configuration that is ENABLED and whose unquoted SSID is among the
        // matched scan SSIDs.
        List<WifiConfiguration> wifiCfgs = wfm.getConfiguredNetworks();
        WifiConfiguration specCfg = null;
        String wss;
        for (WifiConfiguration cfg : wifiCfgs) {
            wss = cfg.SSID != null ? cfg.SSID.replaceAll("^\"|\"$", "") : null;
            if (WifiConfiguration.Status.ENABLED == cfg.status && (wss != null && freeWifiList.contains(wss))) {
                specCfg = cfg;
                break;
            }
        }

        if (specCfg != null) {
            String mac = specCfg.BSSID;//matched mac
            Log.d(TAG, "match wifi mac : " + mac);
            WifiCommonSsidResult wifiCommonSsidResult = SSIDConfiguratorImpl.getInstance().matchCommonwifiByMacOrSsid(mac, specCfg.SSID);
            // When the saved network matches a common WiFi by MAC or SSID, its stored password is
            // updated and a state event with wifiType WIFI_TYPE_COMMON is posted before connecting.
            if (wifiCommonSsidResult != null) {
                Log.d(TAG, "match connected common wifi ssid : " + specCfg.SSID + " , mac : " + mac);

                NetworkUtilities.updateWifiConfiguration(specCfg, wifiCommonSsidResult.getPassword());

                WifiStateChangedEvent event = new WifiStateChangedEvent(true, true);
                event.wifiType = WifiStateChangedEvent.WIFI_TYPE_COMMON;
                EventBus.getDefault().post(event);
            }
        }

        // With no saved match, a new configuration is added for the first matched SSID. If
        // addSpecWifiCfg returns -1, that id is what enableNetwork receives. Passing true disables
        // all other networks.
        return wfm.enableNetwork(specCfg == null ? addSpecWifiCfg(wfm, freeWifiList.get(0)) : specCfg.networkId, true);
    }

    /**
     * 检查是否已连接指定的wifi信息
     *
     * @return
     */
    public boolean checkConnectedSpecWifi() {
        // True only when Wi-Fi is connected and the purified SSID either matches the configurator
        // or equals Config.WIFI_SPEC_SSID.
        WifiManager wfm = getWifiManager();
        if (NetworkUtilities.isWifiConnected()) {
            WifiInfo connInfo = wfm.getConnectionInfo();
            String pureSSID = NetworkUtilities.purifySSID(connInfo);
            return (ssidCfg != null && ssidCfg.match(pureSSID))
                    || Config.WIFI_SPEC_SSID.equals(pureSSID);
        } else
            return false;
    }

    /**
     * 查询连接网络的类型
     *
     * @return "WIFI", "MOBILE" or others
     */
    public String queryConnectedType() {
        // Returns the active network's type name, for example "WIFI" or "MOBILE". When no network
        // is active it returns "WiFi".
        ConnectivityManager cnnMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nif = cnnMgr.getActiveNetworkInfo();
        String cnnTypeName = "WiFi";
        if (nif != null) {
            nif.getType();
            cnnTypeName = nif.getTypeName();
        }
        return cnnTypeName;
    }

    /**
     * 查询连接网络的类型名称
     *
     * @return
     */
    public String queryConnectedWifiName() {

        // Despite the name, this also returns the active network's type name, not an SSID. It
        // differs from queryConnectedType only in returning "" when no network is active.
        ConnectivityManager cnnMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nif = cnnMgr.getActiveNetworkInfo();
        String cnnTypeName = "";
        if (nif != null) {
            nif.getType();
            cnnTypeName = nif.getTypeName();
        }
        return cnnTypeName;
    }


    /**
     * 查询已连接的ssid
     *
     * @return
     */
    public String queryConnectedSSID() {
        // Removes every double quote, not just those at the ends, so "\"Cafe\"" becomes "Cafe".
        // With no connection info it returns "未知".
        WifiManager wfm = getWifiManager();
        WifiInfo wifiInfo = wfm.getConnectionInfo();
        String result;
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSSID();
            ssid = ssid == null ? "" : ssid.replaceAll("\"", "");
            result = ssid;
        } else
            result = "未知";
        return result;
    }


    /**
     * 新增指定的wifi配置
     *
     * @param wifiMgr
     * @param defaultSSID 默认配置的wifi无法探测到时，将会使用此ssid配置连接的网络
     * @return
     */
    public int addSpecWifiCfg(WifiManager wifiMgr, String defaultSSID) {

        // -1 is also what addNetwork returns on failure, so callers see one failure value.
        if (wifiMgr == null)
            return -1;
        WifiConfiguration wfc;


        // Looks in the current scan results for defaultSSID and checks it against the common Wi-Fi
        // list by BSSID or SSID.
        WifiCommonSsidResult wifiCommonSsidResult = detectCommonWifi(wifiMgr, defaultSSID);
        wfc = new WifiConfiguration();
        if (wifiCommonSsidResult != null) {
            Log.d(TAG, "common wifi security type : " + wifiCommonSsidResult);
            // A common network gets a configuration carrying its password and the security type
            // seen in the scan, and a success record is sent to the server.
            wfc = NetworkUtilities.CreateWifiInfo(wifiCommonSsidResult.getSsid(), wifiCommonSsidResult.getPassword(), wifiCommonSsidResult.getSecurityType());
            recordAuthResult(AUTH_SUCCESS, "创建公共wifi：" + wifiCommonSsidResult.getSsid());
        } else {
            createDefaultOpenWifi(defaultSSID, wfc);
        }

        // Returns the new network id, or -1 when the system rejects the configuration.
        return wifiMgr.addNetwork(wfc);
    }

    /**
     * Fills wfc as an open network. The SSID is wrapped in quotes as WifiConfiguration expects for
     * text SSIDs, and a null defaultSSID falls back to Config.WIFI_SPEC_SSID.
     */
    private static void createDefaultOpenWifi(String defaultSSID, WifiConfiguration wfc) {
        wfc.SSID = "\"".concat(defaultSSID != null ? defaultSSID : Config.WIFI_SPEC_SSID).concat("\"");
        wfc.status = WifiConfiguration.Status.DISABLED;
        wfc.priority = 1;
        // KeyMgmt.NONE means no key is used; the protocol and cipher bits that follow are set as
        // well.
        wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wfc.allowedAuthAlgorithms.clear();
        wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
    }

    /**
     * Labels returned by getScanResultSecurity and passed on as the common network's security
     * type.
     */
    public static final String OPEN = "Open";
    public static final String WEP = "WEP";
    public static final String PSK = "PSK";
    public static final String EAP = "EAP";

    /**
     * Only the first scan result whose unquoted SSID equals defaultSSID is examined; the loop
     * breaks whether it matched or not. defaultSSID must be non-null because equals is called on
     * it.
     */
    private static WifiCommonSsidResult detectCommonWifi(WifiManager wifiMgr, String defaultSSID) {
        WifiCommonSsidResult wifiCommonSsidResult = null;
        String ssid;

        for (ScanResult sr : wifiMgr.getScanResults()) {
            ssid = !StringUtils.isEmpty(sr.SSID) ? sr.SSID.replaceAll("^\"|\"$", "") : null;
            if (!defaultSSID.equals(ssid))
                continue;

            wifiCommonSsidResult = SSIDConfiguratorImpl.getInstance().matchCommonwifiByMacOrSsid(sr.BSSID, defaultSSID);
            if (wifiCommonSsidResult != null)
                wifiCommonSsidResult.setSecurityType(getScanResultSecurity(sr));

            break;
        }
        return wifiCommonSsidResult;
    }

    /**
     * Checks EAP, then PSK, then WEP by substring and returns the first one found in the
     * capabilities. For example, "[WPA2-PSK-CCMP][ESS]" gives PSK, "[WPA2-EAP-CCMP]" gives EAP,
     * and "[ESS]" gives Open.
     */
    public static String getScanResultSecurity(ScanResult scanResult) {
        final String cap = scanResult.capabilities;
        final String[] securityModes = {WEP, PSK, EAP};
        for (int i = securityModes.length - 1; i >= 0; i--) {
            if (cap.contains(securityModes[i])) {
                return securityModes[i];
            }
        }

        return OPEN;
    }

    /**
     * 启动一个监听器在网络状况改变时进行拦截
     */
    public void catchUpWifiChangedAction() {
        // Listens for both connectivity changes and supplicant state changes; every broadcast of
        // either kind posts a WifiStateChangedEvent.
        IntentFilter cFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        cFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        networkChangedReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cMgr = ((ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE));
                NetworkInfo nFInfo = cMgr.getActiveNetworkInfo();
                String intentLogTag = "debug_intent";
                if (Config.DEBUG) {
                    debugIntent(intent, intentLogTag);
                }

                // wifiOpened means the active network is Wi-Fi. wifiAuthed additionally requires
                // it to be available and connected, so no active network yields (false, false).
                boolean wifiOpened = nFInfo != null && ConnectivityManager.TYPE_WIFI == nFInfo.getType();
                boolean wifiAuthed = wifiOpened && nFInfo.isAvailable() && nFInfo.isConnected();
                EventBus.getDefault().post(new WifiStateChangedEvent(wifiOpened, wifiAuthed));

                String action = intent.getAction();
                if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                    // When the supplicant error extra is 1, the user gets a toast and every saved
                    // network is re-enabled without disabling the others.
                    int errorInt = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
                    if (1 == errorInt) {
                        WepiToastUtil.showLong(context, "连接失败。请您在\"微派团队\"里反馈问题，我们将尽快为您解决！");
                        List<WifiConfiguration> wifiConfigurationList = getWifiManager().getConfiguredNetworks();
                        for (WifiConfiguration _wc : wifiConfigurationList) {
                            wifiManager.enableNetwork(_wc.networkId, false);
                        }
                    }
                }

            }
        };
        // Registered on the controller's context, so ignoreWifiChangedAction must unregister it on
        // that same context.
        context.registerReceiver(networkChangedReceiver, cFilter);

    }

    /**
     * 输出系统日志
     *
     * @param intent
     * @param intentLogTag 打印到日志的Tag
     */
    private void debugIntent(Intent intent, String intentLogTag) {
        // Dumps the action, the component and every extra key with its value; called only when
        // Config.DEBUG is set.
        Log.v(intentLogTag, "action: " + intent.getAction());
        Log.v(intentLogTag, "component: " + intent.getComponent());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Log.v(intentLogTag, "key [" + key + "]: " + extras.get(key));
            }
        } else {
            Log.v(intentLogTag, "no extras");
        }
    }

    /**
     * 终结监听器
     */
    public void ignoreWifiChangedAction() {
        // Does nothing if catchUpWifiChangedAction was never called.
        if (networkChangedReceiver != null)
            context.unregisterReceiver(networkChangedReceiver);
    }


    /**
     * 检查已连的网络是否是需要禁止的网络
     *
     * @return
     */
    public boolean isConnectedDisableSSID() {
        // Compares the current SSID case-insensitively with the SSID the logout runnable stored.
        // After logging out on "Cafe", a connection to "cafe" returns true; if either value is
        // empty, the result is false.
        String cnnSSID = queryConnectedSSID();
        String disSSID = this.getSp().getString("FREE_WIFI_DISABLE_SSID", "");
        Log.d(TAG, String.format("cnnSSID=%s, disSSID=%s", cnnSSID, disSSID));
        return !StringUtils.isEmpty(cnnSSID) && !StringUtils.isEmpty(disSSID) && cnnSSID.equalsIgnoreCase(disSSID);
    }

    /**
     * 记录wifi认证结果
     *
     * @param resultCode
     */
    private void recordAuthResult(final String resultCode, String msg) {
        // Fire and forget: the request is built on the calling thread and sent in the background,
        // and the empty callbacks discard both the response and any error.
        final Request request;
        request = FreeWifiService.buildWifiLoggerRequest(account);
        request.setExtend("errorMsg", msg);
        request.setExtend("error", resultCode);
        AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground(Object... params) {
                // The request arrives as the first argument passed to execute below.
                Request req = (Request) params[0];
                Response response = ServiceFacade.App.callService(req);
                return response;
            }

            @Override
            public void onPostExecute(Object result) {
            }

            @Override
            public void onError(Exception result) {
            }
        }, request);
    }


    /**
     * 执行微wifi登录效果
     */
    public void executeWiFiOnlineAction() {

        // Skipped while on a common Wi-Fi network or before initWiFiActionExecutor. Removing the
        // pending run first means calls within the 1000 ms delay collapse into a single login.
        if (!isConnectedCommonWifi() && mWifiActionHandler != null) {
            mWifiActionHandler.removeCallbacks(mWiFiLoginAction);
            mWifiActionHandler.postDelayed(mWiFiLoginAction, 1000);
        }
    }


    /**
     * 执行微wifi下线效果
     */
    public void executeWiFiOfflineAction() {

        // Same debouncing as the login path, applied to the logout runnable.
        if (!isConnectedCommonWifi() && mWifiActionHandler != null) {
            mWifiActionHandler.removeCallbacks(mWiFiLogoutAction);
            mWifiActionHandler.postDelayed(mWiFiLogoutAction, 1000);
        }
    }


    /**
     * 微wifi登录失败
     *
     * @param authResult
     */
    protected void notifyWiFiLoginFailure(WifiAuthResult authResult) {
        // Sets FREE_WIFI_LOGIN_TIME to 0 for failure. Success stores the current time in
        // milliseconds and an abort stores -1.
        BaseSharedPreferences sp = getSp();
        sp.setLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", 0);
        Log.d(TAG, String.format("账号 %s 登录 %s wifi失败", account, (isSmartWifi ? "smart" : "wepi")));
        WifiAuthState state = new WifiAuthState(authResult);
        state.isAuth = false;
        // Only this error code gets a looked-up message; for any other code, state.message is left
        // as WifiAuthState(authResult) set it.
        if (authResult.errorCode == 200128) {
            state.message = getErrorMsg(context, authResult.errorCode);
        }
        EventBus.getDefault().post(state);
    }


    /**
     * Lookup order: the in-memory cache, then the properties cached under Config.URL_CODE_ERROR,
     * then the bundled msg.txt asset read as UTF-8. The key is the code in decimal, such as
     * "200128". Empty results are not cached, so an unknown code rereads the file on each call,
     * and an IO error returns "".
     */
    private String getErrorMsg(Context context, int errorCode) {
        String msg;
        if (cachedErrorMessages.containsKey(errorCode)) {
            msg = cachedErrorMessages.get(errorCode);
        } else {
            Properties p = FileCacheUtil.getLocalFile(context, Config.URL_CODE_ERROR);
            if (p == null) {
                p = new Properties();
                try {
                    p.load(new InputStreamReader(context.getAssets().open("msg.txt"), "UTF-8"));
                } catch (IOException e) {
                    Log.e(TAG, e);
                    return "";
                }
            }

            msg = p.getProperty(String.valueOf(errorCode), "");
            if (!StringUtils.isEmpty(msg))
                cachedErrorMessages.put(errorCode, msg);
        }


        return msg;
    }

    /**
     * 微wifi登录成功
     *
     * @param lastResult
     */
    protected void notifyWiFiLoginSuccess(WifiAuthResult lastResult) {

        // The stored type is "smart" or "wepi" according to isSmartWifi, which the login runnable
        // set earlier in the same run.
        long now = System.currentTimeMillis();
        BaseSharedPreferences sp = getSp();
        sp.setLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", now);
        sp.setStringByUserId(userId, "FREE_WIFI_TYPE", isSmartWifi ? "smart" : "wepi");
        Log.d(TAG, String.format("账号 %s 登录 %s wifi成功", account, (isSmartWifi ? "smart" : "wepi")));
        WifiAuthState curAuthState;
        curAuthState = new WifiAuthState(lastResult);
        curAuthState.isAuth = true;
        EventBus.getDefault().post(curAuthState);
    }

    /**
     * Stores -1 as the login time to tell "not attempted" apart from failure (0) and success (a
     * timestamp).
     */
    protected void notifyWiFiLoginAbort() {

        BaseSharedPreferences sp = getSp();
        sp.setLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", -1);
        Log.d(TAG, String.format("账号 %s 未登录 %s wifi", account, (isSmartWifi ? "smart" : "wepi")));
        WifiAuthState authState = new WifiAuthState(false);
        EventBus.getDefault().post(authState);
    }

    /**
     * 智能wifi登录
     *
     * @param account
     * @param lastResult
     * @return
     */
    protected Response trySmartWiFiAuth(String account, WifiAuthResult lastResult) {
        // Synchronous network call; it is run on the action thread by the login runnable. The
        // password is read from the "USER_PASSWORD_KEY" preference.
        BaseSharedPreferences sp = getSp();

        String password = sp.getString("USER_PASSWORD_KEY", "");
        Request req;
        Response response;
        req = FreeWifiService.buildSmartWifiRequest(account, password, lastResult);
        response = ServiceFacade.App.callService(req);
        return response;
    }

    /**
     * 研究院wifi登陆
     *
     * @param account
     * @param lastResult
     * @return
     */
    public Response trySearchInsitituteWifiAuth(String account, WifiAuthResult lastResult) {
        // lastResult must be non-null because its loginUrl is logged. The request is built from
        // lastResult alone; account is only logged.
        Log.d(this.getClass().getName(), String.format("研究院wifi登陆account [%s] url:[%s]", account, lastResult.loginUrl));
        Request req = FreeWifiService.buildSearchInsitituteWifiLoginRequest(lastResult);
        Response response = ServiceFacade.App.callService(req);
        return response;
    }

    /**
     * Uses the application object, not the constructor's context, so every method reads the same
     * preference store.
     */
    private BaseSharedPreferences getSp() {
        return BaseSharedPreferences.getInstance(WepiApp.getApplication());
    }


    /**
     * 销毁当前对象
     */
    public void destroy() {

        if (serializedActionExecutor != null) {
            serializedActionExecutor.shutdown();
            serializedActionExecutor = null;
        }

        // Removes a pending login and clears the handler and login runnable, so later
        // executeWiFi... calls do nothing.
        if (mWifiActionHandler != null && mWiFiLoginAction != null) {
            mWifiActionHandler.removeCallbacks(mWiFiLoginAction);
            mWifiActionHandler = null;
            mWiFiLoginAction = null;
        }

        if (mWifiActionExecutor != null) {
            // Quitting the looper discards any messages still queued on the action thread,
            // including a pending logout.
            mWifiActionExecutor.quit();
        }
    }


    /**
     * Runs on the action thread. It asks the server to bring the account online, optionally
     * continues with smart or institute authentication, then reports one of success, failure or
     * abort and logs the result to the server.
     */
    private class WiFiLoginAction implements Runnable {

        private WifiLaunchController2 ctxCtrl;

        public WiFiLoginAction(WifiLaunchController2 ctxCtrl) {
            super();
            this.ctxCtrl = ctxCtrl;
        }

        @Override
        public void run() {
            Log.d(TAG, "start wifi login action");
            try {
                // Without a Wi-Fi connection or an account, no request is made: isSmartWifi is
                // reset and an abort is reported.
                if (NetworkUtilities.isWifiConnected()
                        && !StringUtils.isEmpty(account)) {
                    WifiAuthResult lastResult = null;

                    Response response = ServiceFacade.App.callService(FreeWifiService.buildWifiOnlineRequest(account));// 尝试wifi登陆
                    // A result code of 200124 marks smart Wi-Fi. That flag decides the branch
                    // below and the type string the notify methods store.
                    isSmartWifi = response != null && 200124 == response.getResultCode();
                    if (response != null) {
                        lastResult = (WifiAuthResult) response.getResult();
                    }
                    if (isSmartWifi && lastResult != null) {
                        // FREE_WIFI_NEED_PAY is 2 when recharge is needed, 1 when only payment is
                        // needed, and 0 otherwise. Recharge is tested first, so a result with both
                        // flags stores 2.
                        getSp().setInt("FREE_WIFI_NEED_PAY", lastResult.isNeededRecharge() ? 2 : lastResult.isNeededPay() ? 1 : 0);
                        if (lastResult.isNeededRecharge()) {
                            ctxCtrl.notifyWiFiLoginFailure(lastResult);
                            return;
                        }
                        // Smart authentication proceeds only for free customers, or for paying
                        // users whose result is valid; anything else is reported as a failure and
                        // the run ends.
                        if (lastResult.isFreeCustomer() || (lastResult.isNeededPay() && lastResult.isValid())) {
                            response = ctxCtrl.trySmartWiFiAuth(account, lastResult);
                        } else {
                            ctxCtrl.notifyWiFiLoginFailure(lastResult);
                            return;
                        }

                    }

                    // The institute BSSID cache is cleared on every attempt, so a BSSID from an
                    // earlier login cannot survive a login on another network.
                    cleanSearchInsitituteWifiCache();

                    // 研究院wifi入口
                    if (response != null
                            && response.getResultCode() == 200127) {

                        // Code 200127 selects the institute path. The connected BSSID and the
                        // default-password flag are stored under the account key, and the
                        // institute login response then replaces response. lastResult must be
                        // non-null here.
                        Log.d(this.getClass().toString(), "研究院wifi登陆...");
                        WifiInfo connInf = NetworkUtilities.queryConnectedWifiInfo();
                        getSp().setStringByUserId(account, "WIFI_SEARCH_INSTITUTE.BSSID", connInf.getBSSID());
                        if (lastResult.isDefaultPwd == 1) {
                            getSp().setBooleanByUserId(account, "WIFI_SEARCH_INSTITUTE.ISDEFAULTPWD", true);

                        } else {
                            getSp().setBooleanByUserId(account, "WIFI_SEARCH_INSTITUTE.ISDEFAULTPWD", false);

                        }
                        Response loginResponse = ctxCtrl.trySearchInsitituteWifiAuth(account, lastResult);
                        response = loginResponse;


                    }

                    // A final result code of 0 means success. Otherwise the server's code is
                    // copied into lastResult, created if missing, so the failure event carries it.
                    if (response != null) {
                        if (response.getResultCode() == 0) {
                            ctxCtrl.notifyWiFiLoginSuccess(lastResult);
                            recordAuthResult(AUTH_SUCCESS, "");
                        } else {
                            if (lastResult == null)
                                lastResult = new WifiAuthResult();
                            lastResult.errorCode = response.getResultCode();
                            ctxCtrl.notifyWiFiLoginFailure(lastResult);
                            recordAuthResult(AUTH_ERROR, "服务端返回wifi登陆失败");
                        }

                    } else {
                        // A null response means no answer was obtained, which is reported as an
                        // abort rather than a failure.
                        ctxCtrl.notifyWiFiLoginAbort();
                        recordAuthResult(AUTH_ERROR, "未发出wifi登陆请求");
                    }

                } else {
                    isSmartWifi = false;
                    ctxCtrl.notifyWiFiLoginAbort();
                }
            } catch (Exception e) {
                // Any exception is logged and recorded as an error, and a plain unauthenticated
                // state is posted so listeners do not wait forever.
                Log.d(TAG, "执行wifi认证逻辑出现异常", e);
                recordAuthResult(AUTH_ERROR, e.getMessage());
                EventBus.getDefault().post(new WifiAuthState(false));
            }
        }
    }

    /**
     * The current SSID is stored as disabled before the offline request is sent, so
     * isConnectedDisableSSID recognises it even if the request fails. The posted state always has
     * isAuth false, with a success or failure message.
     */
    private class WiFiLogoutAction implements Runnable {
        private WifiLaunchController2 ctxCtrl;

        public WiFiLogoutAction(WifiLaunchController2 ctxCtrl) {
            super();
            this.ctxCtrl = ctxCtrl;
        }

        @Override
        public void run() {
            Log.d(TAG, "start wifi logout action");
            try {
                getSp().setString("FREE_WIFI_DISABLE_SSID", ctxCtrl.queryConnectedSSID());

                Response response;
                Request req = FreeWifiService.buildWifiOfflineRequest(account);
                response = ServiceFacade.App.callService(req);
                String msg = "微WiFi下线失败！";
                if (response != null && Response.RESULT_SUCCESS == response.getResultCode()) {
                    msg = "微WiFi下线成功！";
                }

                EventBus.getDefault().post(new WifiAuthState(false, msg));
            } catch (Exception e) {
                EventBus.getDefault().post(new WifiAuthState(false, "微WiFi下线失败！"));
            }
        }
    }

    /**
     * Passes the raw BSSID and SSID from WifiInfo, without stripping quotes, to the common Wi-Fi
     * matcher. A match makes the online and offline actions skip.
     */
    public boolean isConnectedCommonWifi() {
        WifiManager wfm = getWifiManager();
        WifiInfo wifiInfo = wfm.getConnectionInfo();
        WifiCommonSsidResult wifiCommonSsidResult = SSIDConfiguratorImpl.getInstance().matchCommonwifiByMacOrSsid(wifiInfo.getBSSID(), wifiInfo.getSSID());
        return wifiCommonSsidResult != null;
    }

    /**
     * True only when the BSSID stored by the institute login path equals the currently connected
     * BSSID; an empty stored value gives false.
     */
    public boolean isConnectedSearchInsitituteWifi() {
        WifiInfo wifiInfo = getWifiManager().getConnectionInfo();
        String bssid = getSp().getStringByUserId(account, "WIFI_SEARCH_INSTITUTE.BSSID", null);
        return !StringUtils.isEmpty(bssid) && bssid.equals(wifiInfo.getBSSID());
    }

    /**
     * Returns the flag written by the institute login path; it defaults to false and is reset by
     * cleanSearchInsitituteWifiCache.
     */
    public boolean connectedSearchInsitituteWifiIsDefaultPwd() {
        return getSp().getBooleanByUserId(account, "WIFI_SEARCH_INSTITUTE.ISDEFAULTPWD", false);
    }


    /**
     * Resets both institute keys for the current account. The login runnable calls this before
     * every institute check.
     */
    public void cleanSearchInsitituteWifiCache() {
        getSp().setStringByUserId(account, "WIFI_SEARCH_INSTITUTE.BSSID", null);
        getSp().setBooleanByUserId(account, "WIFI_SEARCH_INSTITUTE.ISDEFAULTPWD", false);
    }

}
