/*
 * Orders a free app in the background and then drives the install button through download, install
 * or open. onPreExecute disables the button. doInBackground sends the order request, reads the
 * app's JSON metadata to learn its package name and installed state, pauses, marks the app as
 * ordered in the local database and returns a success Response. onPostExecute picks the UI path
 * from that Response, the app type and the installed flag. appDownUrl and isInstalled are written
 * in the background step and read on the result path, so they only hold values after
 * doInBackground has run.
 */
package cn.mellerex.wepi.mclient.controller.appexperient;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.common.view.DownloadView;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.DiscoveryApp;
import cn.mellerex.wepi.mclient.dao.greendao.DiscoveryAppDao;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.PromoteSiAppModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.DownloadApkService;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.SystemUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;
import cn.mellerex.wepi.si.parser.Parser;
import cn.mellerex.wepi.si.parser.info.AppInfo;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 订购免费应用的异步任务.
 */
public class FreeOrderActionTask implements AsyncTask.TaskCallback {
    private static final String TAG = "FreeOrderTask";
    /** 订购成功. */
    private static final int STATUS_ORDER_SUCCESS = 0;
    /** 等待服务器端处理订购的最大时间. */
    private static final long ORDER_FINISH_WAITTING_TIME = 10000L;
    
    /** 应用控制器. */
    private AppStateButtonController ctrl;
    
    /** 应用数据. */
    private PromoteSiAppModel app;
    /** 下载服务. */
    private DownloadApkService downloadApkService;
    /** 移动智慧化返回数据库操作类. */
    private DatabaseOperationsSI dbo = new DatabaseOperationsSI();
    private BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getApplication());
    /** 操作成功回调函数. */
    private AfterOperationFinish cb;
    /** apk下载界面. */
    private DownloadView downloadView;
    private TextView btnInst;
    /** 应用mate数据下载路径. */
    private String appMetaUrl;
    /** 应用下载路径. */
    private String appDownUrl;
    /** 订购中断需等待的锁对象. */
    private Object orderLock = new Object();
    /** 判断是否已经安装. */
    private boolean isInstalled;
    /**
     * downloadApkService may be null here, in which case onPreExecute creates one bound to
     * downloadView.
     */
    public FreeOrderActionTask(DownloadView downloadView, DownloadApkService downloadApkService,TextView btnInst,
            PromoteSiAppModel app,AppStateButtonController ctrl,
            AfterOperationFinish cb) {
        this.downloadView = downloadView;
        this.downloadApkService = downloadApkService;
        this.app = app;
        this.ctrl = ctrl;
        this.cb = cb;
        this.btnInst = btnInst;
    }

    @Override
    public void onPreExecute() {
        if(downloadApkService == null){
            downloadApkService = new DownloadApkService(downloadView);
        }
        // Disabled so repeated taps cannot start another order while this one runs; the result
        // branches in onPostExecute and the download callbacks make it clickable again.
        btnInst.setClickable(false);
    }

    @Override
    public Object doInBackground(Object... params) {
        Response response = null;
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
        // For appNo "A1" this gives SI_ROOT + "A1/apk/A1.apk", and the metadata URL below becomes
        // SI_ROOT + "A1/A1.json".
        appDownUrl = Config.SI_ROOT + app.getAppNo() + "/apk/" + app.getAppNo() + ".apk";
        String metaDataUrl = Config.SI_ROOT + app.getAppNo() + "/" + app.getAppNo() + ".json";
        String userId = sp.getString(SPConfig.LOG_USER_ID, "");
        sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
        Request request = new Request();
        request.setServiceCode(330009);
        // The app model is stamped with the current user and company ids before OrderParams is
        // built from it, so the caller's object is changed as well.
        app.userId = userId;
        app.companyId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
        request.putParam(new AppStateButtonController.OrderParams(app));
        try {
            // The service result is not inspected. Only an exception leaves response null and
            // sends onPostExecute into the failure branch.
            ServiceFacade.App.callService(request);
            HttpUtils http = new HttpUtils();
            // Fetched synchronously on the background thread. The parsed location carries the
            // packageName parameter used to check whether the app is already on the device.
            ResponseStream jsonContent = http.sendSync(HttpRequest.HttpMethod.GET, metaDataUrl);
            AppInfo appInfo = Parser.parserApp(jsonContent.readString());
            String packageName = (String) StringUtils.getParamaterFromProtocol(appInfo.getLocation()).get(
                    "packageName");
            PackageInfo pkgInfo = SystemUtils.getPackageInfo(WepiApp.getApplication(), packageName);
            isInstalled = (pkgInfo == null ? false : true);
            // 阻塞等待订购完成
            try {
                // orderLock is private and nothing in this class notifies it, so in practice this
                // wait runs to its 10000 ms timeout. An interrupt is only logged and the task
                // carries on.
                synchronized (orderLock) {
                    orderLock.wait(ORDER_FINISH_WAITTING_TIME);
                }
            } catch (InterruptedException ie) {
                Log.e(TAG, "等待订购结束出错...");
            }
            // 更新本地数据库
            updateAppPurchasedStatus();
            response = new Response();
            response.setResultCode(STATUS_ORDER_SUCCESS);
            // 标识免费应用分类需要更新
            sp.setBoolean("DISCOVERY_CATEGORY_DIRTY", true);
        } catch (Exception e) {
            Log.e(TAG, "结束订购请求结束被中断...", e);
            btnInst.setClickable(true);
        } finally {
            // HAS_LOAD_DUI is reset to "N" on both success and failure.
            sp.setString("HAS_LOAD_DUI", "N");
        }
        Log.d(TAG, "结束订购请求");
        return response;
    }
    
    /**
     * Looks up the DiscoveryApp row by appNo and sets its status to "1". When no row exists,
     * nothing is written.
     */
    private void updateAppPurchasedStatus() {
        DiscoveryAppDao dao = DatabaseManager.getInstance().getDaoSession().getDiscoveryAppDao();
        DiscoveryApp entity =
                                dao.queryBuilder().where(DiscoveryAppDao.Properties.AppNo.eq(app.appNo)).unique();
        if (entity != null) {
            // 已订购
            entity.setStatus("1");
            dao.update(entity);
        }
    }
    
    @Override
    public void onPostExecute(Object result) {
        Response response = (Response) result;
     // 订购成功
        if(response != null && response.getResultCode() == STATUS_ORDER_SUCCESS) {
            // && binds tighter than ||, so this reads as (non-null type starting with "apk:") or
            // "2" or "4". For example, "apk:x", "2" and "4" count as apks, while "3" or null do
            // not.
            boolean isApk = app.appType != null && app.appType.startsWith("apk:") || "2".equals(app.appType)
                    || "4".equals(app.appType);
            if(isApk) {
                // A missing package swaps the button for the progress view and starts the
                // download; an installed one just turns the button into "打开".
                if (!isInstalled) {
                    downloadView.setVisibility(View.VISIBLE);
                    btnInst.setVisibility(View.GONE);
                    startAppThroughDownload();
                } else {
                    btnInst.setText("打开");
                    btnInst.setVisibility(View.VISIBLE);
                    btnInst.setEnabled(true);
                    btnInst.setClickable(true);
                }
            } else {
                // Non-apk apps need nothing downloaded, so the button is restored and the callback
                // runs right away.
                btnInst.setVisibility(View.VISIBLE);
                downloadView.setVisibility(View.GONE);
                btnInst.setClickable(true);
                btnInst.setEnabled(true);
                cb.execAction();
            }
        } else {
            // 订购失败
            WepiToastUtil.showLong(ctrl.appContext,
                    String.format("由于网络状况不佳，暂时无法下载应用%s的安装文件.", app.appName));
            // A null response, left by any exception in doInBackground, lands here and restores
            // the button.
            downloadView.setVisibility(View.GONE);
            btnInst.setVisibility(View.VISIBLE);
            btnInst.setClickable(true);
        }
    }
    
    /**
     * 订购免费应用成功后开始下载安装应用.
     */
    private void startAppThroughDownload() {
        // Download and install are chained: the install starts only from onDownloadSuccess, and cb
        // runs only after a successful install.
        downloadApkService.startDownload(appDownUrl, new DownloadApkService.IDownloadApk() {
            @Override
            public void onDownloadFail() {
                WepiToastUtil.showLong(ctrl.appContext,
                        String.format("由于网络状况不佳，暂时无法下载应用%s的安装文件.", app.appName));
                downloadView.setVisibility(View.GONE);
                btnInst.setVisibility(View.VISIBLE);
                btnInst.setClickable(true);
            }

            @Override
            public void onDownloadSuccess() {
                // The button is restored before the install begins, so after an install failure it
                // stays visible with its earlier text.
                btnInst.setVisibility(View.VISIBLE);
                downloadView.setVisibility(View.GONE);
                btnInst.setClickable(true);
                btnInst.setEnabled(true);
                
                downloadApkService.startInstall(new DownloadApkService.IInstallApk() {

                    @Override
                    public void onInstallFail() {
                        WepiToastUtil
                                .showLong(ctrl.appContext,
                                          String.format("由于系统限制，暂时无法安装应用%s.", app.appName));
                    }

                    @Override
                    public void onInstallSuccess() {
                        btnInst.setVisibility(View.VISIBLE);
                        btnInst.setText("打开");
                        btnInst.setClickable(true);
                        btnInst.setEnabled(true);
                        downloadView.setVisibility(View.GONE);
                        // Sets the in-memory status to "1", the same value the background step
                        // wrote to the DiscoveryApp row.
                        app.status = "1";
                        cb.execAction();
                    }
                });
            }
        });
    }
    
    /**
     * 重新获取上一次使用的app.
     * @param app
     *            应用实体类
     * @return 找到的应用，没有则为null
     */
    private SiApp reloadSiApp(final PromoteSiAppModel app) {
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
        String companyId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
        List<SiApp> siApp = DatabaseOperationsSI.selectSiAppByAppNo(app.userId + "_" + companyId, app.appNo);
        return siApp.size() > 0 ? siApp.get(0) : null;
    }

    /**
     * Shows the exception message in the toast; the button's clickable state is not changed here.
     */
    @Override
    public void onError(Exception result) {
        // 订购失败
        WepiToastUtil.showLong(ctrl.appContext,
                String.format("订购免费应用%s出错[%s]，请稍后重试。", app.appName, result.getMessage()));
    }
    
    private PackageInfo checkSiAppPackageInfo(SiApp entity) {
        boolean isAppNull = true;
        AppInfo appInfo = Parser.parserApp(entity.getDuiJson());
        if (appInfo != null) {
            isAppNull = !entity.getAppNo().equals(appInfo.getId());
        }
        if (isAppNull) {
            appInfo = Parser.parserApp(entity.getDuiJson());
        }

        String packageName = (String) StringUtils.getParamaterFromProtocol(appInfo.getLocation())
                .get("packageName");
        PackageInfo pkgInfo = SystemUtils.getPackageInfo(WepiApp.getApplication(), packageName);
        return pkgInfo;
    }
    
}
