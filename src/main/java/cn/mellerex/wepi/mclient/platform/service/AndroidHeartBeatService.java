/*
 * Keeps an HTTP long-poll running against a URL and session id cached from shared preferences. It
 * passes each new pushed body to the push-message service, and tears down and rebuilds the loop
 * when the network type or those two preferences change. Control runs through a HandlerThread:
 * startHeartbeat queues MSG_TRY_POLLING, PollingHandler dispatches it to trySend, and trySend's
 * finally queues the next poll, a backoff wait followed by a poll, or a relogin. Delays cross the
 * message queue as a long split into arg1 and arg2 and rejoined in handleMessage. The volatile
 * isStoped and isPendingStoped flags, written from other threads, decide whether the loop keeps
 * going, while offline-message fetches go to a single-thread executor.
 */
package cn.mellerex.wepi.mclient.platform.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.ServiceCodes;
import cn.mellerex.wepi.mclient.controller.login.LoginUtile;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;
import cn.mellerex.wepi.mclient.utils.NetworkUtilities;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

/**
 * 长连接心跳服务：轮询服务端推送内容，并在网络或连接参数变化时重建长连接
 */
public class AndroidHeartBeatService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "AndroidHeartBeatService";

    /**
     * 尝试等待的间隔,
     */
    private int HTTP_CIR_PING_INTERVAL = 10000;
    /**
     * 初始请求等待时间
     */
    private int INIT_RETRY_DELAY_MS = 1000;
    /**
     * 最大等待时间
     */
    private int MAX_RETRY_DELAY_MS = 10000;
    /**
     * Used as the read timeout and to derive the connect timeout. It is also the ceiling above
     * which both backoff calculations fall back to INIT_RETRY_DELAY_MS.
     */
    public int HTTP_REQUEST_TIMEOUT_MS = 80000;
    private Context mContext;
    /**
     * Starts true so the first startHeartbeat builds a polling thread; writes happen under
     * mStatusChangingLock, while reads take no lock and rely on volatile.
     */
    private volatile boolean isStoped = true;
    /**
     * Set by pendingStop; trySend checks it once a response code arrives and then ends the loop
     * instead of queuing another poll.
     */
    private volatile boolean isPendingStoped;
    private BaseSharedPreferences preferences;
    /**
     * Tasks submitted here run one after another, so the ten-second sleep in fetchOfflineMsg holds
     * back anything queued behind it; the same executor is handed to WiFiAuthManager in onCreate.
     */
    private ExecutorService serializedActionExecutor; // 自定义的串行线程池
    private PollingHandler pollingHandler;
    private HandlerThread pollingHandlerThread;
    private static final String POLLING_THREAD_NAME_PREFIX = "POLLING_THREAD";
    private volatile String mSessionId;
    private volatile String mUrl;
    /**
     * Static, so shared by every instance: mStatusChangingLock guards flag and
     * connection-parameter writes, and mRetryLock is the monitor onRetryWaiting sleeps on and
     * pendingStop notifies.
     */
    private static final Object mStatusChangingLock = new Object();
    private static final Object mFetchLock = new Object();
    private static final Object mRetryLock = new Object();
    /**
     * onRelogin treats this LoginUtile result code as a successful login; any other code or a null
     * response takes the backoff path.
     */
    private static final int FLAG_LOGIN_OK = 0;
    private static final int MAX_RETRY_WIFI_ONLINE = 3;
    private AtomicLong tryLoginTime = new AtomicLong(INIT_RETRY_DELAY_MS);
    private WiFiAuthManager mWiFiAuthManager;
    private BroadcastReceiver mConnectivityChanged;
    /**
     * Stays false until the first connectivity broadcast arrives; that broadcast skips the wifi
     * login and the heartbeat restart, resets the shown-time stamp and sets this flag.
     */
    private boolean isConnectivityed;

    // 防止长连接消息重复推送的缓存机制
    // 缓存收到的requestKey，请求时携带最近一条，重复的requestKey对应的内容不再处理
    private Deque<String> requestKeyQueue = new LinkedList<String>();
    /**
     * requestKeyValidate trims only when the size already exceeds this before adding, so the queue
     * can hold 21 keys: at 20 nothing is removed and the add makes 21, at 21 the oldest goes
     * first.
     */
    private static final int REQUEST_KEY_MAX_SIZE = 20;
    public static final int NOT_FREE_WIFI = 200119;
    /**
     * Actions dispatched by onStart; ACTION_START only takes effect while the heartbeat is
     * stopped.
     */
    public static final String ACTION_START = "cn.mellerex.wepi.keepalive.START"; // 启动
    public static final String ACTION_STOP = "cn.mellerex.wepi.keepalive.STOP"; // 停止
    public static final String ACTION_PENDING_STOP = "cn.mellerex.wepi.keepalive.PENDINGSTOP"; // 挂起
    public static final String ACTION_FREE_WIFI_LOGIN = "cn.mellerex.wepi.FREE_WIFI_LOGIN"; // 免费WIFI服务 -
    // 认证Action
    private static final String ACTION_LIVE_WAKEUP = "cn.mellerex.wepi.LIVE_WAKEUP";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns no interface; the service is driven only through start intents handled
        // in onStart.
        return null;
    }


    /**
     * 长连接服务的逻辑入口方法
     * <p>
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // 保存服务context
        mContext = this;

        serializedActionExecutor = Executors.newSingleThreadExecutor();

        // 获取共享配置对象
        preferences = BaseSharedPreferences.getInstance(WepiApp.getApplication());

        // These cached copies are read once here and later refreshed only by
        // onSharedPreferenceChanged; an empty url makes new URL throw MalformedURLException, an
        // IOException, so trySend takes its retry-wait path.
        mSessionId = preferences.getString(SPConfig.LOG_SESSION_ID, "");
        mUrl = preferences.getString(SPConfig.LOG_REQUEST_URL, "");

        // Registering here is what makes a change to the url or session id restart the heartbeat.
        preferences.registerOnSharedPreferenceChangeListener(this);

        mWiFiAuthManager = new WiFiAuthManager(this);
        mWiFiAuthManager.useExecutor(serializedActionExecutor);

        // 注册网络状态改变的广播接收器
        mConnectivityChanged = new BroadcastReceiver() {
            // Remembers the active network type between broadcasts; -1 stands for no active
            // network, so the next network that appears always counts as a change.
            private int lastApType = -1;
            @Override
            public void onReceive(Context context, Intent intent) {
                WifiManager wifiMgr = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                wifiMgr.getConnectionInfo();
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetInfo = connectivityManager
                        .getActiveNetworkInfo();
                {
                    Log.d(TAG,
                            "当发生改变的网络信息："
                                    + (activeNetInfo != null ? activeNetInfo
                                    .toString() : "unknown"));
                }

                // isNetBiaged is true when there is no active network or its type differs from the
                // previous broadcast; isWifi also needs checkSpecWifiConnected to be true. For
                // example mobile followed by wifi counts as a change, while two wifi broadcasts in
                // a row give both flags false.
                boolean connected = false,isWifi = false,isNetBiaged = false;
                if (activeNetInfo != null) {
                    connected = activeNetInfo.isConnected();
                    isNetBiaged = !(lastApType==activeNetInfo.getType());
                    lastApType = activeNetInfo.getType();
                    isWifi = isNetBiaged && NetworkUtilities.checkSpecWifiConnected(context);
                } else {
                    isNetBiaged = true;
                    lastApType = -1;
                }

                Log.d(TAG, "当前连接状态：" + connected);

                // The wifi login runs only once the first broadcast has been seen; every other
                // broadcast, the first included, falls through to the timestamp reset below.
                if (isWifi && isConnectivityed) {
                    // 免费WIFI - 尝试重新登录
                    Log.d(TAG, "网络连接发生变化为wifi，重新登录");
                    mWiFiAuthManager.executeWifiOnlineAction();
                }else if (preferences != null) {
                    // 重置wifi弹出提示时间戳
                    String userId = preferences.getString(SPConfig.LOG_USER_ID, "");
                    preferences.setLongByUserId(userId, "FREE_WIFI_SHOWN_TIME", System.currentTimeMillis());
                }
                // A network type change stops a running loop first; stopHeartbeat sets isStoped at
                // once, so the startHeartbeat that follows on a connected network can build a
                // fresh polling thread straight away.
                if (isConnectivityed) {
                    if (isNetBiaged && !isStoped) {
                        stopHeartbeat();
                    }
                    if (connected) {
                        startHeartbeat();
                    }
                }else{
                    isConnectivityed = true;
                }
            }
        };
        registerReceiver(mConnectivityChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        Log.i(TAG, "长连接服务创建完成");
    }

    /**
     * The connection is set for output, so HttpURLConnection sends a POST; it asks for gzip, which
     * readResponseContent undoes, and always carries keepAliveTime 60.
     */
    private HttpURLConnection createPollingConnection() throws IOException, MalformedURLException {
        // peekLast gives the newest cached key, or null while the queue is empty, in which case no
        // requestKey header is sent.
        String requestKey = requestKeyQueue.peekLast();

        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        // Integer division: 80000 / 130 = 615, times 10 gives a 6150 ms connect timeout.
        connection.setConnectTimeout(HTTP_REQUEST_TIMEOUT_MS / 130 * 10); // 链接到网站的超时时间
        connection.setReadTimeout(HTTP_REQUEST_TIMEOUT_MS); // 获取数据的超时时间 80000
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
        if (requestKey != null && !requestKey.trim().equals("")) {
            // 增加requestKey验证
            connection.setRequestProperty("requestKey", requestKey);
        }
        if (mSessionId != null) {
            connection.setRequestProperty("sessionId", mSessionId);
        }
        connection.setRequestProperty("keepAliveTime", "60");
        return connection;
    }

    /**
     * Runs on the polling thread, one request and response per call, after which its finally
     * decides what is queued next. retriveTimes is the poll sequence: 1 for the first poll after a
     * start, raised by one each round, and -1 when called from onPendingStop.
     */
    private void trySend(String data, int retriveTimes) {
        boolean isContinuedTrying = true,needRelogin = false;
        // Stamped before every attempt, whether it succeeds or not.
        preferences.setLong("LastLinkedTime", System.currentTimeMillis());
        HttpURLConnection connection = null;
        try {
            connection = createPollingConnection();
            connection.connect();
            // Only the first poll after a start triggers the offline-message fetch and the wifi
            // login refresh, and both are set off before the response code is awaited.
            if (retriveTimes == 1) {
                // 首次请求时同步离线推送数据
                fetchOfflineMsg();
                // 首次请求时触发wifi登录状态保持
                Log.d(TAG, "首次请求长连接触发wifi重新登录");
                mWiFiAuthManager.keepWifiOnlineState();
            }
            int responseCode = connection.getResponseCode();
            // A pending stop wins over any response code: nothing is processed, stopHeartbeat
            // queues the stop message, and isContinuedTrying false keeps the finally from queuing
            // another poll.
            if(isPendingStoped){
                isContinuedTrying = false;
                stopHeartbeat();
                return;
            }else if (responseCode == 200) {
                // 成功返回
                Log.d(TAG, "长连接成功返回");
                // onTryPolling and onPendingStop both pass null data, so nothing is written here.
                sendRequestData(data, connection);

                // requestKey验证
                boolean beSent = vailRequestKey(connection.getHeaderFields());

                String resp = readResponseContent(connection);
                System.err.println("beSent:" + beSent + ",resp:" + resp);
                // 如果requestKey验证通过那么处理数据推送
                if (beSent) {
                    if (!StringUtils.isEmpty(resp)) {
                        processPacket(resp);
                    }
                }
            }else if (responseCode == 401) {
                // 登录超时需要重新登录
                Log.d(TAG, "长连接返回401");
                // The relogin is queued in the finally only while neither stop flag is set.
                needRelogin = true;
                isContinuedTrying = !(isStoped || isPendingStoped);
            }
            // Reached after any response code: pending relogin and backoff messages from earlier
            // failures are dropped so they cannot delay the loop now that the server answered.
            pollingHandler.removeMessages(PollingHandler.MSG_RELOGIN);
            pollingHandler.removeMessages(PollingHandler.MSG_RETRY_WAITING);
            Log.d(TAG, "长连接请求结果码：" + responseCode);
        } catch (IOException e) {
            e.printStackTrace();
            // The backoff wait is queued first, then the finally queues the next poll with
            // retriveTimes + 1 behind it, so the polling thread sleeps and then retries. For
            // example a failure on poll 3 waits 8000 ms before poll 4.
            long wattingTime = calcWattingTime(retriveTimes);
            int[] args = splitLongToInts(wattingTime);
            // 长连接轮询失败之后等待一段时间重新请求
            Message.obtain(pollingHandler, PollingHandler.MSG_RETRY_WAITING,
                    args[0], args[1]).sendToTarget();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // After a success or any other response code, the next poll is queued at once with the
            // sequence increased by one. The loop keeps running until isStoped is set or a newer
            // polling thread has replaced this one.
            if (isContinuedTrying && Looper.myLooper() == pollingHandler.getLooper()) {
                // A 401 queues a relogin instead of a poll; the IOException path also reaches the
                // poll branch, behind its wait message.
                if (needRelogin) {
                    Log.d(TAG, "激活重新登录请求");
                    activateReloginAction();
                } else if (!isStoped) {
                    Message.obtain(pollingHandler, PollingHandler.MSG_TRY_POLLING, retriveTimes + 1, -1)
                            .sendToTarget();
                }
            }
        }
    }

    /**
     * The delay is INIT_RETRY_DELAY_MS times 2 to the power of retriveTimes % 8, falling back to
     * the initial delay above HTTP_REQUEST_TIMEOUT_MS. Sequences 1 to 6 give 2000 to 64000 ms, 7
     * gives 128000 and falls back to 1000, 8 wraps to 1000, 9 gives 2000 again; -1 gives -1 % 8 =
     * -1 and 500 ms.
     */
    private long calcWattingTime(int retriveTimes) {
        long waitting;
        if (retriveTimes == 0) {
            waitting = INIT_RETRY_DELAY_MS;
        }else{// 等待时间按2的幂次增长，超过请求超时时间则重置为初始值
            int limitedTimes = retriveTimes%8;
            waitting = (long) (INIT_RETRY_DELAY_MS * Math.pow(2, limitedTimes));
            if (waitting > HTTP_REQUEST_TIMEOUT_MS) {
                waitting = INIT_RETRY_DELAY_MS;
            }
        }
        return waitting;
    }

    /**
     * Starts the relogin chain with INIT_RETRY_DELAY_MS as the wait to use if the first attempt
     * fails; the message is sent without delay.
     */
    private void activateReloginAction() {
        Log.d(TAG, "激活重新登录");
        // 激活重新登录操作
        int[] args = splitLongToInts(INIT_RETRY_DELAY_MS);
        Log.d(TAG, "登录失败后等待：" + Integer.toHexString(args[0]) + Integer.toHexString(args[1]));
        Message msg = Message.obtain(pollingHandler, PollingHandler.MSG_RELOGIN, args[0], args[1]);
        msg.sendToTarget();
    }

    /**
     * Without an explicit charset the writer uses the platform default.
     */
    private void sendRequestData(String data, HttpURLConnection connection) throws IOException {
        // 发送请求数据
        if (data != null) {
            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
            out.write(data);
        }
    }

    /**
     * Returns true unless exactly one requestKey value is present and requestKeyValidate rejects
     * it as already seen.
     */
    private boolean vailRequestKey(Map<String, List<String>> headers) {
        boolean beSent = true;
        if (headers != null) {
            List<String> requestKeys = headers.get("requestKey");
            if (requestKeys != null && requestKeys.size() == 1) {
                String requestKey = requestKeys.get(0);
                beSent = requestKeyValidate(requestKey);
            }
        }
        return beSent;
    }

    /**
     * Returns an empty string when Content-Length is 0, while an unknown length (-1) is still
     * read. Lines are joined without separators because readLine drops line endings. A read error
     * midway is logged and the text read so far is returned, but a failure from getInputStream
     * propagates to trySend.
     */
    private String readResponseContent(HttpURLConnection connection)
            throws IOException, UnsupportedEncodingException {
        StringBuilder respBd = new StringBuilder();
        if (connection != null && connection.getContentLength() != 0) {
            InputStream inputStream = connection.getInputStream();
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                inputStream = new GZIPInputStream(inputStream);
            }
            BufferedReader br = null;
            try {
                InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
                br = new BufferedReader(isr);
                String dataLine;
                while ((dataLine = br.readLine()) != null) {
                    respBd.append(dataLine);
                }
            } catch (IOException e) {
                Log.d(TAG, "读取返回数据出错", e);
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return respBd.toString();
    }

    /**
     * 验证 requestKey，如果该值存在与列表中则返回false
     */
    public boolean requestKeyValidate(String requestKey) {
        if (requestKeyQueue.contains(requestKey)) {
            return false;
        }

        if (requestKeyQueue.size() > REQUEST_KEY_MAX_SIZE) {
            requestKeyQueue.remove();
        }
        requestKeyQueue.add(requestKey);
        return true;
    }

    private int[] splitLongToInts(long val) {
        // A Message carries only two int arguments, so a long delay is split into its high and low
        // 32 bits; 8000 ms becomes high 0, low 8000.
        int high = (int) ((val & 0xffffffff00000000L) >> 32);
        int low = (int) (val & 0x00000000ffffffffL);
        return new int[]{high, low};
    }

    private long resolveLongFromInts(int high, int low) {
        // Masking the low half stops sign extension: high 0 with low -1 rejoins as 4294967295, not
        // -1.
        long resolve = ((long) high) << 32 | low & 0x00000000ffffffffL;
        return resolve;
    }

    protected void onInterrupted(Message msg) {
        Log.d(TAG, "长连接线程被中断：" + msg.what);
    }

    /**
     * Queued polls are removed first so that no poll runs while the relogin chain is active, and
     * the credentials come from preferences. A successful login clears the relogin and wait
     * messages and re-runs the wifi login, and this method queues no poll itself. On failure it
     * queues a wait of waittingFailtureTime followed by another relogin with the doubled time.
     */
    protected void onRelogin(long waittingFailtureTime) throws InterruptedException {
        Log.d(TAG, "收到重新登陆请求");
        Response resp = null;
        pollingHandler.removeMessages(PollingHandler.MSG_TRY_POLLING);
        try {
            String username = preferences.getString(SPConfig.LOG_USER_NAME, "");
            String userpsw = preferences.getString("USER_PASSWORD_KEY", "");
            resp = LoginUtile.loginSubmit(mContext, userpsw, username);
            Log.d(TAG, "登陆结果: "+ (resp != null ? resp.getResultCode() : "undefined"));
        } catch (Exception e) {
            Log.e(TAG, "重新登录出现异常", e);
        } finally {
            // Failure chain starting from activateReloginAction: wait 1000 ms and retry with 2000,
            // then 4000 and so on up to 64000, after which doubling to 128000 exceeds the timeout
            // and resets to 1000.
            if (resp != null && resp.getResultCode() == FLAG_LOGIN_OK) {
                pollingHandler.removeMessages(PollingHandler.MSG_RELOGIN);
                pollingHandler.removeMessages(PollingHandler.MSG_RETRY_WAITING);
                mWiFiAuthManager.cancelKeepWifiLoginStateAlarm();
                mWiFiAuthManager.executeWifiOnlineAction(); // 触发wifi重新登录
            }else{
                Log.d(TAG, "登录失败后休眠时间：" + waittingFailtureTime);
                int[] args = splitLongToInts(waittingFailtureTime);
                Message msg = Message.obtain(pollingHandler,
                        PollingHandler.MSG_RETRY_WAITING, args[0], args[1]);
                msg.sendToTarget();
                long waitDoubleTimes = waitDoubleTimes(waittingFailtureTime);
                Log.d(TAG, "休眠结束后再尝试登录：" + waitDoubleTimes);
                args = splitLongToInts(waitDoubleTimes);
                // 上一次失败的休眠时间乘以2后激活重新登录操作
                Message.obtain(pollingHandler,
                        PollingHandler.MSG_RELOGIN, args[0], args[1]).sendToTarget();
            }
        }
    }

    /**
     * Same cap as calcWattingTime: anything above HTTP_REQUEST_TIMEOUT_MS goes back to
     * INIT_RETRY_DELAY_MS.
     */
    private long waitDoubleTimes(long wattingFailtureTime) {
        long calcTime = wattingFailtureTime * 2;
        if (calcTime > HTTP_REQUEST_TIMEOUT_MS) {
            calcTime = INIT_RETRY_DELAY_MS;
        }
        return calcTime;
    }

    /**
     * Blocks the polling thread, and so every message queued behind this one, for wattingTime ms;
     * pendingStop's notifyAll on the same monitor ends the wait early. An interrupt is logged and
     * swallowed, so InterruptedException does not escape from here.
     */
    protected void onRetryWaiting(long wattingTime) throws InterruptedException {
        Log.w(TAG, "收到等待请求:" + wattingTime);
        synchronized (mRetryLock) {
            try {
                mRetryLock.wait(wattingTime);
            } catch (InterruptedException ignored) {
                Log.w(TAG, "等待被中断", ignored);
            }
        }
    }

    /**
     * isPendingStoped is already set when this runs, so this last poll ends as soon as a response
     * code arrives and stopHeartbeat queues the real stop.
     */
    protected void onPendingStop() throws InterruptedException {
        Log.w(TAG, "收到挂起停止请求");
        trySend(null, -1);
    }

    /**
     * Runs either on the polling thread through MSG_STOP_POLLING or directly from startHeartbeat
     * on the calling thread. Looper.quit drops pending messages and lets the thread end after the
     * current message, and the wifi keep-alive alarm is cancelled as well.
     */
    protected void onStopPolling() throws InterruptedException {
        Log.w(TAG, "收到停止请求");
        Looper looper = null;
        if (pollingHandlerThread != null) {
            looper = pollingHandlerThread.getLooper();
        }
        if (looper != null) {
            looper.quit();
        }
        pollingHandler.removeMessages(PollingHandler.MSG_RELOGIN);
        pollingHandler.removeMessages(PollingHandler.MSG_RETRY_WAITING);
        pollingHandler.removeMessages(PollingHandler.MSG_TRY_POLLING);
        pollingHandler.removeMessages(PollingHandler.MSG_STOP_POLLING);
        mWiFiAuthManager.cancelKeepWifiLoginStateAlarm();
    }

    /**
     * seq is msg.arg1; arg2 plays no part for this message.
     */
    protected void onTryPolling(int seq) throws InterruptedException {
        Log.d(TAG, "收到建立长连接请求");
        trySend(null, seq);
    }

    /**
     * 初始化Handler线程
     */
    private void initPollingHandlerThread() {
        if (pollingHandlerThread != null) {
            Log.d(TAG, "中断线程" + pollingHandlerThread.getName());
            pollingHandlerThread.interrupt();
        }
        pollingHandlerThread = new HandlerThread(POLLING_THREAD_NAME_PREFIX + '@' + System.currentTimeMillis());
        pollingHandlerThread.start();
        pollingHandler = new PollingHandler(pollingHandlerThread.getLooper());
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (isStoped && intent == null) {
            // 重启后开启长连接来
            startHeartbeat();
        } else {
            String action = intent.getAction();
            Log.d(TAG, "start " + action);
            if (isStoped && ACTION_START.equals(action)) {
                startHeartbeat();
            } else if (ACTION_STOP.equals(action)) {
                stopHeartbeat();
                stopSelf();
            } else if (ACTION_PENDING_STOP.equals(action)) {
                pendingStop();
            } else if (ACTION_FREE_WIFI_LOGIN.equals(action)) {
                mWiFiAuthManager.executeWifiOnlineAction();
            }
        }
    }

    /**
     * Stops the loop and removes the receiver, the preference listener and the wifi alarm set up
     * in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopHeartbeat();
        unregisterReceiver(mConnectivityChanged);
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        mWiFiAuthManager.cancelKeepWifiLoginStateAlarm();
        Log.w(TAG, "长连接服务被销毁");
    }

    /**
     * 启动长连接
     */
    public void startHeartbeat() {
        Log.w(TAG, "进入启动长连接流程");
        if (pollingHandlerThread != null){
            try {
                onStopPolling();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (isStoped) {
            initPollingHandlerThread();
            synchronized (mStatusChangingLock) {
                isStoped = false;
                isPendingStoped = false;
            }
            pollingHandler.removeMessages(PollingHandler.MSG_RELOGIN);
            pollingHandler.removeMessages(PollingHandler.MSG_RETRY_WAITING);
            pollingHandler.removeMessages(PollingHandler.MSG_TRY_POLLING);
            Message msg = Message.obtain(pollingHandler,
                    PollingHandler.MSG_TRY_POLLING, 1, -1);
            msg.sendToTarget();
        }
    }

    /**
     * 停止长连接
     */
    public void stopHeartbeat() {
        Log.w(TAG, "进入停止长连接流程");
        if (isStoped) {
            Log.d(TAG, "消息队列已停止执行");
        } else {
            synchronized (mStatusChangingLock) {
                isStoped = true;
                isPendingStoped = false;
            }
            Message msg = Message.obtain(pollingHandler, PollingHandler.MSG_STOP_POLLING,
                    0, -1);
            msg.sendToTarget();
        }
    }

    /**
     * Sets the flag before waking any retry wait, so the poll that follows an interrupted wait
     * already sees it, then queues one final poll through MSG_PENDING_STOP.
     */
    public void pendingStop() {
        if (isStoped) {
            Log.d(TAG, "消息队列已停止执行");
        } else {
            isPendingStoped = true;
            synchronized (mRetryLock) {
                mRetryLock.notifyAll();
            }
            Message msg = Message.obtain(pollingHandler, PollingHandler.MSG_PENDING_STOP, 0, -1);
            msg.sendToTarget();
        }
    }

    /**
     * 延迟一段时间后请求获取离线消息
     */
    private void fetchOfflineMsg() {
        serializedActionExecutor.execute(new Runnable() {

            public void run() {
                try {
                    Log.d(TAG, "等待获取离线消息");
                    Thread.sleep(HTTP_CIR_PING_INTERVAL);

                    Log.d(TAG, "获取离线消息");
                    Request request = new Request();
                    request.setExtend("userId", "U" + preferences.getString(SPConfig.LOG_USER_ID, ""));
                    request.setExtend("companyId", preferences.getString(SPConfig.LOG_USER_COMPANY_ID, ""));
                    NetworkServiceHelper net = new NetworkServiceHelper();
                    net.setHeadTo("S2010");
                    net.setHeadType("2010");
                    net.setBodyAction("1");

                    net.doAsyncPost(request, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs synchronously on the polling thread from trySend, so the next poll is not queued until
     * callService returns. The company id here comes from ORG_ID, not LOG_USER_COMPANY_ID as in
     * fetchOfflineMsg.
     */
    protected void processPacket(String strMsg) {
        Request request = new Request();
        String userId = preferences.getString(SPConfig.LOG_USER_ID, "");
        String companyId = preferences.getString(SPConfig.ORG_ID, "");
        request.setExtend("msg", strMsg);
        request.setExtend("userId", userId);
        request.setExtend("companyId", companyId);
        // Pushed content is passed on under the push-message service code along with the current
        // user and organisation.
        request.setServiceCode(ServiceCodes.PUSHMESSAGE_MODULE);
        Log.d(TAG, "开始处理推送内容：\r\n\t" + strMsg);
        ServiceFacade.App.callService(request);
        Log.d(TAG, "结束处理推送内容");
    }

    /**
     * Only the url and session id keys matter, and the session id is masked as *** in both logs.
     * Both values are reread together, so a change to either refreshes the pair before the
     * stop-then-start restart.
     */
    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        Log.d(TAG, String.format(
                "SharedPreferences key[%s]发生改变, 正在使用缓存长连接参数：[ sessionId: %s, mUrl: %s ]", key,
                "***", sharedPreferences.getString(SPConfig.LOG_REQUEST_URL, "")));
        if (SPConfig.LOG_REQUEST_URL.equals(key) || SPConfig.LOG_SESSION_ID.equals(key)) {
            synchronized (mStatusChangingLock) {
                mSessionId = sharedPreferences.getString(SPConfig.LOG_SESSION_ID, "");
                mUrl = sharedPreferences.getString(SPConfig.LOG_REQUEST_URL, "");
            }
            Log.d(TAG, String.format(
                    "连接参数改变需要起长连接：[ sessionId: %s, mUrl: %s ]", "***", mUrl));
            // 重启长连接服务
            stopHeartbeat();
            startHeartbeat();
        } else {
            Log.d(TAG, String.format("found the changed key [%s],but it is not what our concern about....", key));
        }
    }

    /**
     * An inner class, so each message code calls straight into one of the service's on* methods on
     * the polling thread.
     */
    public class PollingHandler extends Handler {

        public PollingHandler(Looper looper) {
            super(looper);
        }

        public static final int MSG_TRY_POLLING = 1;
        public static final int MSG_STOP_POLLING = 2;
        public static final int MSG_PENDING_STOP = 3;
        public static final int MSG_RETRY_WAITING = 4;
        public static final int MSG_RELOGIN = 5;

        @Override
        public void handleMessage(Message msg) {

            Log.d(TAG, String.format("消息参数：类型->%d, 参数1->%d, 参数2->%d ", msg.what, msg.arg1, msg.arg2));
            // Decoded for every message but meaningful only for the wait and relogin codes; for
            // MSG_TRY_POLLING arg2 is -1, so the rejoined value is not a delay and only arg1 is
            // used.
            long wattingTime = resolveLongFromInts(msg.arg1, msg.arg2);
            try {
                switch (msg.what) {
                    case MSG_RETRY_WAITING:
                        // 等待 - 参数为拆分后的等待时长
                        onRetryWaiting(wattingTime);
                        break;
                    case MSG_TRY_POLLING:
                        // 尝试获取服务端推送内容 - 自定义参数为请求的次序号
                        onTryPolling(msg.arg1);
                        break;
                    case MSG_PENDING_STOP:
                        // 挂起长连接服务
                        onPendingStop();
                        break;
                    case MSG_STOP_POLLING:
                        // 停止长连接服务
                        onStopPolling();
                        break;
                    case MSG_RELOGIN:
                        onRelogin(wattingTime);
                        break;
                }
            } catch (InterruptedException e) {
                onInterrupted(msg);
            }
        }
    }

}
