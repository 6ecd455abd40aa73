/*
 * Displays the detail page of one promoted app passed in the intent: icon, name, download count,
 * description, a screenshot gallery and a grid of related apps. Each resume asks the server for
 * the app's order status, replaces the shown model with the server's copy, and rebuilds an
 * AppStateButtonController that drives the action button and download view. The controller also
 * feeds the purchase button and the expiry line. A trial path chains loginExpAccount, downloadDUI,
 * loadCompanyData and showSIActivity, writing the trial user's login data into shared preferences
 * before opening the SI main screen. The fields app, orderStatusModel and btnCtrl are written from
 * both background and UI callbacks, and a package add/remove receiver, live between onResume and
 * onPause, rebuilds the button when the tracked apk changes.
 */
package cn.mellerex.wepi.mclient.controller.appexperient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.banner.BannerWebViewActivity;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.applist.imagepage.ImageAdapter;
import cn.mellerex.wepi.mclient.controller.applist.imagepage.SiAppBigMapActivity;
import cn.mellerex.wepi.mclient.controller.common.view.DownloadView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.contacts.ContactUpdateUtils;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.dao.greendao.DaoSession;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.DiscoveryApp;
import cn.mellerex.wepi.mclient.dao.greendao.DiscoveryAppDao;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.dao.greendao.SiAppDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.CompanyModel;
import cn.mellerex.wepi.mclient.model.db.LoginResultModel;
import cn.mellerex.wepi.mclient.model.vo.AppDownDUIModel;
import cn.mellerex.wepi.mclient.model.vo.ExperLoginRequestModel;
import cn.mellerex.wepi.mclient.model.vo.HotAppModel;
import cn.mellerex.wepi.mclient.model.vo.LoginoutModel;
import cn.mellerex.wepi.mclient.model.vo.PromoteSiAppModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.si.activity.SiMainActivity;
import cn.mellerex.wepi.mclient.utils.AndroidDeviceUtils;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.Base64;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;
import cn.mellerex.wepi.si.parser.Parser;
import cn.mellerex.wepi.si.parser.info.AppInfo;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on the action button and for item clicks on the related-app grid; the grid
 * listener is attached only once related apps have loaded.
 */
public class AppListDetailActivity extends LoginBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Request code for the order/payment web page opened from processPurchaseAction.
     */
    private static final int RC_DISCOVERY_PURCHASE = 10000;

    /**
     * Extra key used to return the app number of the app currently shown when leaving through the
     * action bar back button.
     */
    public final static String PARAMS_DETAIL_MODEL = "app";

    private static final String TAG = "AppListDetailActivity";

    /**
     * Static, set to the newest instance in initView; onClick, the trial flow, dialogs and
     * analytics calls all start activities and show toasts through it.
     */
    private static Context context;

    private Gallery workspace; // 缩略图展示的控件

    private TextView appName_tv; // 应用名称

    private ImageView app_icon;

    private TextView appDownCount_tv; // 下载次数

    private TextView openDescription_tv; // 打开的详细描述

    private TextView closeDescription_tv; // 关闭的详细描述

    private Button actionButton;

    private RelativeLayout open_layout;

    private LinearLayout open_tv;

    private RelativeLayout close_layout;

    private LinearLayout close_tv;

    private GridView hot_Gridview;

    private PromoteSiAppModel app;

    private ImageAdapter imageAdapter;

    /**
     * Copied from app in initData, so it follows the app currently shown, including after a
     * related-app click.
     */
    private DownloadView downloadView;
    private String appNo;
    /**
     * Replaced rather than updated every time the state changes; it stays null until either
     * install detection or the first initData path creates it.
     */
    private AppStateButtonController btnCtrl;

    /**
     * Read from preferences in initData; used to build the SI table key "<userId>_<companyId>" and
     * the order requests.
     */
    private String userId;
    private String cmpId;

    private Button btnPurchaseApp;

    /**
     * Set to true under fetchingLocker so two fetches never overlap; cleared only in the UI
     * callbacks of fetchAppOrderStatus.
     */
    private volatile boolean isFetchingOrderStatus;
    private Object fetchingLocker = new Object();
    /**
     * Latest order status from the server; null until the first successful fetch, and reset to
     * null when a related app is opened.
     */
    private volatile PromoteSiAppModel orderStatusModel;
    private TextView tvExpiredDate;

    /**
     * Apk identification in the form "apk:<package>:<installed>", computed in the background
     * during install detection.
     */
    private String mApkIdf;
    private volatile boolean isInstallDetecting = false;
    /**
     * Set in onDestroy so background callbacks can skip touching views of a finished activity.
     */
    private volatile boolean mIsDestroy;

    private BroadcastReceiver pkgChangedReceiver; //应用安装/卸载 广播接收器

    @SuppressWarnings("ConstantConditions")
    @Override
    public void initView() {
        // Resets the repeated-tap guard used by onClick, so the first tap on the action button
        // always goes through.
        setContentView(R.layout.activity_applistdetail);
        getSp().setString("HAS_LOAD_DUI", "N"); // 重置DUI加载标识
        // Returns the app number of the app on screen, which may differ from the launching one
        // after a related-app click, or "" when there is none.
        setActionBarBackListener(new BaseActivity.OnActionBarBackListener() {

            @Override
            public void onBack(MenuItem item) {
                Intent backData = new Intent();
                backData.putExtra(AppListDetailActivity.PARAMS_DETAIL_MODEL, app != null ? app.appNo : "");
                setResult(RESULT_OK, backData);
                finish();
            }
        });
        // 初始化
        context = this;
        // The model arrives under the extra key "app" and must be a PromoteSiAppModel.
        app = (PromoteSiAppModel) getIntent().getExtras().get("app");
        workspace = (Gallery) findViewById(R.id.workpace);
        app_icon = (ImageView) findViewById(R.id.app_icon);
        appName_tv = (TextView) findViewById(R.id.appname_tv);
        tvExpiredDate = (TextView) findViewById(R.id.discovery_expired_date);
        appDownCount_tv = (TextView) findViewById(R.id.appdowncount_tv);
        closeDescription_tv = (TextView) findViewById(R.id.close_description_tv);
        downloadView = (DownloadView) findViewById(R.id.btn_download);
        actionButton = (Button) findViewById(R.id.btn_ok);
        actionButton.setOnClickListener(this);
        close_layout = (RelativeLayout) findViewById(R.id.close_layout);
        hot_Gridview = (GridView) findViewById(R.id.hot_gridview);
        initTitle();
        if (StringUtils.isEmpty(app.getDescription()) || app.getDescription().length() >= 30) {
        }
        workspace.setFocusable(true);
        workspace.setFocusableInTouchMode(true);
        // 取出该应用的名称
        final String tempAppName = app.appName;

        btnPurchaseApp = (Button) findViewById(R.id.btn_discovery_purchase_app);
        // Disabled until updatePurchaseStateButton decides its state from a fetched order status.
        btnPurchaseApp.setEnabled(false);
        btnPurchaseApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengEventConfig.collectUmengClickEvent(AppListDetailActivity.this,
                        "P_010",
                        tempAppName,
                        UmengEventConfig.SiAppOperationType.PURCHASE);

                // 需要订购的企业应用，未绑定企业时不能订购
                if (orderStatusModel != null
                        && !"0".equals(orderStatusModel.appMode)
                        && "1".equals(orderStatusModel.payType)
                        && PromoteSiAppModel.ORDER_STATUS_NONE.equals(orderStatusModel.isOrdered)
                        && !isEmployee()) {
                    new ConfirmDialog(AppListDetailActivity.this, "订购通知", "对不起，您尚未捆绑企业，不能订购此应用哦!", false).show();
                    return;
                }

                processPurchaseAction((Button) v);
            }
        });

        if (app != null) {
            initData();
        }
    }

    /**
     * Re-reads the company id on every call, caching it in cmpId; any non-empty id counts as bound
     * to a company.
     */
    private boolean isEmployee() {
        cmpId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
        return !StringUtils.isEmpty(cmpId);
    }

    private void processPurchaseAction(Button btn) {
        // Ordering needs a fetched order status, a user id and the server's app number; without
        // any of them only a toast is shown.
        if (orderStatusModel == null || StringUtils.isEmpty(userId) || StringUtils.isEmpty(orderStatusModel.appNo)) {
            showToastLong("无法获取订购状态，暂时无法订购！");
            return;
        }

        Intent launchIntent = new Intent(this, BannerWebViewActivity.class);

        // appMode "1" or "2" marks an enterprise app; only then is the company id put into the
        // order page address, otherwise that parameter is left empty.
        boolean isEntApp = "1".equals(app.appMode)
                || "2".equals(app.appMode);
        // The values are inserted with String.format without URL encoding, so they must not
        // contain reserved characters.
        String payOrderURL = String.format("http://203.0.113.10/WePi/mobilePayment/appOrderDetails?userId=%s&appNo=%s&companyId=%s",
                userId,
                orderStatusModel.appNo,
                isEntApp ? getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "") : "");
        launchIntent.putExtra("webUrl", payOrderURL);

        // A completed order opens the page under the purchase title, anything else under the pay
        // title.
        if (orderStatusModel != null && PromoteSiAppModel.ORDER_STATUS_COMPLETED.equals(orderStatusModel.getIsOrdered())) {
            launchIntent.putExtra("webTitle", getString(R.string.discovery_purchase_title));
        } else {
            launchIntent.putExtra("webTitle", getString(R.string.discovery_pay_title));
        }

        startActivityForResult(launchIntent, RC_DISCOVERY_PURCHASE);
    }

    private void initTitle() {
        setActionBarTitle(R.string.lable_app_detail_title);
        // Passes no icon and no listener for the right action bar button.
        setRightBtn(0, null, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the preferences mark a trial account ("Y", case-insensitive), every resume asks
        // the controller to show its exit-trial dialog, provided a controller already exists.
        String isExpAccount = getSp().getString(SPConfig.IS_EXPERIENCE_ACCOUNT, "");
        if ("Y".equalsIgnoreCase(isExpAccount) && btnCtrl != null) {
            btnCtrl.showExitApkExpDialog();
        }

        // 刷新订购状态
        fetchAppOrderStatus();

        // Registered here and unregistered in onPause, so only the visible page rebuilds its
        // button on package changes.
        registerAPKInstallReceiver();
        // Paired with endPageEvent in onPause; both read app.appName at call time, and app may be
        // replaced by the server model in between.
        UmengEventConfig.beginPageEvent(context, "P_010", app.appName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterAPKInstallReceiver();
        UmengEventConfig.endPageEvent(context, "P_010", app.appName);
    }

    /**
     * 退出体验帐号
     */
    private void exitExpAccount() {
        // Sends the logout request asynchronously and ignores its result; the preference changes
        // and loginSubmit below run right away without waiting for the response.
        Request request = new Request();
        request.setServiceCode(330006);
        LoginoutModel requestModel = new LoginoutModel();
        requestModel.setUserId(getSp().getString(SPConfig.LOG_USER_ID, ""));
        request.putParam(requestModel);
        asyncMessage(request, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                Response res = (Response) result;
                if (res.getResultCode() == Config.WEPI_HTTP_STATUS) {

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
        getSp().setString(SPConfig.IS_EXPERIENCE_ACCOUNT, "N");
        getSp().setString(SPConfig.IS_LOGIN_FRON_APPLIST, "Y");
        String username = getSp().getString(SPConfig.LOG_USER_NAME, "");
        String userpsw = getSp().getString("USER_PASSWORD_KEY", "");
        // Logs in again with the stored user name and password; the password is read under the
        // literal key "USER_PASSWORD_KEY".
        loginSubmit(userpsw, username, 1);
    }

    private void initData() {
        // Sets an OK result up front so every way out of the page reports RESULT_OK.
        setResult(RESULT_OK);
        this.appNo = app.getAppNo();
        this.userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        // 下载图标
        ImageCacheUtil.loadImage(app_icon, R.drawable.icon_home_announcement, WepiApp.getInstance().getIconSiPath(appNo)
                + app.getIconUrl());

        // With the "InstallDetecting" extra, the button state comes asynchronously from the local
        // database and package manager; otherwise the controller is built at once from the
        // intent's model.
        if (getIntent() != null && getIntent().hasExtra("InstallDetecting")) {
            triggerInstallDetectIfNeed();
        } else {
            // 根据状态设置操作按钮
            btnCtrl = new AppStateButtonController(this, app, actionButton, downloadView);
            btnCtrl.applyStatusAction();
        }
        appName_tv.setText(app.getAppName());
        // The count is turned into a String so setText treats it as text and never as a resource
        // id.
        appDownCount_tv.setText(app.getDownloadCount()+"");
        // 获取图片资源（网络图片）
        final List<String> posterImageUrls = app.getPosterImageUrl();
        imageAdapter = new ImageAdapter(this, this.appNo);
        imageAdapter.setImageUrls(posterImageUrls);
        workspace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // 点击应用截图时事件
                Intent intent = new Intent();
                intent.setClass(AppListDetailActivity.this, SiAppBigMapActivity.class);
                // The cast requires the list returned by getPosterImageUrl to be Serializable,
                // otherwise it throws ClassCastException.
                intent.putExtra("appmapurl", (Serializable) posterImageUrls);
                intent.putExtra("appNo", appNo);
                // 选中图片默认id
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        workspace.setAdapter(imageAdapter);
        closeDescription_tv.setText(app.getDescription());
        // Loads the related apps asynchronously; the grid stays empty until they arrive.
        getHotApp();
        UmengEventConfig.collectUmengClickEvent(this, "P_010", app.appName);
    }


    /**
     * 从本地数据库读取应用的开通状态，如果是apk应用则检测本地安装状态，
     * 完成后重新设置操作按钮
     */
    private void triggerInstallDetectIfNeed() {
        // The app model is passed as the task parameter and read back as params[0] in
        // doInBackground.
        AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {
                // 检测期间先隐藏按钮，在 onPostExecute 中再恢复
                actionButton.setVisibility(View.GONE);
            }

            @Override
            public Object doInBackground(Object... params) {
                PromoteSiAppModel app = (PromoteSiAppModel) params[0];

                // 简单的并发检测
                if (isInstallDetecting) {
                    throw new RuntimeException("正在查询本地应用安装状态");
                }

                // 直接从DB获取
                // SI应用描述
                String cmpUserId = userId + "_" + getCompanyId();

                DaoSession ds = DatabaseManager.getInstance().getDaoSession();
                SiAppDao siAppDao = ds.getSiAppDao();
                DiscoveryAppDao appDao = ds.getDiscoveryAppDao();

                // limit(1) keeps unique() from failing when several rows match; it returns null
                // when none do.
                SiApp siApp = siAppDao.queryBuilder().where(
                        SiAppDao.Properties.AppNo.eq(app.appNo),
                        SiAppDao.Properties.UserId.eq(cmpUserId))
                        .limit(1).unique();

                AppInfo appInfo = null;
                PromoteSiAppModel mApp = AppListDetailActivity.this.app;
                if (siApp != null) {
                    // A local status of "0" or "1" marks the app as opened ("1") and copies that
                    // into the DiscoveryApp table; any other status, or no row, gives "0".
                    if (("0".equals(siApp.getStatus()) || "1".equals(siApp.getStatus()))) {
                        mApp.setStatus("1");
                        mApp.userId = userId;
                        updateAppBoughtStatus(appDao, mApp);
                    } else {
                        mApp.setStatus("0");
                    }

                    // Only apk apps go on to the package check; every other app type returns the
                    // parsed descriptor straight away and leaves mApkIdf untouched.
                    appInfo = Parser.parserApp(siApp.getDuiJson());
                    if (siApp.getAppType() != AppListConfig.apk.getAppType()) {
                        return appInfo;
                    }
                } else {
                    // 保证 当app在本地SiApp表中木有数据，将该app状态改成0，即没有开通
                    mApp.setStatus("0");
                }

                if (appInfo != null) {
                    // The package name comes from the "packageName" parameter of the descriptor's
                    // location.
                    String packageName = (String) StringUtils.getParamaterFromProtocol(appInfo.getLocation()).get("packageName");
                    mApkIdf = calcApkIdentification(packageName);

                    Log.d(TAG, app.getAppNo() + "->" + mApkIdf);
                }
                return appInfo;
            }

            @Override
            public void onPostExecute(Object result) {
                AppInfo info = (AppInfo) result;
                if (!isDestroy()) {
                    // Stores the identification in app.appType so the package receiver can match
                    // later install or removal broadcasts.
                    if (!StringUtils.isEmpty(mApkIdf)) {
                        app.appType = mApkIdf;
                    }
                    btnCtrl = new AppStateButtonController(AppListDetailActivity.this,
                            app,
                            actionButton,
                            downloadView);
                    btnCtrl.applyStatusAction();

                    actionButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Exception result) {
                // Any failure in detection is only logged.
                Log.e(TAG, "检测订购状态出错", result);
            }
        }, app);
    }

    /**
     * Writes only when the stored status is not already "1", so repeated detections do not rewrite
     * the row.
     */
    private void updateAppBoughtStatus(DiscoveryAppDao appDao, PromoteSiAppModel mApp) {
        DiscoveryApp appEntity = appDao.findByAppNo(mApp.appNo);
        if (appEntity != null && !"1".equals(appEntity.getStatus())) {
            appEntity.setStatus("1");
            appDao.update(appEntity);
        }
    }

    public boolean isDestroy() {
        return mIsDestroy;
    }

    /**
     * For example, "com.example.app" being installed gives "apk:com.example.app:true"; the
     * receiver splits this on ":" and expects exactly three parts.
     */
    private String calcApkIdentification(String packageName) {
        boolean isInstalled = checkPkgInstallStatus(packageName);

        StringBuilder idSb = new StringBuilder("apk:");
        idSb.append(packageName).append(":").append(isInstalled);
        return idSb.toString();
    }

    private boolean checkPkgInstallStatus(String packageName) {
        boolean isInstalled = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which leaves
            // the result false; GET_GIDS keeps the lookup small.
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            // ignored
        }
        return isInstalled;
    }

    void fetchAppOrderStatus() {
        // The check and the set happen under one lock, so only one caller starts a fetch.
        synchronized (fetchingLocker) {
            if (isFetchingOrderStatus) {
                showToastShort("正在获取相关订购信息，请稍候...");
                return;
            } else {
                // 设置状态为 正在获取
                isFetchingOrderStatus = true;
            }
        }

        Request request = new Request();
        request.setServiceCode(330010);
        // Sends userId and appNo, plus the company id only for enterprise apps (appMode "1" or
        // "2").
        request.setExtend("userId", userId);

        // 如果是企业应用，则需要传递公司ID过去
        boolean isEntApp = "1".equals(app.appMode)
                || "2".equals(app.appMode);
        if (isEntApp) {
            String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
            request.setExtend("companyId", companyId);
        }

        request.setExtend("appNo", appNo);

        // The action button stays hidden and disabled until one of the callbacks below restores
        // it.
        actionButton.setVisibility(View.GONE);
        actionButton.setEnabled(false);

        asyncMessage(request, new AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground(Object... params) {
                Response response = requestMessage((Request) params[0]);
                // On result code 0 the background thread stores the status, writes the order info
                // into DiscoveryApp and then fetches the descriptor synchronously, which may
                // rewrite appType on app and orderStatusModel.
                if (response.getResultCode() == 0) {
                    // 更新DB
                    orderStatusModel = (PromoteSiAppModel) response.getResult();

                    DiscoveryAppDao disDao = DatabaseManager.getInstance().getDaoSession().getDiscoveryAppDao();
                    disDao.updateOrderInfo(orderStatusModel);

                    // 顺便获取一下应用的描述文件，存入数据库
                    downloadAppDescJSON();
                }

                return response;
            }

            @Override
            public void onPostExecute(Object result) {
                Response response = (Response) result;
                if (response.getResultCode() == 0) {
                    // app is swapped for the server model so the purchase checks, the receiver and
                    // the button controller all read the same order and permission flags.
                    orderStatusModel = (PromoteSiAppModel) response.getResult();
                    // Only when a controller already exists; before install detection has finished
                    // this branch leaves the button and purchase state as they are.
                    if (orderStatusModel != null && btnCtrl != null) {
                        // 非常重要一点：保证前后的两个对象权限/是否订购标识等一致
                        // 否则导致前后不一致
                        app = orderStatusModel;

                        btnCtrl = new AppStateButtonController(AppListDetailActivity.this,
                                orderStatusModel,
                                actionButton,
                                downloadView);

                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setEnabled(true);

                        btnCtrl.applyStatusAction();

                        updatePurchaseStateButton();
                    }
                } else {
                    // A non-zero result code is mapped to a message, and the button is restored
                    // with its previous controller.
                    String errMsg = getErrorMsg(AppListDetailActivity.this, response.getResultCode());
                    showToastLong(errMsg);

                    Log.d(TAG, String.format("获取订购状态出错[%d]", response.getResultCode()));

                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setEnabled(true);
                }

                // Cleared only after the UI has been updated, so a resume arriving meanwhile still
                // sees a fetch in progress.
                isFetchingOrderStatus = false;
            }

            @Override
            public void onError(Exception result) {
                showToastShort("获取订购状态出错，请稍后重试;");

                Log.d(TAG, "获取订购状态出现异常", result);

                actionButton.setVisibility(View.VISIBLE);
                actionButton.setEnabled(true);

                isFetchingOrderStatus = false;
            }
        });
    }

    private void updatePurchaseStateButton() {
        // 如果在 有限使用期限 使用，添加 有效期信息
        if ("1".equals(orderStatusModel.payMode)
                && PromoteSiAppModel.USED_STATUS_VALID.equals(orderStatusModel.isValid)
                && orderStatusModel.validTime > 0L) {
            tvExpiredDate.setVisibility(View.VISIBLE);

            String validDate = getString(
                    R.string.discovery_expired_date,
                    DateUtils.formatDate(orderStatusModel.validTime, "yyyy/MM/dd")
            );
            tvExpiredDate.setText(validDate);
        } else {
            tvExpiredDate.setVisibility(View.GONE);
        }

        // The purchase button shows only for payType "1" when payMode is empty or "1"; otherwise
        // it is hidden.
        if ("1".equals(orderStatusModel.payType)
                && (StringUtils.isEmpty(orderStatusModel.payMode)
                || "1".equals(orderStatusModel.payMode))) {

            // A completed order that is still valid reads as recharge; any other state reads as
            // order.
            if (PromoteSiAppModel.ORDER_STATUS_COMPLETED.equals(orderStatusModel.getIsOrdered())
                    && PromoteSiAppModel.USED_STATUS_VALID.equals(orderStatusModel.isValid)) {
                // 付费订购并且在有效期内
                btnPurchaseApp.setText(R.string.discovery_btn_recharge);
            } else {
                // 其他情况
                btnPurchaseApp.setText(R.string.discovery_btn_order);
            }
            btnPurchaseApp.setVisibility(View.VISIBLE);
            // While an order is processing the button stays visible but disabled.
            btnPurchaseApp.setEnabled(!PromoteSiAppModel.ORDER_STATUS_PROCESSING.equals(orderStatusModel.isOrdered));
        } else {
            btnPurchaseApp.setVisibility(View.GONE);
        }
    }

    /**
     * 重新下载并存入数据库
     */
    private boolean downloadAppDescJSON() {
        // Runs on the background thread of fetchAppOrderStatus and blocks on the HTTP call; it
        // returns false for a blank body, a missing local row or any exception, which is only
        // logged.
        HttpUtils httpUtils = new HttpUtils();

        // For example, app number "A1" gives SI_ROOT + "A1/A1.json".
        String descJSONUrl = Config.SI_ROOT + app.getAppNo() + "/" + app.getAppNo() + ".json";
        try {
            ResponseStream rs = httpUtils.sendSync(HttpRequest.HttpMethod.GET, descJSONUrl);
            String descJSON = rs.readString();

            if (descJSON != null && StringUtils.isEmpty(descJSON.trim())) {
                return false;
            }

            SiAppDao siAppDao = DatabaseManager.getInstance().getDaoSession().getSiAppDao();
            // Uses the same "<userId>_<companyId>" key as install detection, so only the current
            // user's row is updated.
            SiApp siApp = siAppDao.queryBuilder().where(
                    SiAppDao.Properties.AppNo.eq(app.appNo),
                    SiAppDao.Properties.UserId.eq(userId + "_" + getCompanyId()))
                    .unique();

            // 数据库中有无此应用的描述文件
            if (siApp == null) {
                Log.d(TAG, "不存在应用数据，无需更新");
                return false;
            }

            siApp.setDuiJson(descJSON.trim());
            siAppDao.update(siApp);

            // When the descriptor describes an apk, appType is updated on both the shown model and
            // the order status model, since the controller is later rebuilt from the latter.
            String apkIdf = recognizeAPK(descJSON);
            if (apkIdf != null) {
                //UI
                app.appType = apkIdf;
                //btnCtrl
                orderStatusModel.appType = apkIdf;
            }

            return true;
        } catch (Exception e) {
            Log.d(TAG, "更新应用的描述文件出错！！！", e);
        }
        return false;
    }

    private String recognizeAPK(String descJSON) {
        AppInfo appInfo = Parser.parserApp(descJSON);
        // Counts as an apk only when the descriptor parses and the order status's appType is "4"
        // or "2"; otherwise the result is null.
        boolean isAPK = appInfo != null
                && (
                "4".equals(orderStatusModel.appType)
                        || "2".equals(orderStatusModel.appType)
        );

        String s = null;
        if (isAPK) {
            String packageName = StringUtils.getParamaterFromProtocol(appInfo.getLocation()).get("packageName");
            s = calcApkIdentification(packageName);
        }
        return s;
    }

    private void getHotApp() {
        Request request = new Request();
        // Asks for two related apps to the current one, scoped to the stored user and company.
        request.setServiceCode(330005);
        HotAppModel requestModel = new HotAppModel();
        requestModel.setAppNo(appNo);
        requestModel.setCount("2");
        requestModel.setCompanyId(getSp().getString(SPConfig.LOG_USER_COMPANY_ID, ""));
        requestModel.setUserId(getSp().getString(SPConfig.LOG_USER_ID, ""));
        request.putParam(requestModel);
        asyncMessage(request, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                Response res = (Response) result;
                // On success a non-empty list fills the grid and makes this activity its item
                // listener; a failing code shows its message; exceptions are ignored.
                if (res.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    ArrayList<SiApp> data = (ArrayList<SiApp>) res.getResultList();
                    if (!StringUtils.isNull(data)) {
                        SIAppGridAdapter adapter = new SIAppGridAdapter(AppListDetailActivity.this, data);
                        hot_Gridview.setAdapter(adapter);
                        hot_Gridview.setOnItemClickListener(AppListDetailActivity.this);
                    }
                } else {
                    showToastLong(getErrorMsg(AppListDetailActivity.this, res.getResultCode()));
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Two app names open a fixed information web page instead of the trial flow.
                if ("企业私有".equals(app.getAppName()) || "天翼企业私有云".equals(app.getAppName())) {
                    Intent intent = new Intent(context, AppInfoWebActivity.class);
                    intent.putExtra("appname", app.getAppName());
                    intent.putExtra("url", cn.mellerex.wepi.mclient.constant.NetConfig.APP_INFO_DETAIL + "siyouyun/index.html");
                    context.startActivity(intent);
                } else if ("翼机通".equals(app.getAppName())) {
                    Intent intent = new Intent(context, AppInfoWebActivity.class);
                    intent.putExtra("appname", app.getAppName());
                    intent.putExtra("url", cn.mellerex.wepi.mclient.constant.NetConfig.APP_INFO_DETAIL + "yijitong/index.html");
                    context.startActivity(intent);
                } else {
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(context, "正在切换" + app.getAppName() + "体验账号...", 0).show();
                    String hasLoadDUI = getSp().getString("HAS_LOAD_DUI", "N");
                    // HAS_LOAD_DUI acts as a tap guard: "N" lets the controller act and flips it
                    // to "Y"; later taps only show a warning until initView resets it.
                    if ("N".equalsIgnoreCase(hasLoadDUI)) {
                        getSp().setString("HAS_LOAD_DUI", "Y");
                        btnCtrl.processClickAction(); // 直接体验

                    } else {
                        WepiToastUtil.showLong(this, "别点击太频繁");
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * 应用体验，首先登陆体验帐号
     */
    private void loginExpAccount() {
        // The progress dialog stays up until a result branch or downloadDUI dismisses it.
        SimpleProgressDialog.show(context, "请稍候", true);
        Request request = new Request();
        request.setServiceCode(330002);
        ExperLoginRequestModel requestModel = new ExperLoginRequestModel();
        requestModel.setAppNo(app.getAppNo());
        // The request carries the app number, the device IMEI, the app version and "android" as
        // the OS.
        requestModel.setImei(AndroidDeviceUtils.getIMEI(context));
        requestModel.setVer(WepiApp.getInstance().versionName);
        requestModel.setOs("android");
        request.putParam(requestModel);
        asyncMessage(request, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                Response res = (Response) result;
                if (res.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    LoginResultModel model = (LoginResultModel) res.getResult();
                    // On success the trial user id is stored in the model and its user table is
                    // recreated before the descriptor download starts.
                    String expUserId = model.userId; // 体验账号在服务端的唯一id，建议本地保存
                    app.userId = expUserId; // 记录体验账号对应id
                    app.subDescription = "1";
                    // 删除掉当前被体验应用原先的用户表数据
                    new DatabaseOperationsSI().deleteUserTab(expUserId);
                    new DatabaseOperationsSI().addUserSiApp(expUserId, "user");
                    downloadDUI(model);
                } else if (res.getResultCode() == 200113) { // 当前产品暂无体验信息
                    SimpleProgressDialog.dismiss();
                    WepiToastUtil.showShort(context, "当前产品暂无体验服务");
                } else {
                    SimpleProgressDialog.dismiss();
                    WepiToastUtil.showShort(context, "当前产品暂无体验服务");
                    WepiToastUtil.showShort(context, getErrorMsg(context, res.getResultCode()));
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

    private void downloadDUI(final LoginResultModel model) {
        String downSIUrl1 = Config.SI_ROOT + app.getAppNo() + "/" + app.getAppNo() + ".json";
        // Second address puts the organisation id before ".json", e.g. app "A1" with org "O7"
        // gives "A1/A1O7.json".
        String downSIUrl2 = Config.SI_ROOT + app.getAppNo() + "/" + app.getAppNo()
                + getSp().getString(SPConfig.ORG_ID, "") + ".json";
        Request request = new Request();
        SiApp siApp = app.convertToSiApp();
        // The SiApp sent with the request belongs to the trial user, not to the stored login user.
        siApp.setUserId(model.userId);
        request.setServiceCode(330004);
        AppDownDUIModel requestModel = new AppDownDUIModel();
        requestModel.setDownSIUrl1(downSIUrl1);
        requestModel.setDownSIUrl2(downSIUrl2);
        requestModel.setApp(siApp);
        request.putParam(requestModel);

        asyncMessage(request, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                SimpleProgressDialog.dismiss();
                Response res = (Response) result;
                // The descriptor text comes back in the "downUrl" extension; empty text, a null
                // model or a null app ends the flow with a toast.
                String duiJson = res.getExtend("downUrl");
                if (StringUtils.isEmpty(duiJson) || model == null || app == null) {
                    SimpleProgressDialog.dismiss();
                    WepiToastUtil.showLong(context, "下载SI数据失败");
                } else {
                    SiApp siApp = app.convertToSiApp();
                    siApp.setDuiJson(duiJson);
                    siApp.setUserId(model.userId);
                    loadCompanyData(model, siApp);
                }
                // Set in every case, so the action button stays guarded after a trial attempt.
                getSp().setString("HAS_LOAD_DUI", "Y");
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

    // 加载公司数据
    private void loadCompanyData(final LoginResultModel model, final SiApp siApp) {
        Request request = new Request();
        request.setServiceCode(260014);
        CompanyModel requestModel = new CompanyModel();
        requestModel.setOrgId(model.companyId);
        requestModel.setOrgName(model.companyName);
        requestModel.setUserId(model.userId);
        requestModel.setLastUpdateTime(model.contactsUpdatetime);
        request.putParam(requestModel);
        requestMessage(request);

        ContactUpdateUtils.changeCompany(context, new ContactUpdateUtils.ICallBack() {

            @Override
            public void refresh() {

            }
        });
        SimpleProgressDialog.dismiss();
        getSp().setString(SPConfig.IS_EXPSI_AND_LOADDATA, "Y");
        // 清空用户信息
        BaseSharedPreferences.clearUserInfo(context);
        // A null or empty real name is stored as "" rather than decoded.
        String s = !StringUtils.isEmpty(model.realName) ? model.realName : "";
        getSp().setString("LOG_USER_REALNAME", Base64.decodeString(s));
        String isExperienceAccount = model.isExperienceAccount;
        getSp().setString(SPConfig.IS_EXPERIENCE_ACCOUNT, isExperienceAccount);
        // saveUserInfo sets USER_IF_LOGIN to true; the next line sets it back to false, and the
        // later write wins.
        saveUserInfo(model);
        getSp().setBoolean("USER_IF_LOGIN", false);
        getSp().setString("SHORTCUT_KEY", "");
        showSIActivity(siApp, null);
    }

    /**
     * 注销上一次登录帐号
     */
    private void saveExpAccountInfo(LoginResultModel model) {

        // 注销上一次登录帐号
        exitPreAccount(model);
    }

    /**
     * Sends a logout for the stored user id; every callback is empty, so the result is ignored.
     */
    private void exitPreAccount(final LoginResultModel model) {
        Request request = new Request();
        request.setServiceCode(330003);

        LoginoutModel requestModel = new LoginoutModel();
        requestModel.setUserId(getSp().getString(SPConfig.LOG_USER_ID, ""));
        request.putParam(requestModel);

        asyncMessage(request, new AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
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
     * On success marks the trial data as loaded and opens the SI main screen for the current app
     * with its own user id.
     */
    private void exitPreAccount() {
        Request request = new Request();
        request.setServiceCode(330003);

        LoginoutModel requestModel = new LoginoutModel();
        requestModel.setUserId(getSp().getString(SPConfig.LOG_USER_ID, ""));
        request.putParam(requestModel);

        asyncMessage(request, new AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                SimpleProgressDialog.dismiss();
                Response res = (Response) result;
                SimpleProgressDialog.dismiss();
                if (res.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    SimpleProgressDialog.dismiss();
                    getSp().setString(SPConfig.IS_EXPSI_AND_LOADDATA, "Y");
                    showSIActivity(app.convertToSiApp(), null);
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

    private void saveUserInfo(LoginResultModel result) {

        // Real name and company name are stored Base64-decoded; every other value is stored as
        // received.
        getSp().setString("LOG_USER_REALNAME", Base64.decodeString(result.getRealName()));

        getSp().setBoolean("USER_IF_LOGIN", true);
        getSp().setString(SPConfig.LOG_USER_ID, result.getUserId());
        getSp().setString(SPConfig.LOG_USER_COMPANY_ID, result.getCompanyId());
        getSp().setString(SPConfig.LOG_USER_COMPANY_NAME, Base64.decodeString(result.getCompanyName()));
        getSp().setStringByUserId(SPConfig.LOG_USER_ID, result.getUserId(), result.getUserId());
        getSp().setString(SPConfig.LOG_ACCESS_SERVICE_NAME, result.getAccessSeverName());
        getSp().setString(SPConfig.LOG_SESSION_ID, result.getSessionId());
        getSp().setString(SPConfig.LOG_USER_LEVEL, result.getUserLevel());
        getSp().setString(SPConfig.LOG_COMPANYMANAGER, result.getIsCompanyManager());
        getSp().setString(SPConfig.ORG_ID, result.getCompanyId());
        StringBuffer sb = new StringBuffer();
        sb.append("http://").append(result.getAccessSeverIp()).append(":").append(result.getAccessSeverPort());
        getSp().setString(SPConfig.LOG_REQUEST_URL, sb.toString());
        // 保存string head from
        StringBuffer sb2 = new StringBuffer();
        // For example, user id "42" on server "s1" gives "U42@s1".
        sb2.append("U").append(result.userId).append("@").append(result.getAccessSeverName());
        getSp().setString(SPConfig.HEAD_FROM, sb2.toString());

        // Static flag; only "N" gives false, any other value including null gives true.
        SPConfig.IS_SAME_LASTTIME = "N".equals(result.isSameLastTime) ? false : true;
    }

    private void showSIActivity(SiApp entity, Long loginTime) {
        // A null login time is replaced with the current time.
        Long l = loginTime == null ? System.currentTimeMillis() : loginTime;
        Intent intent = new Intent(context, SiMainActivity.class);
        intent.putExtra("SIMAIN_APPNAME", entity.getAppName());
        intent.putExtra("SIMAIN_APPID", entity.getAppNo());
        intent.putExtra("UserId", entity.getUserId());
        intent.putExtra("SIMAIN_LOGTIN_TIME", l);
        intent.putExtra("_DUI", entity.getDuiJson());
        context.startActivity(intent);
    }

    @Override
    public void initLogicService() {

    }

    private void registerAPKInstallReceiver() {
        // Package broadcast data has the form "package:<name>", so the scheme-specific part is the
        // bare package name.
        pkgChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String actualAction = intent.getAction();
                if (actualAction.equals(Intent.ACTION_PACKAGE_ADDED)
                        || actualAction.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    // 数据形如 package:xxx，只取包名部分
                    String packageName = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;

                    if (app != null && !StringUtils.isEmpty(app.appType)) {
                        String[] idf = app.appType.split(":");
                        // Rebuilds the controller only when appType is an
                        // "apk:<package>:<installed>" value naming this package, e.g.
                        // "apk:com.example.app:false" matches a broadcast for com.example.app.
                        if (idf.length == 3 && idf[1].equals(packageName)) {
                            // 通知应用已安装/卸载
                            btnCtrl = new AppStateButtonController(
                                    AppListDetailActivity.this,
                                    app,
                                    actionButton,
                                    downloadView);
                            btnCtrl.applyStatusAction();
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry data with the "package" scheme; a filter without that scheme
        // would not match them.
        filter.addDataScheme("package");//注册一个名为package的schema

        registerReceiver(pkgChangedReceiver, filter);
    }

    private void unregisterAPKInstallReceiver() {
        // The null check and the reset make a second call harmless, since unregistering a receiver
        // twice throws IllegalArgumentException.
        if (pkgChangedReceiver != null) {
            unregisterReceiver(pkgChangedReceiver);
            pkgChangedReceiver = null;
        }
    }


    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so callbacks finishing during teardown already see it.
        mIsDestroy = true;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any item that is not a SiApp keeps the current app but still reloads and refetches it.
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof SiApp) {
            app = new PromoteSiAppModel((SiApp) item);
        }
        // Cleared so purchases are refused until the new app's order status arrives.
        orderStatusModel = null;
        initData();
        fetchAppOrderStatus();
    }

    @Override
    public void handleMessageOnUi(int action, Response response) {
        // On message 90007 the discovery category is marked dirty and the controller rereads its
        // order status in the background, reapplying the button only when that returns TRUE; 90017
        // is subscribed but not handled here.
        if (90007 == action) {
            getSp().setBoolean("DISCOVERY_CATEGORY_DIRTY", true);

            // 重新读取一次按钮状态
            AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public Object doInBackground(Object... params) {
                    return btnCtrl.readAppOrderStatus();

                }

                @Override
                public void onPostExecute(Object result) {
                    if (Boolean.TRUE.equals(result)) {
                        btnCtrl.applyStatusAction();
                    }
                }

                @Override
                public void onError(Exception result) {

                }
            });
        }
    }

    @Override
    public int[] getMessageTypes() {
        // Lists the message types delivered to handleMessageOnUi.
        int[] msgTypes = new int[2];
        msgTypes[0] = 90007;
        msgTypes[1] = 90017;

        return msgTypes;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back returns RESULT_OK without the app number that the action bar back button adds; the
        // method returns true for every key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(RESULT_OK);
            finish();
        }
        return true;
    }
}
