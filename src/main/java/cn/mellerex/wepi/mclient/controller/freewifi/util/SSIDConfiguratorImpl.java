/*
 * Keeps the set of recognised SSIDs in a soft reference, backed by a private file that starts as a
 * copy of a bundled asset and is replaced by lists downloaded from the server. match reloads the
 * set from the file whenever it is absent or cleared, while matcheList reads only what is cached.
 * readFromServer fetches in the background, rewrites the file with swapCfgFile, reloads it with
 * loadCfgFile, and saves the version and update time that reloadForExpired checks. The same
 * download fills an in-memory map of common Wi-Fi entries that matchCommonwifiByMacOrSsid searches
 * by MAC or SSID.
 */
package cn.mellerex.wepi.mclient.controller.freewifi.util;

import android.content.Context;
import android.util.Log;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.WifiCommonSsidResult;
import cn.mellerex.wepi.mclient.model.vo.WifiSsidRequest;
import cn.mellerex.wepi.mclient.model.vo.WifiSsidResult;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.IOUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @descript SSID配置文件管理
 */
public class SSIDConfiguratorImpl implements SSIDConfigurator {

    /**
     * Lazily created singleton; volatile so the double-checked lock in getInstance publishes a
     * fully built object.
     */
    private volatile static SSIDConfigurator instance;//SSID配置实例
    /**
     * The garbage collector may clear this set under memory pressure, which isExpired reports and
     * match repairs by rereading the file.
     */
    private SoftReference<HashSet<String>> cachedRef;//配置列表引用

    private static final String TAG = "SSIDConfiguratorImpl";//日志TAG
    /**
     * One day in milliseconds: 1000*60*60*24 = 86,400,000, the age of the last download after
     * which reloadForExpired fetches again.
     */
    private static final long SSID_EXPIRED_TIME = 1000 * 60 * 60 * 24;//SSID过期时间

    private static final String CFG_DEFAULT_CHARSET = "UTF-8";//默认编码
    /**
     * Keyed by the shortened MAC form built in readFromServer; held only in memory, so it is empty
     * after start-up until a download succeeds.
     */
    private HashMap<String, WifiCommonSsidResult> wifiCommonSsidCacheRef = new HashMap<>();

    private Object locker = new Object();

    /**
     * @description SSID配置文件管理 单例
     */
    public static SSIDConfigurator getInstance() {
        if (instance == null) {
            synchronized (SSIDConfiguratorImpl.class) {
                if (instance == null) {
                    instance = new SSIDConfiguratorImpl();
                }
            }
        }
        return instance;
    }

    protected SSIDConfiguratorImpl() {
        initCachedRef();
    }

    private void initCachedRef() {
        if (cachedRef != null) {
            HashSet<String> cachedSSIDSet = new HashSet<>();
            cachedSSIDSet.add(Config.WIFI_SPEC_SSID);
            cachedRef = new SoftReference<>(cachedSSIDSet);
        }
    }

    @Override
    public boolean isExpired() {
        // Looks only at the in-memory reference, not at the file age or the download time.
        return cachedRef == null || cachedRef.get() == null;
    }

    @Override
    public boolean loadCfgFile() {
        boolean isSuccess = false;
        BufferedReader br = null;
        File cfgFile = syncCfgFile();
        Context appCtx = WepiApp.getInstance();
        // Reads the stored list version even when the file turns out to be missing, so the next
        // server request sends it.
        Config.WIFI_SSID_VER = BaseSharedPreferences.getInstance(appCtx).getInt("FREE_WIFI_SSID_VER", 0);
        if (cfgFile.exists()) {
            try {
                Log.d(TAG, "开始读取ssid配置文件: " + cfgFile);
                br = new BufferedReader(new InputStreamReader(new FileInputStream(cfgFile), CFG_DEFAULT_CHARSET));
                String line = null;
                List<String> allSSID = new ArrayList<String>();
                while ((line = br.readLine()) != null) {
                    // Each line is trimmed and kept, so a blank line becomes an empty-string
                    // entry.
                    allSSID.add(line.trim());
                }
                // An existing file with no lines still yields a one-entry set.
                if (allSSID.size() == 0) {
                    // 添加默认的SSID
                    allSSID.add(Config.WIFI_SPEC_SSID);
                }
                synchronized (locker) {
                    // Refills the live set in place; a cleared reference gets a fresh set instead.
                    if (cachedRef != null && cachedRef.get() != null) {
                        HashSet<String> ssidSet = cachedRef.get();
                        ssidSet.clear();
                        ssidSet.addAll(allSSID);
                    } else {
                        cachedRef = new SoftReference<HashSet<String>>(new HashSet<String>(allSSID));
                    }
                }
                isSuccess = true;
            } catch (Exception e) {
                Log.e(TAG, "读取ssid配置文件出错");
            } finally {
                IOUtils.closeQuietly(br);
            }
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    public File syncCfgFile() {
        Context wpApp = WepiApp.getInstance().getApplicationContext();
        File fileDir = wpApp.getFilesDir();
        File cfgFile = new File(fileDir, "wifi_ssid_code.cfg");
        if (!cfgFile.exists() || cfgFile.length() == 0) {
            // 文件不存在或者是空文件，重新覆盖写配置文件
            initCfgFile();
            cfgFile = new File(fileDir, "wifi_ssid_code.cfg");
        }
        // The returned file may still be absent if the asset copy failed; loadCfgFile checks
        // exists() for that case.
        return cfgFile;
    }

    @Override
    public boolean initCfgFile() {
        boolean isSuccess = false;
        WepiApp appCtx = WepiApp.getInstance();
        InputStream is = null;
        FileOutputStream os = null;
        long copyCount = 0;
        String fileDir = "/data/data/cn.mellerex.wepi/files";
        try {
            fileDir = appCtx.getFilesDir().getAbsolutePath();
            is = appCtx.getAssets().open("ssid.cfg");
            os = appCtx.openFileOutput("wifi_ssid_code.cfg", Context.MODE_PRIVATE);
            copyCount = IOUtils.copy(is, os);
            os.flush();
            isSuccess = true;
        } catch (IOException e) {
            Log.w(TAG, "从asserts目录拷贝到files目录出错", e);
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
            IOUtils.deleteSizeLostFile(copyCount, new File(fileDir, "wifi_ssid_code.cfg"));//删除0内容文件
        }
        return isSuccess;
    }

    @Override
    public boolean match(String detectedSSID) {
        // Rereads the file first when the set is absent or was cleared, so the check works right
        // after start-up or after a collection.
        loadForEmpty();
        return cachedRef != null && cachedRef.get() != null && cachedRef.get().contains(detectedSSID);
    }

    private void loadForEmpty() {
        if (isExpired()) {
            loadCfgFile();
        }
    }

    @Override
    public boolean match(List<String> foundSSIDs) {
        boolean isMatch = false;
        // Stops at the first hit; an empty list gives false, and each call may trigger the lazy
        // reload.
        for (String ssid : foundSSIDs) {
            if (match(ssid)) {
                isMatch = true;
                break;
            }
        }
        return isMatch;
    }

    @Override
    public boolean swapCfgFile(List<String> newSSIDs) {
        boolean isSuccess = false;
        WepiApp app = WepiApp.getInstance();
        if (app == null) {
            return isSuccess;
        }
        synchronized (locker) {
            File fileDir = app.getFilesDir();
            File cfgFile = new File(fileDir, "wifi_ssid_code.cfg");
            if (cfgFile.exists()) {
                // The previous list is kept beside the new one under a .pre suffix before the new
                // lines are written.
                cfgFile.renameTo(new File(cfgFile.getAbsoluteFile() + ".pre"));
            }
            // Only the file changes here; the in-memory set stays as it was until loadCfgFile
            // runs.
            isSuccess = IOUtils.writeFileLines(cfgFile, newSSIDs);
        }
        return isSuccess;
    }

    @Override
    public List<String> matcheList(List<String> foundSSIDs) {
        List<String> matchedList = new ArrayList<>();
        Set<String> ssidSet = new HashSet<String>();
        // Works on a copy of whatever is cached and never reloads, so the result is empty when the
        // set is absent or cleared.
        if (cachedRef != null && cachedRef.get() != null) {
            ssidSet.addAll(cachedRef.get());
        }
        for (String s : foundSSIDs) {
            if (ssidSet.contains(s)) {
                // Strips one leading and one trailing double quote, so the value Cafe wrapped in
                // quotes is returned as Cafe; order and duplicates follow foundSSIDs.
                matchedList.add(s.replaceAll("^\"|\"$", ""));
            }
        }
        return matchedList;
    }

    /**
     * 异步加载
     */
    @Override
    public synchronized void readFromServer() {
        // The synchronized lock covers only building and queueing the request; the network call
        // and the file updates run later in the background task.
        Log.d(TAG, "从服务器读取ssid列表...");
        final BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getApplication());
        final Request req = new Request();
        req.setServiceCode(540025);
        WifiSsidRequest model = new WifiSsidRequest(Config.WIFI_SSID_VER + "");
        req.putParam(model);
        AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
            }

            @Override
            public Object doInBackground(Object... params) {
                // The pre, post and error callbacks are empty, so outcomes show only through the
                // map, the file and the preferences updated below.
                Response resp = ServiceFacade.App.callService(req);
                if (resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    WifiSsidResult model = (WifiSsidResult) resp.getResult();
                    if (model.getCommonWifiSsidList() != null && model.getCommonWifiSsidList().size() > 0) {
                        Log.d(TAG, "取得公共wifi  ssid ：" + model.getCommonWifiSsidList().size());
                        HashMap<String, WifiCommonSsidResult> commonSsidResultHashMap = new HashMap<String, WifiCommonSsidResult>();
                        for (WifiCommonSsidResult _wifiCommonSsidResult : model.getCommonWifiSsidList()) {
                            Log.d(TAG, "common wifi ssid : " + _wifiCommonSsidResult.getSsid());
                            model.addSsid(_wifiCommonSsidResult.getSsid());
                            // Example: aa:bb:cc:dd:ee:ff becomes AABBCCDDEEFF and then AABBCCDDEE,
                            // so entries that differ only in the last two hex digits share a key
                            // and the later one wins.
                            String mac = _wifiCommonSsidResult.getMac().replaceAll(":", "").toUpperCase();
                            mac = mac.substring(0, mac.length() - 2);
                            commonSsidResultHashMap.put(mac, _wifiCommonSsidResult);
                        }

                        wifiCommonSsidCacheRef = commonSsidResultHashMap;
                    }
                    Log.d(TAG, "读取ssid列表成功：" + (model.getWifiSsidList() != null ? model.getWifiSsidList().size() : 0));
                    // When the server returns no SSID list, neither the time nor the version is
                    // saved, so reloadForExpired keeps fetching on later calls.
                    if (model.getWifiSsidList() != null && model.getWifiSsidList().size() > 0) {
                        // The order matters: the file is rewritten first, then reloaded into the
                        // set, and only then are the version and time saved.
                        swapCfgFile(model.getWifiSsidList());
                        loadCfgFile();
                        // A missing or non-numeric version keeps the old one, which is still saved
                        // together with the new update time.
                        boolean isWellFormed = (model.getWifiSsidVer() != null) && StringUtils.isNum(model.getWifiSsidVer());
                        if (isWellFormed) {
                            Config.WIFI_SSID_VER = Integer.parseInt(model.getWifiSsidVer());
                        }
                        sp.setLong("FREE_WIFI_SSID_UPDATE_TIME", System.currentTimeMillis());
                        sp.setInt("FREE_WIFI_SSID_VER", Config.WIFI_SSID_VER);
                    }
                } else {
                    Log.d(TAG, "读取ssid列表失败：" + resp.getResultCode());
                }
                return resp;
            }

            @Override
            public void onError(Exception result) {
            }
        }, req);
    }

    @Override
    public void reloadForExpired() {
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getApplication());
        // A missing timestamp defaults to 0, so a device that never downloaded always fetches.
        long lastUpdateTime = sp.getLong("FREE_WIFI_SSID_UPDATE_TIME", 0);
        // Example: a value saved at 10,000 and checked at 86,410,001 gives 86,400,001 ms, just
        // over one day, so a fetch starts.
        if (System.currentTimeMillis() - lastUpdateTime > SSID_EXPIRED_TIME) {
            readFromServer();
        }
    }

    @Override
    public WifiCommonSsidResult matchCommonwifiByMacOrSsid(String mac, String ssid) {
        WifiCommonSsidResult result = null;
        if (!(StringUtils.isEmpty(mac) && StringUtils.isEmpty(ssid))) {
            if (!StringUtils.isEmpty(mac)) {
                mac = mac.replaceAll(":", "");
                mac = mac.toUpperCase().substring(0, mac.length() - 2);
            }
            // With no mac, the literal string "mac" is looked up instead.
            WifiCommonSsidResult wcsr = wifiCommonSsidCacheRef.get(StringUtils.isEmpty(mac) ? "mac" : mac);
            // The SSID scan runs only when the MAC lookup misses and compares both sides with all
            // double quotes removed and trimmed, so a quoted Free matches a stored "Free ".
            if (wcsr == null && !StringUtils.isEmpty(ssid)) {
                for (Map.Entry<String, WifiCommonSsidResult> entry : wifiCommonSsidCacheRef.entrySet()) {
                    result = entry.getValue();
                    cn.mellerex.wepi.mclient.utils.logger.Log.d(getClass().getSimpleName().toString(), String.format("ssid : %s, match : %s", ssid, result.getSsid()));
                    if (ssid.replaceAll("\"", "").trim().equals(result.getSsid().replaceAll("\"", "").trim())) {
                        return result;
                    }
                }
            }
            // A scan without a match sets result to wcsr, which is null at that point; otherwise
            // this returns the MAC hit.
            result = wcsr;
        }
        return result;
    }
}
