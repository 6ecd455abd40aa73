package cn.mellerex.wepi.mclient.controller.discovery;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.dao.greendao.BannerDao;
import cn.mellerex.wepi.mclient.dao.greendao.DaoSession;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.DiscoveryApp;
import cn.mellerex.wepi.mclient.dao.greendao.DiscoveryAppDao;
import cn.mellerex.wepi.mclient.dao.greendao.DiscoveryCategory;
import cn.mellerex.wepi.mclient.dao.greendao.DiscoveryCategoryDao;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.AppCategory;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 应用列表加载完成的Loader实现
 */
public class AppListLoader extends AsyncTaskLoader<AppCategory> {

    private final static String TAG = "AppListLoader";

    /**
     * Local data counts as fresh for this many milliseconds after the last successful sync: 3
     * minutes (180000 ms) in debug builds, 1 hour (3600000 ms) otherwise.
     */
    public static final int APP_INFO_CACHE_MS = Config.DEBUG ? (3 * 60 * 1000) : (60 * 60 * 1000);
    private static final String PARAMS_USERID = "userId";
    private static final String PARAMS_COMPANYID = "companyId";
    private static final String PARAMS_OS = "os";
    /**
     * Caps how many apps per category are read back from the local database; server results are
     * not trimmed.
     */
    private static final int APP_LIST_ITEM_SIZE = 10; // 应用列表显示最大item数量

    private AppCategory mAppCategory;
    /**
     * Stays 0 until the first onStartLoading call; onReset puts it back to 0, so a reset loader
     * skips its next start again when isAutoStart is false.
     */
    private int loadedCounter = 0; // 用于控制是否自动加载
    private String userId;
    private boolean isAutoStart; // 是否自动加载

    public AppListLoader(Context context) {
        super(context);

    }

    /**
     * Reads the user id once, so isExpired and the saved sync time stay tied to the user who was
     * logged in when the loader was built.
     */
    public AppListLoader(Context context, boolean isAutoStart) {
        this(context);
        this.userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        this.isAutoStart = isAutoStart;
    }

    @Override
    public AppCategory loadInBackground() {
        AppCategory ct = null;

        // A cached result is used only while it is fresh and not empty; an empty local result
        // falls through to the server even within the cache window.
        if (!isExpired()) {
            // 先从本地加载
            Log.d(TAG, "从本地数据库加载发现频道数据");
            ct = loadLocalCategoryData();
            if (!ct.isEmpty())
                return ct;
        }

        Log.d(TAG, "从服务器加载发现频道数据");
        Response dataResponse = null;
        try {
            // 构造请求内容并调用远程服务
            Request loadRequest = prepareAppCategoryRequest();
            // Sets the same service code prepareAppCategoryRequest already set; both must agree if
            // either is changed.
            loadRequest.setServiceCode(330011);
            dataResponse = ServiceFacade.App.callService(loadRequest);

            // 处理返回结果
            ct = (AppCategory) dataResponse.getResult();
            if (ct != null) {
                ct.resultCode = dataResponse.getResultCode();
                ct.resultMsg = dataResponse.getExtend().getProperty("msg");
            }
            // Only a result code of 0 is saved, which also stamps the sync time; any other code
            // leaves the cache expired, so the next load asks the server again.
            if (dataResponse.getResultCode() == Config.WEPI_HTTP_STATUS) { // 正确返回的情况下才保存到本地数据库
                // If the result is null while the code is 0, this throws, and the catch below
                // keeps the null because the response is already set.
                ct.makeCategoryData();
                persistAppCategory(ct);
            }
        } catch (Exception e) {
            Log.d(TAG, "同步发现数据出错", e);
            // Only a failure before any response arrives is turned into a -1 "unknown error"
            // result; a failure after that returns whatever ct held at that point.
            if (dataResponse == null) {
                dataResponse = new Response();
                dataResponse.setResultCode(-1);

                ct = new AppCategory();
                ct.resultCode = -1;
                ct.resultMsg = "未知错误";

                dataResponse.setResult(ct);
            }
        }

        return ct;
    }

    /**
     * Everything, including the sync timestamp, is written in one transaction, so a failed write
     * leaves no partial cache that isExpired would treat as fresh.
     */
    private void persistAppCategory(AppCategory result) {
        DaoSession session = DatabaseManager.getInstance().getDaoSession();
        final DaoSession tmpSession = session;
        final AppCategory tmpResult = result;
        session.runInTx(new Runnable() {
            @Override
            public void run() {
                DiscoveryAppDao appDao = tmpSession.getDiscoveryAppDao();
                DiscoveryCategoryDao categDao = tmpSession.getDiscoveryCategoryDao();
                BannerDao bannerDao = tmpSession.getBannerDao();

                // 更新所有发现应用信息
                appDao.insertOrReplaceInTx(tmpResult.getAllAppData());

                // 更新应用分组信息，需要查询已存在数据，防止插入新数据时出现数据重复
                mergeCategoryData(tmpResult, categDao);

                // 更新发现轮播图banner的通知信息
                bannerDao.deleteAllDiscoveryBanner();
                // Banners and hot topics are replaced wholesale, so stale entries missing from the
                // new response are removed.
                bannerDao.saveDiscoveryBanners(tmpResult.getDiscoveryBanner());

                // 更新热点话题信息
                bannerDao.deleteAllDiscoveryTopic("hotTopic");
                bannerDao.saveDiscoveryTopic(tmpResult.getHotTopic(), "hotTopic");

                // 更新同步时间信息
                getSp().setLongByUserId(userId, "CATEGORY_UPDATE_TIME",
                        System.currentTimeMillis());
            }
        });
    }

    /**
     * 先删除要插入的应用分组数据，再插入新的数据
     */
    private void mergeCategoryData(AppCategory result, DiscoveryCategoryDao categDao) {
        // Deletes every stored row of a category before inserting, so a category the server sends
        // is fully replaced; a category it no longer sends is kept.
        List<DiscoveryCategory> items = result.getAllCategoryData();

        for (DiscoveryCategory cate : items) {
            List<DiscoveryCategory> abandonEntities = categDao.queryBuilder()
                    .where(DiscoveryCategoryDao.Properties.Category.eq(cate.getCategory()))
                    .list();
            categDao.deleteInTx(abandonEntities);
        }

        categDao.insertInTx(items);
    }

    private AppCategory loadLocalCategoryData() {
        DaoSession session = DatabaseManager.getInstance().getDaoSession();
        DiscoveryCategoryDao categoryDao = session.getDiscoveryCategoryDao();
        DiscoveryAppDao appDao = session.getDiscoveryAppDao();
        BannerDao bannerDao = session.getBannerDao();

        // Maps each category name to its set of app numbers; only the keys are used below, and the
        // set drops duplicate app numbers.
        Map<String, Set<String>> sortedCategoryMapping = new HashMap<String, Set<String>>();

        List<DiscoveryCategory> allCategory = categoryDao.queryBuilder().list();
        Set<String> category;
        for (DiscoveryCategory c : allCategory) {
            category = sortedCategoryMapping.get(c.getCategory());
            if (category == null) {
                category = new HashSet<String>();
                sortedCategoryMapping.put(c.getCategory(), category);
            }
            category.add(c.getAppNo());
        }

        AppCategory ac = new AppCategory();
        List<DiscoveryApp> apps;
        for (String categoryName : sortedCategoryMapping.keySet()) {
            apps = appDao.findAllAppByCategory(categoryName, 0, APP_LIST_ITEM_SIZE);
            ac.putCategoryApps(categoryName, apps);
        }
        ac.setHotTopic(bannerDao.findAllDiscoveryTopic("hotTopic"));
        ac.setDiscoveryBanner(bannerDao.findAllDiscoveryBanner());

        // An empty local result gets -1, which makes loadInBackground go to the server.
        ac.resultCode = ac.isEmpty() ? -1 : 0;
        return ac;
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(AppCategory data) {
        // After a reset the result is released here, yet it is still stored as current data below.
        if (isReset()) {
            // An async query came in while the loader is stopped. We
            // don't need the result.
            if (data != null) {
                onReleaseResources(data);
            }
        }
        AppCategory oldData = mAppCategory;
        mAppCategory = data;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(data);
        }

        // At this point we can release the resources associated with
        // 'oldData' if needed; now that the new result is delivered we
        // know that it is no longer in use.
        if (oldData != null) {
            onReleaseResources(oldData);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {

        // 首次启动且不要求自动加载时，不进行加载
        if (loadedCounter == 0 && !isAutoStart) {
            // The first start without auto-start is turned into stop plus reset, so nothing loads
            // until a later start.
            stopLoading();
            reset();
            loadedCounter++;
            return;
        }

        if (mAppCategory != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mAppCategory);
        }

        // has cached data
        boolean hasCache = (mAppCategory != null);

        // Reloads even when a result exists, if the sync time is past APP_INFO_CACHE_MS; the
        // cached result is delivered first, then replaced.
        if (takeContentChanged() || !hasCache || isExpired()) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    public boolean isExpired() {
        long lastUpdateTime = getSp().getLongByUserId(userId, "CATEGORY_UPDATE_TIME",
                0);
        // A user with no stored time reads 0, so the data always counts as expired on first use.
        return System.currentTimeMillis() - lastUpdateTime > APP_INFO_CACHE_MS;
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(AppCategory data) {
        super.onCanceled(data);

        // At this point we can release the resources associated with 'data'
        // if needed.
        onReleaseResources(data);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // 初始化控制Loader是否自动加载的计数器
        loadedCounter = 0;

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'data'
        // if needed.
        if (mAppCategory != null) {
            onReleaseResources(mAppCategory);
            mAppCategory = null;
        }
    }

    /**
     * Helper function to take care of releasing resources associated with an
     * actively loaded data set.
     */
    protected void onReleaseResources(AppCategory data) {
        // For a simple List<> there is nothing to do. For something
        // like a Cursor, we would close it here.
    }

    private Request prepareAppCategoryRequest() {
        Request request = new Request();
        request.setServiceCode(330011);

        // Read fresh on every request, unlike the userId field, which is fixed when the loader is
        // built.
        String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        String cmpId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");

        request.setExtend(PARAMS_USERID, userId);
        request.setExtend(PARAMS_COMPANYID, cmpId);
        request.setExtend(PARAMS_OS, "android");

        return request;
    }

    private BaseSharedPreferences getSp() {
        return BaseSharedPreferences.getInstance(WepiApp.getApplication());
    }

}
