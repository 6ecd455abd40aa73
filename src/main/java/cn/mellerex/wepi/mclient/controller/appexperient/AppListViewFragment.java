/*
 * Shows a list of promoted apps and picks one of two loading paths in fetchAppList. When no
 * category type was passed, the list is read from the local database by category name. Otherwise a
 * server request fills a database cache, which is reused until it is an hour old or a reload is
 * forced. Each load runs through asyncMessage: the pre-step shows the loading image, the
 * background step records which app packages are installed, and the post-step hands the list to
 * the adapter, whose observer hides the image again. Package add/remove broadcasts and subscribed
 * app messages force a reload; both subscriptions made in onCreate are released in onDestroy.
 */
package cn.mellerex.wepi.mclient.controller.appexperient;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.MsgTypes;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.controller.common.view.ListViewForScrollView;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.dao.greendao.DaoSession;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.DiscoveryApp;
import cn.mellerex.wepi.mclient.dao.greendao.DiscoveryAppDao;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.AppListModel;
import cn.mellerex.wepi.mclient.model.vo.PromoteSiAppModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.utils.ArrayUtils;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.CollectionUtils;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.XBitmapUtilsHolder;
import cn.mellerex.wepi.mclient.utils.logger.Log;
import cn.mellerex.wepi.si.parser.Parser;
import cn.mellerex.wepi.si.parser.info.AppInfo;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own item-click listener and is attached to MessageObservable, which calls
 * getMessageTypes and handleMessageOnUi.
 */
public class AppListViewFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "AppListViewFragment";
    private static final int DEFAULT_PROMOTE_TYPE = 0;
    private static final int DEFAULT_LIST_SIZE = 20;
    private static int LOGIN_SUCESS = 0;
    protected DiscoveryAppDao dao;
    /**
     * Maps an app number to a string of the form "apk:<package>:<true|false>". It is filled in the
     * background step of each load and shared with the adapter by reference.
     */
    protected HashMap<String, String> installedApks = new HashMap<String, String>();
    private String mCategoryTitle;
    private String mCategoryName;
    /**
     * Stays -1 only when onCreate finds neither arguments nor saved state; -1 selects the
     * database-by-category path.
     */
    private int mCategoryType = -1;
    private ImageView loadingAnimImage;
    private ListView mListView;
    private ScrollView scrollview;
    private boolean isLoadOnCreate = false;
    private AppListAdapter mAdapter;
    private BitmapUtils bmpUtils;
    private BitmapDisplayConfig bmpConfig;
    /**
     * Volatile because the UI thread sets it while the background step reads it to decide whether
     * to clear the cached hand-picked rows.
     */
    private volatile boolean forceUpdate;
    private Handler reloadHandler;
    private PkgChangedReceiver pkgChangedReceiver;
    private PackageManager pm;
    private String userId;
    private String companyId;
    private String previousUserId;
    /**
     * Sent as the filter in each server request; the reload methods set it to 0 or 1.
     */
    private volatile int categoryFilterType = -1;
    public static final int RC_APP_DETAILS = 100;
    public static final String FLAG_CURRENT_SELECTED_ID = "CURRENT_SELECTED_ID";
    public static final int RS_APP_DETAILS = 200;
    public static final int CATEGORY_ENTERPRISE = 0;
    public static final int CATEGORY_PERSONAL = 1;
    /**
     * One hour in milliseconds (60 × 60 × 1000).
     */
    public static final int UPDATE_PROMOTE_DATA_INTERVAL = 3600000;
    private int currentSelectedId = R.id.discovery_category_enterprise;

    public AppListViewFragment() {
    }

    /**
     * Needs onCreate (reloadHandler) and onCreateView (mAdapter, loadingAnimImage) to have run
     * first. Posting a message defers the load to a later turn of the main loop.
     */
    public void reloadCategory(int checkedId) {
        // 点击后更新数据
        this.currentSelectedId = checkedId;
        // Emptying the adapter calls the observer's onChanged, which hides the loading image, so
        // the image is shown again below.
        this.mAdapter.changeDataSource(Collections.<PromoteSiAppModel>emptyList());
        this.mAdapter.notifyDataSetInvalidated();
        this.mAdapter.notifyDataSetChanged();

        this.loadingAnimImage.setVisibility(View.VISIBLE);
        if (checkedId == R.id.discovery_category_enterprise) {
            reloadHandler.obtainMessage(CATEGORY_ENTERPRISE).sendToTarget();
        } else {
            reloadHandler.obtainMessage(CATEGORY_PERSONAL).sendToTarget();
        }
    }

    private void reloadEnterpriseCategory() {
        categoryFilterType = CATEGORY_ENTERPRISE;

        // 更新企业精选数据
        fetchAppList();
    }

    private void reloadPersonalCategory() {
        categoryFilterType = CATEGORY_PERSONAL;

        // 更新个人精选数据
        fetchAppList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle parsedArgs = getArguments();
        // Arguments win over saved state; saved state is read only when no arguments were given.
        parsedArgs = parsedArgs == null ? savedInstanceState : parsedArgs;
        if (parsedArgs != null) {
            this.currentSelectedId = parsedArgs.getInt(FLAG_CURRENT_SELECTED_ID, R.id.discovery_category_enterprise);
            // getInt without a default returns 0 when the key is missing, so any non-null bundle
            // moves the fragment off the -1 path.
            this.mCategoryType = parsedArgs.getInt("CATEGORY_TYPE");
            this.categoryFilterType = this.mCategoryType;
            this.mCategoryTitle = parsedArgs.getString("CATEGORY_TITLE");
            this.mCategoryName = parsedArgs.getString("CATEGORY_NAME");
        }

        // The user, company and previous user ids are read once here; a change of user is detected
        // later by comparing userId with previousUserId.
        dao = DatabaseManager.getInstance().getDaoSession().getDiscoveryAppDao();
        userId = BaseSharedPreferences.getInstance(WepiApp.getInstance()).getString(
                SPConfig.LOG_USER_ID, "");
        companyId = BaseSharedPreferences.getInstance(WepiApp.getInstance()).getString(
                SPConfig.LOG_USER_COMPANY_ID, "");
        previousUserId = BaseSharedPreferences.getInstance(WepiApp.getInstance()).getString(
                "LOG_PREVIOUS_USER", "");
        // Needs an attached activity, which onCreate has because onAttach runs before it.
        pm = this.getActivity().getPackageManager();

        // Subscriptions start here and end in onDestroy, so a reload can arrive before the view
        // exists.
        registerPkgReceiver();
        MessageObservable.getInstance().attach(this);

        // The handler binds to the thread running onCreate, so category reloads run on the main
        // thread.
        reloadHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CATEGORY_ENTERPRISE:
                        reloadEnterpriseCategory();
                        break;
                    case CATEGORY_PERSONAL:
                        reloadPersonalCategory();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initBitmapUtils() {
        bmpUtils = XBitmapUtilsHolder.getInstance();
        bmpConfig = XBitmapUtilsHolder.getDiscoveryAppConfig(this.getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Runs before onCreateView, where initDataAdapter copies these bitmap helpers into the
        // adapter.
        initBitmapUtils();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FrameLayout containerLayout = initContentView();
        initDataAdapter();
        // When a different user is logged in than before, the first hand-picked load deletes the
        // cached rows and asks the server, whatever the cache age.
        forceUpdate = !userId.equals(previousUserId);

        Log.d(TAG, "onCreateView");
        return containerLayout;
    }

    /**
     * Builds a frame that holds the loading image (full width, vertical margins) under a full-size
     * list. The list is unfocusable, has no selector colour, dividers or scroll bar, and has a
     * text view as its empty view.
     */
    private FrameLayout initContentView() {
        Resources res = getActivity().getResources();
        FrameLayout.LayoutParams lpWrap = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        lpWrap.topMargin = getActivity().getResources().getDimensionPixelOffset(R.dimen.dip_spacing_15);
        lpWrap.bottomMargin = getActivity().getResources().getDimensionPixelOffset(R.dimen.dip_spacing_15);

        FrameLayout containerLayout = new FrameLayout(getActivity());

        loadingAnimImage = new ImageView(getActivity());
        loadingAnimImage.setImageResource(R.drawable.loading);
        loadingAnimImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        containerLayout.addView(loadingAnimImage, lpWrap);

        ViewGroup.LayoutParams lpFill = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mListView = new ListViewForScrollView(getActivity());
        mListView.setFocusable(false);
        mListView.setSelector(cn.mellerex.wepi.mclient.R.color.transparent);
        mListView.setDividerHeight(0);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setFadingEdgeLength(0);
        mListView.setScrollbarFadingEnabled(false);

        // initialize empty app
        ViewGroup.LayoutParams empLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        TextView empAppHits = new TextView(getActivity());
        empAppHits.setLayoutParams(empLp);
        empAppHits.setText(R.string.discovery_applist_empty);
        empAppHits.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                res.getDimension(R.dimen.sp_size_1));
        mListView.setEmptyView(empAppHits);

        mListView.setOnItemClickListener(this);
        containerLayout.addView(mListView, lpFill);
        return containerLayout;
    }

    private void initDataAdapter() {
        mAdapter = new AppListAdapter(getActivity(), installedApks);
        mAdapter.bmpUtils = bmpUtils;
        mAdapter.bmpConfig = bmpConfig;

        // notifyDataSetChanged calls onChanged at once, so every data delivery hides the loading
        // image; notifyDataSetInvalidated goes to onInvalidated and leaves the image alone.
        mAdapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                super.onChanged();

                loadingAnimImage.setVisibility(View.GONE);
            }
        });
        // Set after the observer is registered, so even the first data change hides the loading
        // image.
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loads as soon as the view exists. The flag set next tells the first onResume that a load
        // already ran.
        fetchAppList();
        isLoadOnCreate = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        Log.d(TAG, "onInflate");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 记录当前选择
        outState.putInt(FLAG_CURRENT_SELECTED_ID, this.currentSelectedId);
        outState.putInt("CATEGORY_TYPE", this.mCategoryType);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Looked up in the host activity once per fragment instance.
        if (scrollview == null) {
            scrollview = (ScrollView) getActivity().findViewById(R.id.discovery_main_scrollview);
        }
        Log.d(TAG, "onAttach");

        // If reading the preference throws, the value stays null; null does not equal "Y", so the
        // expiry check below decides.
        String isExpAccount = null;
        try {
            isExpAccount = getSp().getString(SPConfig.IS_EXPERIENCE_ACCOUNT, "");
        } catch (Exception e) {
            // do nothing
        }

        // Experience accounts reload on every resume. Other accounts reload only when
        // onViewCreated did not just load and the hand-picked cache is over an hour old; check
        // never reports expiry on the -1 path.
        if ("Y".equalsIgnoreCase(isExpAccount)) {
            fetchAppList();
        } else {

            ExpiredUpdateCheckAction checkActionResult = new ExpiredUpdateCheckAction().check();
            if (!isLoadOnCreate && checkActionResult.isNeedUpdated()) {
                fetchAppList();
            }
        }

        // Cleared so that only the first resume after onViewCreated is skipped.
        isLoadOnCreate = false;
        Log.d(TAG, "onResume");
    }

    private void attachSwitcher() {
    }

    /**
     * Both the package receiver and handleMessageOnUi call this. Setting the flag first makes the
     * hand-picked path delete its cache and request fresh data.
     */
    private synchronized void forceFetchAppList() {
        // 标识是否强制清除后重取数据
        forceUpdate = true;
        fetchAppList();
    }

    public void fetchAppList() {
        if (isFromDiscoveryRank()) {
            // 从发现排行进入的，加载指定分类下的数据
            loadSpecCategory();
        } else {
            // 从手动点击Tab进入的，加载手动精选数据
            loadHandPickCategory();
        }
    }

    /**
     * The prepared request is passed to asyncMessage, but the background step here reads only the
     * local database.
     */
    private void loadSpecCategory() {
        Request request = preparePromoteRequest();
        asyncMessage(request, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
                loadingAnimImage.setVisibility(View.VISIBLE);
                clearDUILoadFlag();
            }

            @Override
            public Object doInBackground(Object... params) {

                // Runs first so installedApks is up to date before the adapter draws install state
                // for the new list.
                findAllInstalledApks();
                List<PromoteSiAppModel> promoteItems = queryListDataItems();
                return promoteItems;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                List<PromoteSiAppModel> promoteItems = (List<PromoteSiAppModel>) result;
                mAdapter.changeDataSource(promoteItems);
                mAdapter.notifyDataSetChanged();

                // Cleared after a successful load and also in onError, so a forced reload applies
                // to one load only.
                forceUpdate = false;
            }

            @Override
            public void onError(Exception result) {
                Log.w(TAG, "获取推荐应用数据出错...", result);
                forceUpdate = false;
                isLoadOnCreate = false;
                loadingAnimImage.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 查询列表数据
     */
    private List<PromoteSiAppModel> queryListDataItems() {
        // Static switches, so SQL and value logging follow Config.DEBUG for every query builder,
        // not just this one.
        QueryBuilder.LOG_SQL = Config.DEBUG;
        QueryBuilder.LOG_VALUES = Config.DEBUG;

        DaoSession daoSession = DatabaseManager.getInstance().getDaoSession();
        DiscoveryAppDao appDao = daoSession.getDiscoveryAppDao();
        List<DiscoveryApp> apps = appDao.findAllAppByCategory(mCategoryName, -1, -1);
        return CollectionUtils.transform(apps, new CollectionUtils.Transform<DiscoveryApp, PromoteSiAppModel>() {

            @Override
            public PromoteSiAppModel doTransform(DiscoveryApp src) {
                return new PromoteSiAppModel(src);
            }
        });
    }

    private void loadHandPickCategory() {
        // The expiry check runs on the UI thread before the task starts. Its timestamp is kept so
        // the stored update time matches the moment of the check.
        ExpiredUpdateCheckAction checkActionResult = new ExpiredUpdateCheckAction().check();

        // 数据过期或处于强制更新状态（即切换用户）时才请求服务器数据
        final boolean needUpdated = checkActionResult.isNeedUpdated() || forceUpdate;

        // Captured in a final local because the background callback stores it after a successful
        // server fetch.
        final long now = checkActionResult.getNow();

        Request request = preparePromoteRequest();

        asyncMessage(request, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
                loadingAnimImage.setVisibility(View.VISIBLE);
                clearDUILoadFlag();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                // The catalog filter depends on mCategoryType: values 2 and 3 when it equals the
                // enterprise radio id, otherwise 0 and 1.
                List<PromoteSiAppModel> promoteApps = new ArrayList<PromoteSiAppModel>();
                Integer[] filterTypes;
                if (mCategoryType == R.id.discovery_category_enterprise) {
                    filterTypes = new Integer[]{2, 3};
                } else {
                    filterTypes = new Integer[]{0, 1};
                }

                // A Response means fresh server data that still needs filtering and sorting. A
                // plain collection came from loadLocalPromoteApps, already filtered and ordered by
                // the query.
                if (result instanceof Response) {
                    Response response = (Response) result;
                    for (PromoteSiAppModel model : (List<PromoteSiAppModel>) response.getResultList()) {
                        // 分类过滤，只留下符合条件的应用进行显示
                        if (ArrayUtils.contains(filterTypes, model.catalog))
                            promoteApps.add(model);
                    }

                    // 按下载量降序排序
                    Collections.sort(promoteApps, new Comparator<PromoteSiAppModel>() {
                        @Override
                        public int compare(PromoteSiAppModel lhs,
                                           PromoteSiAppModel rhs) {
                            // Orders by download count from high to low; for lhs 10 and rhs 50 it
                            // returns 40, so rhs comes first.
                            return rhs.getDownloadCount() - lhs.getDownloadCount();
                        }
                    });

                } else if (result instanceof Collection) {
                    // Local rows are used as they are, with no catalog filter here.
                    promoteApps.addAll((Collection<? extends PromoteSiAppModel>) result);
                }

                // Replaces the adapter's data even when the list is empty, which hides the loading
                // image through the observer.
                mAdapter.changeDataSource(promoteApps);
                mAdapter.notifyDataSetChanged();

                forceUpdate = false;
            }

            @Override
            public void onError(Exception result) {
                // Message text: "error while fetching recommended app data".
                Log.w(TAG, "获取推荐应用数据出错...", result);
                forceUpdate = false;
                isLoadOnCreate = false;
                loadingAnimImage.setVisibility(View.GONE);

                // Resetting the stored update time to 0 makes the next check see now − 0 > one
                // hour, so the following load asks the server again.
                getSp().setLongByUserId(userId,
                        "DISCOVERY_APP_INFO_UPDATE_TIME", 0L);
            }

            @SuppressWarnings("unchecked")
            @Override
            public Object doInBackground(Object... params) {
                // The forced path deletes all cached hand-picked rows before refilling, so apps
                // the server no longer returns are removed.
                if (forceUpdate)
                    dao.deleteAllHandpick();

                findAllInstalledApks();

                List<PromoteSiAppModel> promoteApps = new ArrayList<PromoteSiAppModel>();
                Object responseData = null;
                if (needUpdated) {
                    // Runs synchronously on the background thread with the request built in
                    // preparePromoteRequest and passed as the first task parameter.
                    Response response = requestMessage((Request) params[0]);

                    List<PromoteSiAppModel> appList = (List<PromoteSiAppModel>) response.getResultList();
                    // A null result list is treated as empty; the cache is still written and the
                    // update time still advances.
                    if (appList != null)
                        promoteApps.addAll(appList);

                    // 刷新应用相关数据
                    refreshAppData(promoteApps);

                    // 记录更新时间
                    getSp().setLongByUserId(userId,
                            "DISCOVERY_APP_INFO_UPDATE_TIME", now);

                    // 将数据放回响应中
                    response.putList(promoteApps);

                    // After the server list is stored in the database (insert or replace in one
                    // transaction) and the update time is recorded, the response carrying the
                    // unfiltered list goes to onPostExecute for filtering and sorting.
                    responseData = response;
                } else {
                    // Within the hour, and with no forced reload, the list comes from the database
                    // instead of the server.
                    promoteApps = loadLocalPromoteApps();
                    responseData = promoteApps;
                }

                return responseData;
            }
        });
    }

    /**
     * Sets the HAS_LOAD_DUI preference to "N" at the start of every load on either path.
     */
    private void clearDUILoadFlag() {
        BaseSharedPreferences.getInstance(getActivity()).setString("HAS_LOAD_DUI", "N");
    }

    /**
     * 从发现排行进入的，加载指定分类下的数据
     *
     * @return true 是从发现排行进入
     */
    private boolean isFromDiscoveryRank() {
        // True only while mCategoryType keeps its initial -1 (see onCreate).
        return mCategoryType == -1;
    }

    private void refreshAppData(List<PromoteSiAppModel> siAppList) {
        // Rows whose key matches an existing row overwrite it; all the writes go in one
        // transaction.
        dao.insertOrReplaceInTx(getDetachEntities(siAppList));
    }

    /**
     * A null list yields an empty list, so insertOrReplaceInTx always gets a non-null collection.
     */
    private List<DiscoveryApp> getDetachEntities(List<PromoteSiAppModel> siAppList) {
        List<DiscoveryApp> entities = new ArrayList<DiscoveryApp>();

        if (siAppList != null) {
            for (PromoteSiAppModel model : siAppList)
                entities.add(model.convertToEntity());
        }

        return entities;
    }

    private List<PromoteSiAppModel> loadLocalPromoteApps() {
        List<PromoteSiAppModel> pmApps = new ArrayList<PromoteSiAppModel>();
        List<Integer> selectedTypes;
        // Chooses catalogs 2 and 3 when categoryFilterType equals the enterprise radio id,
        // otherwise 0 and 1.
        if (categoryFilterType == R.id.discovery_category_enterprise) {
            selectedTypes = Arrays.asList(new Integer[]{2, 3});
        } else {
            selectedTypes = Arrays.asList(new Integer[]{0, 1});
        }

        // Filtering and the download-count descending order are done in SQL, matching the order
        // the server path sorts to in memory.
        List<DiscoveryApp> dcvApps = dao.queryBuilder().where(DiscoveryAppDao.Properties.Catalog.in(selectedTypes))
                .orderDesc(DiscoveryAppDao.Properties.DownloadCount).list();
        if (dcvApps != null) {
            for (DiscoveryApp dcvApp : dcvApps)
                pmApps.add(new PromoteSiAppModel(dcvApp));
        }

        return pmApps;
    }

    private Request preparePromoteRequest() {
        Request request = new Request();
        // Service code 330007 selects the promoted-app list.
        request.setServiceCode(330007);

        // The user id is read again from preferences at request time, while the company id is the
        // one cached in onCreate. categoryFilterType is read when the request is built, not when
        // it is sent.
        AppListModel requestModel = new AppListModel(getSp().getString(SPConfig.LOG_USER_ID, ""),
                categoryFilterType);
        requestModel.setCompanyId(companyId);

        request.putParam(requestModel);

        return request;
    }

    @Override
    public void handleMessage(int action, Response response) {
        super.handleMessage(action, response);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the item from the list's own adapter at the clicked position; the cast to
        // Parcelable below needs the model to be Parcelable.
        PromoteSiAppModel app = (PromoteSiAppModel) parent.getAdapter().getItem(position);
        Intent intent = new Intent();
        intent.setClass(getActivity(), AppListDetailActivity.class);
        intent.putExtra("app", (Parcelable) app);
        // The result comes back under request code RC_APP_DETAILS.
        this.startActivityForResult(intent, RC_APP_DETAILS);
    }

    private void findAllInstalledApks() {
        // Installed apps are stored under a key built as "<userId>_<companyId>".
        String userCompanyId = userId + "_" + companyId;
        List<SiApp> mData = new DatabaseOperationsSI().selectAllApp(userCompanyId, companyId, null);

        for (int i = 0; i < mData.size(); i++) {
            SiApp app = mData.get(i);
            int type = app.getAppType();
            // Only entries of the apk app type carry an Android package to check; all other types
            // are skipped.
            if (type != AppListConfig.apk.getAppType())
                continue;

            // Entries whose stored JSON does not parse are skipped, not reported.
            AppInfo appInfo = Parser.parserApp(app.getDuiJson());
            if (appInfo == null) {
                continue;
            }
            // The package name is the "packageName" parameter of the app's location string.
            String packageName = StringUtils.getParamaterFromProtocol(appInfo.getLocation()).get("packageName");
            String apkIdf = calcApkIdentification(packageName);
            Log.d(TAG, app.getAppNo() + "->" + apkIdf);
            // Entries are added or overwritten per app number and never removed, so the map keeps
            // apps from earlier loads.
            installedApks.put(app.getAppNo(), apkIdf);
        }
    }

    private String calcApkIdentification(String packageName) {
        boolean isInstalled = checkPkgInstallStatus(packageName);
        // A package "pkg.name" that is not installed gives "apk:pkg.name:false".
        StringBuilder idSb = new StringBuilder("apk:");
        idSb.append(packageName).append(":").append(isInstalled);

        return idSb.toString();
    }

    private boolean checkPkgInstallStatus(String packageName) {
        boolean isInstalled = false;
        try {
            // The GET_GIDS flag does not matter here: only the absence of the package counts,
            // reported by NameNotFoundException.
            pm.getPackageInfo(packageName, PackageManager.GET_GIDS);
            // Reached only when the lookup returns without throwing.
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            // 找不到指定应用时视为未安装
        }

        return isInstalled;
    }

    @Override
    public void handleMessageOnUi(int action, Response response) {
        super.handleMessageOnUi(action, response);

        // Any subscribed message triggers a forced reload on the UI thread, whatever the action or
        // response.
        forceFetchAppList();
    }

    @Override
    public int[] getMessageTypes() {
        // Messages SI_UPDATE_MSG and PURVIEW_MSG trigger handleMessageOnUi, which forces a full
        // reload.
        return new int[]{MsgTypes.SI_UPDATE_MSG, MsgTypes.PURVIEW_MSG};
    }

    private void registerPkgReceiver() {
        pkgChangedReceiver = new PkgChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry "package:" data URIs; without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        getActivity().registerReceiver(pkgChangedReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MessageObservable.getInstance().detach(this);
        // The null check covers a fragment destroyed before registerPkgReceiver ran; getActivity
        // must still be non-null here.
        if (pkgChangedReceiver != null) {
            getActivity().unregisterReceiver(pkgChangedReceiver);
        }
    }

    /**
     * 保存更新检查结果
     *
     */
    private class ExpiredUpdateCheckAction {
        /**
         * check() must run before the getters; until then now is 0 and needUpdated is false.
         */
        private long now;
        private boolean needUpdated;

        public long getNow() {
            return now;
        }

        public boolean isNeedUpdated() {
            return needUpdated;
        }

        /**
         * The last update time is stored per user and defaults to 0, so a user with no record
         * always counts as expired on the hand-picked path.
         */
        public ExpiredUpdateCheckAction check() {
            long lastUpdateTime = getSp().getLongByUserId(userId,
                    "DISCOVERY_APP_INFO_UPDATE_TIME", 0L);
            now = new Date().getTime();
            // With a last update at 1,000,000 ms and now at 4,700,000 ms, the gap 3,700,000
            // exceeds 3,600,000, so needUpdated is true. On the -1 path it is always false.
            needUpdated = !isFromDiscoveryRank() && now - lastUpdateTime > UPDATE_PROMOTE_DATA_INTERVAL;
            return this;
        }
    }

    /**
     * Not static, so it reaches the enclosing fragment's forceFetchAppList.
     */
    public class PkgChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String actualAction = intent.getAction();
            // The filter already limits actions to these two, so this check only repeats it.
            if (actualAction.equals(Intent.ACTION_PACKAGE_ADDED) || actualAction.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // getDataString returns the whole URI including the "package:" prefix; it is only
                // logged.
                String packageName = intent.getDataString();
                Log.d(TAG, actualAction + "->" + packageName);

                // Any package added or removed forces a full reload, whether or not it belongs to
                // a listed app.
                forceFetchAppList();
            }
        }
    }

}
