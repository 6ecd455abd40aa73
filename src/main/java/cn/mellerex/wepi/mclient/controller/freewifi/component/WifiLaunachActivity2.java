/*
 * Drives a single Wi-Fi launcher screen. The screen shows whether Wi-Fi is off, whether the target
 * network is in range or connected, or whether the user must log in. One operation button changes
 * its action according to the WifiState tag stored on it. Clicks read that tag, call
 * WifiLaunchController2 to open Wi-Fi, search or connect, and then redraw the screen. Search
 * results arrive through the EventBus onEvent handler on the posting thread, and Wi-Fi on/off
 * changes arrive through onEventMainThread. While the screen is resumed, a HandlerThread reruns a
 * runnable every second to update the signal icon; onPause tears the thread down and onResume
 * rebuilds it.
 */
package cn.mellerex.wepi.mclient.controller.freewifi.component;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.freewifi.controller.WifiLaunchController2;
import cn.mellerex.wepi.mclient.controller.freewifi.model.WifiSearchEvent;
import cn.mellerex.wepi.mclient.controller.freewifi.model.WifiStateChangedEvent;
import cn.mellerex.wepi.mclient.controller.freewifi.util.SSIDConfigurator;
import cn.mellerex.wepi.mclient.controller.freewifi.util.SSIDConfiguratorImpl;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;

import de.greenrobot.event.EventBus;

public class WifiLaunachActivity2 extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = "WifiLaunachActivity2";

    /**
     * Delay before each rescheduled run of refreshSignalLevelAction, whether it shows the
     * no-signal icon or a measured level.
     */
    public static final int SIGNAL_REFRESH_INTERVAL_MS = 1000;

    /**
     * Passed as the level count to calculateSignalLevel, so levels run from 0 to 4 and map by name
     * to the drawables pic_wifi0 to pic_wifi4.
     */
    private static final int MAX_SIGNAL_LEVEL = 5;

    /**
     * An SSID with this value is treated like an empty SSID in showSwitchView and gets the error
     * title.
     */
    public static final String WIFI_SYMBOL_FORGOT_ALL = "0x";

    /**
     * Inserted into wifi_second_title_other when the active connection type is mobile.
     */
    private static final String CONN_TYPE_MOBILE = "手机";

    TextView secondTitle;

    TextView wifiDesc;

    Button operationBtn;

    ImageView signalLevelImageView;

    /**
     * Read by UI runnables posted from the refresh worker; while false, they leave the signal
     * image alone so an icon chosen by a view method is not overwritten.
     */
    private volatile boolean isVisibled = true;

    /**
     * Keeps onResume, which runs every time the screen returns, from registering with EventBus
     * more than once; onDestroy clears it when unregistering.
     */
    private boolean isRegisted = false;

    /**
     * Set by onEvent when a search finds the target network; read by showSwitchView and by the
     * refresh runnable, which skips the no-signal polling branch while it is true.
     */
    private boolean isSsidMatched = false;

    /**
     * Created in initialRefreshActionIfNeed and set back to null by stopRefreshAction, together
     * with refreshSignalHandler.
     */
    private HandlerThread refreshWorkerThread;

    private Handler refreshSignalHandler;

    /**
     * Fallback matcher in onEvent when the result list lacks Config.WIFI_SPEC_SSID.
     */
    private SSIDConfigurator ssidCfg = SSIDConfiguratorImpl.getInstance();

    WifiLaunchController2 launchController = new WifiLaunchController2(this);

    @Override
    public void initView() {
        // 初始化标题
        initTitle();
        // 初始化界面
        initUI();
    }

    private void initTitle() {
        setActionBarTitle("微WiFi");
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        setContentView(R.layout.activity_wifi_laucher2);
        this.secondTitle = (TextView) findViewById(R.id.tx_wifi_second_title);
        this.wifiDesc = (TextView) findViewById(R.id.tx_wifi_desc);
        this.operationBtn = (Button) findViewById(R.id.tx_wifi_operation);
        this.operationBtn.setOnClickListener(this);
        this.signalLevelImageView = (ImageView) findViewById(R.id.img_wifi_signal);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tx_wifi_operation:
            wifiOperationClick(v);
            break;

        default:
            break;
        }
    }

    /**
     * 按钮点击
     *
     * @param v
     */
    private void wifiOperationClick(View v) {
        // Tags are compared by identity with enum constants. A button with no tag yet matches no
        // branch, so the click does nothing.
        Object tag = v.getTag();
        // 打开wlan=====系统
        if (tag == WifiState.WIFI_CLOSED) {
            Log.d(TAG, "打开wlan...");
            this.showWlanOpenView();
            this.launchController.openWifi();
        }

        // 去登录
        if (tag == WifiState.WIFI_NEED_AUTHENTICATION) {
            this.toLogin();
        }

        // 切换wifi
        if (tag == WifiState.WIFI_SWITCHABLE) {
            // Wi-Fi off only changes the view here; the checks below still run and decide the
            // final view.
            this.showSwitchingView();
            boolean wifiOpened = this.launchController.checkWifiOpenState();
            if (!wifiOpened) {
                this.showWlanOpenView();
            }

            boolean bChecked = this.launchController.checkConnectedSpecWifi();
            if (bChecked) {
                this.showConnectedView();
            } else {
                // A false return falls back to the refresh view, which retags the button
                // WIFI_UNCONNECTED.
                boolean launched = this.launchController.connectSpecWifi();
                if (!launched) {
                    this.showRefreshView();
                }
            }
        }

        // 刷新
        if (tag == WifiState.WIFI_UNCONNECTED) {
            this.showRefreshingView();
            boolean bConnectedSpecWifi = this.launchController.checkConnectedSpecWifi();
            if (bConnectedSpecWifi) {
                this.showConnectedView();
            } else {
                // The outcome comes back asynchronously through onEvent(WifiSearchEvent), which
                // redraws the view.
                this.launchController.searchWifi();
            }
        }
    }

    /**
     * 显示=====刷新
     */
    private void showRefreshView() {
        isVisibled = true;
        this.signalLevelImageView.setImageResource(R.drawable.pic_wifi_no);
        this.secondTitle.setText(R.string.wifi_st_refresh);
        this.wifiDesc.setText(R.string.wifi_desc_refresh);
        this.wifiDesc.setVisibility(View.VISIBLE);

        this.operationBtn.setText(R.string.wifi_oper_refresh);
        this.operationBtn.setVisibility(View.VISIBLE);

        // WIFI_UNCONNECTED is one of the tags onEvent accepts, so search results can update this
        // view.
        this.operationBtn.setTag(WifiState.WIFI_UNCONNECTED);
    }

    /**
     * 显示======刷新中
     */
    private void showRefreshingView() {
        // The button tag is left unchanged, so onEvent's tag check still sees the tag that led
        // here.
        isVisibled = true;
        this.secondTitle.setText(R.string.wifi_st_refreshing);
        this.wifiDesc.setVisibility(View.INVISIBLE);
        this.operationBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示=======已连接
     */
    private void showConnectedView() {
        isVisibled = true;
        this.secondTitle.setText(R.string.wifi_st_connected);
        this.wifiDesc.setText(R.string.wifi_desc_connected);
        this.wifiDesc.setVisibility(View.VISIBLE);

        this.operationBtn.setText(R.string.wifi_oper_connected);
        this.operationBtn.setVisibility(View.VISIBLE);

        // The next click goes to login; onEvent ignores search results while this tag is set.
        this.operationBtn.setTag(WifiState.WIFI_NEED_AUTHENTICATION);
    }

    /**
     * 显示Wlan未打开视图
     */
    private void showWlanOpenView() {
        isVisibled = true;
        // A null type becomes empty and the value is lowercased, so "MOBILE" and "mobile" both
        // take the first branch.
        String strConnType = this.launchController.queryConnectedType();
        if (strConnType == null) {
            strConnType = "";
        } else {
            strConnType = strConnType.toLowerCase();
        }

        if ("mobile".equals(strConnType)) {
            this.secondTitle.setText(R.string.wifi_st_open);
            this.signalLevelImageView.setImageResource(R.drawable.pic_wifi_phone);
            // Clearing the flag keeps the refresh runnable from replacing the phone icon.
            isVisibled = false;
        } else if ("wifi".equals(strConnType)) {
            this.secondTitle.setText(R.string.wifi_free_exception);
            this.signalLevelImageView.setImageResource(R.drawable.pic_wifi_no);
            isVisibled = false;
        } else {
            isVisibled = true;
            this.secondTitle.setText(R.string.wifi_nine_st_open);
        }
        this.wifiDesc.setText(R.string.wifi_desc_open);
        this.wifiDesc.setVisibility(View.VISIBLE);

        this.operationBtn.setText(R.string.wifi_oper_open);
        this.operationBtn.setVisibility(View.VISIBLE);

        // A click in this state opens Wi-Fi through the controller.
        this.operationBtn.setTag(WifiState.WIFI_CLOSED);
    }

    /**
     * 显示WLAN已打开wifi未连接视图
     */
    private void showSwitchView() {
        isVisibled = true;
        String strConnType = this.launchController.queryConnectedType();
        if (strConnType == null) {
            strConnType = "";
        } else {
            strConnType = strConnType.toLowerCase();
        }
        String strSsid = this.launchController.queryConnectedSSID();

        // Title choice: a mobile connection formats wifi_second_title_other with "手机"; an empty or
        // "0x" SSID gives the error title; otherwise the SSID is inserted, e.g. "Cafe" formats
        // wifi_st_otherwifi. A confirmed connection to the target overrides all three.
        String strFmtTitle = "";
        if ("mobile".equalsIgnoreCase(strConnType)) {
            strFmtTitle = getResources().getString(R.string.wifi_second_title_other, CONN_TYPE_MOBILE);
        } else if (StringUtils.isEmpty(strSsid) || WIFI_SYMBOL_FORGOT_ALL.equals(strSsid)) {
            strFmtTitle = getResources().getString(R.string.wifi_second_title_error);
        } else {
            strFmtTitle = getResources().getString(R.string.wifi_st_otherwifi, strSsid);
        }
        boolean bConnectSpecWIfi = this.launchController.checkConnectedSpecWifi();
        if (bConnectSpecWIfi) {
            this.secondTitle.setText(R.string.wifi_st_connected);
        } else {
            this.secondTitle.setText(strFmtTitle);
        }

        // If the target was seen in a search but Wi-Fi is now off, offer to turn it on (tag
        // WIFI_CLOSED); otherwise offer a switch to it.
        if (isSsidMatched && !this.launchController.checkWifiOpenState()) {
            this.signalLevelImageView.setImageResource(R.drawable.pic_wifi0);
            isVisibled = true;

            this.operationBtn.setText(R.string.wifi_nine_btn_open);
            this.operationBtn.setVisibility(View.VISIBLE);
            this.operationBtn.setTag(WifiState.WIFI_CLOSED);
        } else {
            this.signalLevelImageView.setImageResource(R.drawable.pic_wifi4);
            this.wifiDesc.setText(R.string.wifi_nine_desc_switch);
            this.wifiDesc.setVisibility(View.VISIBLE);

            this.operationBtn.setText(R.string.wifi_oper_switch);
            this.operationBtn.setVisibility(View.VISIBLE);

            this.operationBtn.setTag(WifiState.WIFI_SWITCHABLE);
        }

    }

    /**
     * 显示=====正在切换
     */
    private void showSwitchingView() {
        isVisibled = true;
        this.secondTitle.setText(R.string.wifi_st_switching);
        this.wifiDesc.setVisibility(View.INVISIBLE);
        this.operationBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the signal worker and the controller's Wi-Fi change handling while the screen is
        // hidden; onResume restores both.
        isVisibled = false;
        this.stopRefreshAction();
        this.launchController.ignoreWifiChangedAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisibled = true;
        if (!isRegisted) {
            EventBus.getDefault().register(this);
            isRegisted = true;
        }
        MessageObservable.getInstance().attach(this);
        // Must run before the post below, because stopRefreshAction in onPause leaves
        // refreshSignalHandler null.
        this.initialRefreshActionIfNeed();
        // Placed at the front of the queue so the first signal check runs at once instead of
        // waiting behind other messages.
        this.refreshSignalHandler.postAtFrontOfQueue(refreshSignalLevelAction);
        this.launchController.catchUpWifiChangedAction();

        // Runs after the worker starts, so the first icon update and this state view start
        // together.
        this.updateStateView();
    }

    /**
     * 根据当前的wifi状态更新视图<br>
     * wifi未打开时打开wifi，已连接特定wifi时显示已连接，否则搜索wifi并显示刷新
     */
    private void updateStateView() {
        boolean wifiOpened = this.launchController.checkWifiOpenState();
        if (!wifiOpened) {
            // Only asks the controller to turn Wi-Fi on; the view is left as it was.
            this.launchController.openWifi();
        } else {
            boolean bSpecConnected = this.launchController.checkConnectedSpecWifi();
            if (bSpecConnected) {
                this.showConnectedView();
            } else {
                this.launchController.searchWifi();
                this.showRefreshView();
            }
        }
    }

    /**
     * 初始化后台刷新视图线程，如果需要
     */
    private void initialRefreshActionIfNeed() {
        // An existing worker is reused only if it is alive and has a handler; otherwise any stale
        // thread is quit and a fresh thread and handler are made.
        if (this.refreshWorkerThread != null && this.refreshWorkerThread.isAlive() && this.refreshSignalHandler != null) {
            return;
        }

        if (this.refreshWorkerThread != null) {
            this.refreshWorkerThread.quit();
            this.refreshWorkerThread = null;
        }
        this.refreshWorkerThread = new HandlerThread("refresh_signal_thread");
        this.refreshWorkerThread.start();
        // The handler is bound to the worker's looper, so the refresh runnable runs off the UI
        // thread.
        this.refreshSignalHandler = new Handler(this.refreshWorkerThread.getLooper());
    }

    /**
     * 停止刷新动作
     */
    private void stopRefreshAction() {
        if (this.refreshWorkerThread != null) {
            // Quitting the looper ends the worker thread, and removeCallbacks drops any queued
            // tick. Setting both fields to null makes the next onResume build new ones.
            this.refreshWorkerThread.quit();
        }
        if (this.refreshSignalHandler != null) {
            this.refreshSignalHandler.removeCallbacks(this.refreshSignalLevelAction);
        }
        this.refreshWorkerThread = null;
        this.refreshSignalHandler = null;
    }

    /**
     * 扫描到wifi
     *
     * @param event
     */
    public void onEvent(WifiSearchEvent event) {
        Log.d(TAG, "wifi search result...");
        boolean bCoverSpecWifi = false;
        // Checks the exact configured SSID first, then lets the configurator match against the
        // whole result list.
        if (event.ssids.contains(Config.WIFI_SPEC_SSID)) {
            bCoverSpecWifi = true;
        } else if (this.ssidCfg != null && this.ssidCfg.match(event.ssids)) {
            bCoverSpecWifi = true;
        }

        // Results apply only while the button waits on a search (unconnected, closed or unknown).
        // Late results are dropped if the view has moved on, for example to
        // WIFI_NEED_AUTHENTICATION after a connection.
        Object tag = this.operationBtn.getTag();
        // 再次确保视图显示状态
        boolean bValid = (WifiState.WIFI_UNCONNECTED == tag) || (WifiState.WIFI_CLOSED == tag)
                || (WifiState.WIFI_UNKNOWN == tag);
        if (!bValid) {
            return;
        }

        if (bCoverSpecWifi) {
            Log.d(TAG, "搜索到wifi");
            // 搜索到wifi
            isSsidMatched = true;
            this.runOnUiThread(new Runnable() {
                public void run() {
                    showSwitchView();
                }
            });
        } else {
            Log.d(TAG, "未搜索到wifi");
            // 未搜索到wifi
            isSsidMatched = false;
            this.runOnUiThread(new Runnable() {
                public void run() {
                    showRefreshView();
                }
            });
        }

    }

    /**
     * 跳转到登录
     */
    private void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes this screen, so going back from login does not return to it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isVisibled = false;
        this.stopRefreshAction();
        isRegisted = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * 系统wifi状态改变
     */
    public void onEventMainThread(WifiStateChangedEvent event) {
        Log.d(TAG, "wifi state :" + event.wifiOpened);
        // Delivered on the main thread, so views are updated directly without runOnUiThread.
        if (event.wifiOpened) {
            boolean bChecked = this.launchController.checkConnectedSpecWifi();
            if (bChecked) {
                this.showConnectedView();
            } else {
                this.showRefreshView();
            }
        } else {
            this.showWlanOpenView();
        }
    }

    private Runnable refreshSignalLevelAction = new Runnable() {
        public void run() {
            final Handler handler = refreshSignalHandler;
            // The service is looked up on each tick; when it is missing, the run ends without
            // rescheduling, so polling stops.
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                Log.w(TAG, "wifi管理器实例未获取");
                return;
            }
            // Keep polling with the no-signal icon unless the target was matched in a search, or
            // the device is connected to the target with Wi-Fi enabled. E.g. no match, Wi-Fi
            // enabled but on another network: no-signal icon, retry in one second.
            int curState = wifiManager.getWifiState();
            // 未匹配到指定wifi&&(未连接指定wifi||wifi未启用)
            if (!isSsidMatched && (!launchController.checkConnectedSpecWifi()
                    || curState != WifiManager.WIFI_STATE_ENABLED)) {
                // refreshSignalHandler is set to null by stopRefreshAction on the main thread, so
                // the handler read at the start of this run is used and checked for null here.
                if (handler != null) {
                    handler.postDelayed(refreshSignalLevelAction, SIGNAL_REFRESH_INTERVAL_MS);
                }
                Log.w(TAG, "wifi未启动，延迟1s后再检测");

                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d(TAG, "刷新wifi无信号");
                        if (isVisibled) {
                            signalLevelImageView.setImageResource(R.drawable.pic_wifi_no);
                        }
                    }
                });
                return;
            }

            // With no connection info the level stays 0 and shows pic_wifi0; a strong RSSI maps to
            // 4 and a very weak one to 0.
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            int level = 0;
            if (connectionInfo != null) {
                level = WifiManager.calculateSignalLevel(connectionInfo.getRssi(), MAX_SIGNAL_LEVEL);
            }
            // Final copy so the UI runnable can capture the level.
            final int signalLevelSnapshot = level;
            runOnUiThread(new Runnable() {
                public void run() {
                    Log.d(TAG, "刷新wifi信号强度：" + signalLevelSnapshot);
                    try {
                        // getIdentifier returns 0 when no drawable has that name; the check below
                        // then skips the update.
                        int resImgId = getResources()
                                .getIdentifier("pic_wifi" + signalLevelSnapshot, "drawable", getPackageName());
                        if (isVisibled && resImgId > 0) {
                            signalLevelImageView.setImageResource(resImgId);

                            // Each tick rechecks the connection, so joining the target network
                            // switches the screen to the connected view without a click.
                            boolean bCheck = launchController.checkConnectedSpecWifi();
                            if (bCheck) {
                                showConnectedView();
                            }
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "刷新信号强度出现异常", e);
                    }
                }
            });
            // Reschedules on the handler read at the start of this run, keeping the one-second
            // cycle going until stopRefreshAction removes the pending tick.
            if (handler != null) {
                handler.postDelayed(refreshSignalLevelAction, SIGNAL_REFRESH_INTERVAL_MS);
            }
        }
    };

    /**
     * Values are stored as the operation button's tag; wifiOperationClick and onEvent decide what
     * to do by comparing against them.
     */
    enum WifiState {
        /**
         * 未知状态
         */
        WIFI_UNKNOWN,
        /**
         * Wifi未打开
         */
        WIFI_CLOSED,
        /**
         * Wifi未连接
         */
        WIFI_UNCONNECTED,
        /**
         * Wifi已连接
         */
        WIFI_CONNECTED,
        /**
         * 需去登录
         */
        WIFI_NEED_AUTHENTICATION,
        /**
         * 需去重新认证
         */
        WIFI_AUTHORIZATION,
        /**
         * 可切换
         */
        WIFI_SWITCHABLE
    }

}
