/*
 * Shows how long the user has been online on the free WiFi and the current signal strength,
 * refreshing both about once a second. Two runnables take turns on one background HandlerThread:
 * each reads state off the main thread, pushes view changes through runOnUiThread, then reposts
 * itself. onResume builds the thread and starts both loops, and onPause and onDestroy quit it and
 * drop the handler so the loops stop reposting. The login time comes from preferences at setup and
 * is kept current by the preference change listener while the screen is resumed.
 */
package cn.mellerex.wepi.mclient.controller.freewifi;

import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.inject.ViewInject;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.NetworkUtilities;

/**
 * 微WiFi主界面
 */
public class FreeWifiLauncherActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final static String TAG = "FreeWifiLauncherActivity";

    // 信号刷新间隔
    public static final int SIGNAL_REFRESH_INTERVAL_MS = 1000;

    // 定义Android设备中wifi信号强度的最大值
    private final static int MAX_SIGNAL_LEVEL = 5;


    @ViewInject(id = R.id.tx_wifi_online_tick)
    private TextView onlineTick;

    @ViewInject(id = R.id.tx_wifi_ap_desc)
    private TextView tcWifiApDesc;

    @ViewInject(id = R.id.img_wifi_signal)
    private ImageView signalLevelImageView;

    // 最近一次微WiFi登陆时间, -1代表从未登陆
    private volatile long lastWifiLoginTime = -1;
    /**
     * Written on the main thread and read on the worker thread, hence volatile; every UI runnable
     * checks it so views are not touched after pause or destroy.
     */
    private volatile boolean isVisibled = true;
    /**
     * Quit and cleared by stopRefreshAction, so a new one is built on each resume.
     */
    private HandlerThread refreshWorkerThread;
    /**
     * Bound to the worker thread's looper and null while paused; both runnables repost only
     * through it, so clearing it ends both refresh loops.
     */
    private Handler refreshSignalHandler;
    private String userId;
    private String account;

    @Override
    public void initView() {
        // setContentView must run before anything uses the injected views.
        initUI();
        initTitle();
        initData();
    }

    private void initUI() {
        setContentView(R.layout.activity_free_wifi_launcher);
    }

    private void initTitle() {
        setTitle("微wifi");
    }

    private void initData() {
        userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        account = getSp().getString(SPConfig.LOG_USER_NAME, "");

        // The change listener matches the key FREE_WIFI_LOGIN_TIME_ plus userId, so a preference
        // write to that key replaces this value while the screen is resumed.
        lastWifiLoginTime = getSp().getLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", -1);
    }


    // 刷新登陆时间
    private Runnable refreshLoginTimeAction = new Runnable() {
        @Override
        public void run() {
            // Stays as the shown text when the computed duration is not positive, for example when
            // the stored time is ahead of the device clock.
            String refreshedText = "00:00:00";
            // With no login time the tick is hidden and the check repeats every second, so a login
            // recorded later starts the counter within a second.
            if (lastWifiLoginTime <= 0) { // 未有有效的登陆信息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisibled) {
                            // Checked again on the main thread because the listener may set a
                            // login time between posting and running.
                            if (lastWifiLoginTime <= 0) { // 宿主activity存在或者未有登陆信息时,才进行切换
                                onlineTick.setVisibility(View.GONE);
                            }
                        }
                    }
                });

                if (refreshSignalHandler != null) {
                    refreshSignalHandler.postDelayed(refreshLoginTimeAction, SIGNAL_REFRESH_INTERVAL_MS);
                }
                return;
            } else {
                // Example: login at 10:00:00.000 and now 10:00:05.300 gives 5300 ms, which
                // DateUtils formats for display.
                long duration = System.currentTimeMillis() - lastWifiLoginTime;
                if (duration > 0) {
                    refreshedText = DateUtils.formatElapsedFullTime(duration);
                    Log.d(TAG, String.format("登陆时长为%s", duration));
                }
                final String shownTimeText = refreshedText;
                // Queried on the worker thread; the UI runnable only uses these captured final
                // values.
                final boolean isWifiConnected = NetworkUtilities.isWifiConnected();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisibled) {
                            onlineTick.setVisibility(isWifiConnected && isVisibled ? View.VISIBLE : View.GONE);
                            // The connected description needs both a WiFi connection and a
                            // recorded login; otherwise the none description is shown.
                            tcWifiApDesc.setText(isWifiConnected && lastWifiLoginTime > 0 ? R.string.wifi_ap_desc : R.string.wifi_none_desc);
                            // The tick text is updated only when the line above made it visible.
                            if (onlineTick != null && onlineTick.getVisibility() == View.VISIBLE) {
                                Log.d(TAG, "刷新登陆时长");
                                onlineTick.setText(getResources().getString(R.string.wifi_online_tick, shownTimeText));
                            }
                        }
                    }
                });
                if (refreshSignalHandler != null) {
                    // 对齐到下一整秒再刷新
                    long currMs = System.currentTimeMillis() % 1000;
                    // Example: at 12:00:03.300 currMs is 300, so the next run is in 700 ms, on the
                    // full second, which keeps the seconds display from drifting.
                    refreshSignalHandler.postDelayed(refreshLoginTimeAction, 1000 - currMs);
                }
            }
        }
    };


    private Runnable refreshSignalLevelAction = new Runnable() {
        @Override
        public void run() {
            // The field is read once; if stopRefreshAction has already cleared it, this run does
            // not repost.
            final Handler handler = refreshSignalHandler;
            WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
            if (wifiMgr == null) {
                Log.w(TAG, "wifi管理器实例未获取");
            } else {
                int wifiState = wifiMgr.getWifiState();
                // wifi信号强度检测
                if (!NetworkUtilities.isWifiConnected() || wifiState != WifiManager.WIFI_STATE_ENABLED) {
                    if (handler != null) {
                        handler.postDelayed(refreshSignalLevelAction, SIGNAL_REFRESH_INTERVAL_MS);
                    }
                    Log.w(TAG, "wifi未启动，延迟1s后再检测");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "刷新wifi无信号");
                            if (isVisibled) {
                                signalLevelImageView.setImageResource(R.drawable.pic_wifi_no);
                            }
                        }
                    });
                } else {
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

                    int signalLevel = 0;
                    if (wifiInfo != null) {
                        // With 5 levels the result is 0 to 4, and it stays 0 when there is no
                        // connection info.
                        signalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), MAX_SIGNAL_LEVEL);
                    }
                    final int finalSignalLevel = signalLevel;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "刷新wifi信号强度：" + finalSignalLevel);
                            try {
                                int signalResId = 0;
                                // Builds the drawable name pic_wifi0 to pic_wifi4 from the level;
                                // getIdentifier returns 0 when no such drawable exists, and the
                                // icon is then left unchanged.
                                signalResId = getResources().getIdentifier("pic_wifi" + finalSignalLevel, "drawable", getPackageName());
                                if (isVisibled && signalResId > 0) {
                                    signalLevelImageView.setImageResource(signalResId);
                                }
                            } catch (Exception ex) {
                                Log.w(TAG, "刷新信号强度出现异常", ex);
                            }
                        }
                    });

                    if (handler != null) {
                        handler.postDelayed(refreshSignalLevelAction, SIGNAL_REFRESH_INTERVAL_MS);
                    }
                }

            }
        }
    };

    /**
     * Quitting the looper stops queued messages from running; clearing both fields also makes any
     * run still in progress skip its repost, and the next initialRefreshActionIfNeed builds a
     * fresh thread.
     */
    private void stopRefreshAction() {
        if (refreshWorkerThread != null) {
            refreshWorkerThread.quit();
        }
        if (refreshSignalHandler != null) {
            refreshSignalHandler.removeCallbacks(refreshSignalLevelAction);
            refreshSignalHandler.removeCallbacks(refreshLoginTimeAction);
        }
        refreshWorkerThread = null;
        refreshSignalHandler = null;
    }

    private void initialRefreshActionIfNeed() {
        // Rebuilds when the thread is missing, has died, or the handler was cleared, so the
        // handler always belongs to a live looper.
        if (refreshWorkerThread == null || !refreshWorkerThread.isAlive() || refreshSignalHandler == null) {
            if (refreshWorkerThread != null) {
                refreshWorkerThread.quit();
                refreshWorkerThread = null;
            }
            refreshWorkerThread = new HandlerThread("refresh_signal_thread");
            refreshWorkerThread.start();
            refreshSignalHandler = new Handler(refreshWorkerThread.getLooper());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisibled = true;
        MessageObservable.getInstance().attach(this);

        getSp().registerOnSharedPreferenceChangeListener(this);

        initialRefreshActionIfNeed();
        // Each postAtFrontOfQueue goes ahead of everything queued, so the login time action posted
        // second runs first, then the signal action.
        refreshSignalHandler.postAtFrontOfQueue(refreshSignalLevelAction);
        refreshSignalHandler.postAtFrontOfQueue(refreshLoginTimeAction);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before stopping so UI runnables already queued on the main thread skip their view
        // updates.
        isVisibled = false;

        stopRefreshAction();

        MessageObservable.getInstance().detach(this);

        getSp().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isVisibled = false;

        stopRefreshAction();

        getSp().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the login time key of the current user is handled; all other preference changes are
        // ignored.
        if (("FREE_WIFI_LOGIN_TIME_" + userId).equals(key)) {
            lastWifiLoginTime = sharedPreferences.getLong(key, -1);
            Log.d(TAG, "wifi最后登陆时间为" + lastWifiLoginTime);
        }
    }
}
