/*
 * Shows app entries in a three-column draggable grid, reloading them from the local database on
 * each resume, sorting them with the comparator below and marking apk entries as installed or not.
 * A long press starts edit mode. Leaving edit mode, either by the back key or by the action bar
 * back button, writes each entry's current list index to the database as its position. Tapping an
 * entry that is not an announcement, calendar or freewifi sets its visible flag to 1, stores it
 * and reloads the grid. On destroy, the stored positions and visible flags are posted to the
 * server from a background task.
 */
package cn.mellerex.wepi.mclient.controller.home;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.home.adapter.DynamicGridAdapter;
import cn.mellerex.wepi.mclient.controller.home.view.DynamicGridView;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.model.AppConfigInfo;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.si.parser.Parser;
import cn.mellerex.wepi.si.parser.info.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DynamicGridActivity extends BaseActivity {
    DynamicGridView mListView;
    DynamicGridAdapter mAdapter;
    AppPhotoLoader mLoader;
    /**
     * Read once in onCreate; item clicks, loadApps and postInof join it with the company id as
     * "userId_companyId" to key database rows.
     */
    String userId;
    /**
     * Orders by position, then by modified time. When the positions differ and one side is the
     * "more" entry, "more" sorts after the other; if both are "more", the lower position comes first.
     */
    private static Comparator<SiApp> comparator = new Comparator<SiApp>() {
        @Override
        public int compare(SiApp lhs, SiApp rhs) {
            int result;
            long position1 = lhs.getPosition();
            long position2 = rhs.getPosition();
            if (position1 < position2) {
                long type1 = lhs.getAppType();
                long type2 = rhs.getAppType();
                if (type1 == AppListConfig.more.getAppType()
                        || type2 == AppListConfig.more.getAppType()) {
                    if (type1 == AppListConfig.more.getAppType()
                            && type2 != AppListConfig.more.getAppType()) {
                        result = 1;
                    } else {
                        // Reached when only rhs is "more" or both are; either way the
                        // lower-positioned lhs stays first.
                        result = -1;
                    }
                } else {
                    // A lower lhs position sorts first whatever the modified times.
                    result = -1;
                }
            } else if (position1 == position2) {
                long d1 = lhs.getModified();
                long d2 = rhs.getModified();
                // Example: both at position 3, lhs modified 100 and rhs modified 200, gives -1, so
                // the older entry comes first.
                result = (d1 < d2) ? -1 : (d1 == d2) ? 0 : 1;
            } else {
                // A higher lhs position sorts after, unless only rhs is the "more" entry.
                if (rhs.getAppType() == AppListConfig.more.getAppType()
                        && lhs.getAppType() != AppListConfig.more.getAppType()) {
                    result = -1;
                } else {
                    result = 1;
                }
            }

            return result;
        }
    };

    @Override
    public void initView() {
        // Same save-and-stop steps as onBackPressed in edit mode, but this handler then always
        // finishes the screen.
        setActionBarBackListener(new OnActionBarBackListener() {
            @Override
            public void onBack(MenuItem view) {
                if (mListView.isEditMode()) {
                    List<SiApp> mData = (List<SiApp>) mAdapter.getDataSource();
                    // The grid order becomes the stored order: the entry in the third cell gets
                    // position 2. Preferences are re-read on each pass, and each entry is written
                    // to the database separately.
                    for (int i = 0; i < mData.size(); i++) {
                        BaseSharedPreferences sp = BaseSharedPreferences
                                .getInstance(WepiApp.getApplication());
                        String userId = sp.getString(SPConfig.LOG_USER_ID, "");
                        String cmpId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
                        String userCompanyId = userId + "_" + cmpId;
                        SiApp entry = mData.get(i);
                        entry.setPosition(i);
                        DatabaseOperationsSI.setPositionByAndAppNo(userCompanyId, entry.getAppNo(),
                                entry.getPosition());
                        System.err
                                .println("position=" + entry.getPosition() + " " + entry.getAppNo());
                    }
                    mListView.stopEditMode();
                }
                finish();
            }
        });
        // Shared with the adapter below for icon loading and cleared in onDestroy.
        mLoader = new AppPhotoLoader(this, R.drawable.icon_home_default);
        mListView = new DynamicGridView(this);
        setContentView(mListView);
        mListView.setNumColumns(3);
        mListView.setCacheColorHint(0);
        mAdapter = new DynamicGridAdapter(this, mLoader);
        mListView.setAdapter(mAdapter);
        // The adapter also receives recycler callbacks when grid cells are scrapped.
        mListView.setRecyclerListener(mAdapter);
        // Drag callbacks only log; the reordered list is read from the adapter when edit mode
        // ends.
        mListView.setOnDragListener(new DynamicGridView.OnDragListener() {
            public void onDragStarted(int position) {
                System.err.println("drag started at position " + position);
            }

            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                System.err.println(String.format("drag item position changed from %d to %d",
                        oldPosition, newPosition));
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press.
                mListView.startEditMode(position);
                return true;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SiApp app = (SiApp) parent.getAdapter().getItem(position);
                // Locks on the tapped entry while its visible flag is changed and written.
                synchronized (app) {
                    // These three types are left unchanged on tap.
                    if (app.getAppType() != AppListConfig.announcement.getAppType()
                            && app.getAppType() != AppListConfig.calendar.getAppType()
                            && app.getAppType() != AppListConfig.freewifi.getAppType()) {
                        app.setVisable(1);
                        String cmpId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
                        String userCompanyId = userId + "_" + cmpId;
                        DatabaseOperationsSI.setVisableByAndAppNo(userCompanyId, app.getAppNo(),
                                app.getVisable());
                        // Passing null makes loadApps re-read every entry from the database rather
                        // than re-sort an in-memory list.
                        loadApps(null);
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attached here and detached in onDestroy, so the observer holds this activity only while
        // it exists.
        MessageObservable.getInstance().attach(this);
        userId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(
                SPConfig.LOG_USER_ID, "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made while another screen was shown appear here.
        loadApps(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageObservable.getInstance().detach(this);
        // Runs after edit-mode positions have already been written, because postInof reads them
        // back from the database.
        postInof();
        mLoader.clear();
    }

    /**
     * 重新加载数据
     * @param result
     */
    @SuppressWarnings("unchecked")
    private void loadApps(List<?> result) {
        // Database reads and package checks run in doInBackground off the main thread;
        // onPostExecute hands the sorted list to the adapter on the UI thread.
        new AsyncTask<List<?>, Void, List<?>>() {
            @Override
            protected List<?> doInBackground(List<?>... params) {
                List<SiApp> mData;
                // A null argument means load from the database; any other list is cast to SiApp
                // entries and sorted in place.
                if (params[0] == null) {
                    String companyId = BaseSharedPreferences.getInstance(WepiApp.getApplication())
                            .getString(SPConfig.LOG_USER_COMPANY_ID, "");
                    String userCompanyId = userId + "_" + companyId;
                    mData = new DatabaseOperationsSI().selectAllAppS(userCompanyId, companyId);
                } else {
                    mData = (List<SiApp>) params[0];
                }

                for (int i = 0; i < mData.size(); i++) {
                    SiApp app = mData.get(i);
                    int type = app.getAppType();

                    // apk apps: mark whether the package from the location is installed
                    if (type == AppListConfig.apk.getAppType()) {
                        // If the stored JSON does not parse to an AppInfo, the entry's installed
                        // flag is left as it was.
                        AppInfo appInfo = Parser.parserApp(app.getDuiJson());
                        if (appInfo != null) {
                            // The package name is the "packageName" parameter taken from the app's
                            // location string.
                            String packageName = StringUtils
                                    .getParamaterFromProtocol(appInfo.getLocation()).get("packageName");
                            if (checkPkgInstallStatus(packageName)) {
                                app.setInstalled(true);
                            } else {
                                app.setInstalled(false);
                            }
                        }
                    }
                }

                // Sorts in place, so a list passed in by the caller is reordered as well.
                Collections.sort(mData, DynamicGridActivity.comparator); // 排序
                return mData;
            }

            protected void onPostExecute(List<?> result) {
                mAdapter.changeDataSource(result);
            };
        }.execute(result);
    }

    @Override
    public void onBackPressed() {
        if (mListView.isEditMode()) {
            List<SiApp> mData = (List<SiApp>) mAdapter.getDataSource();
            for (int i = 0; i < mData.size(); i++) {
                BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp
                        .getApplication());
                String userId = sp.getString(SPConfig.LOG_USER_ID, "");
                String cmpId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
                String userCompanyId = userId + "_" + cmpId;
                SiApp entry = mData.get(i);
                entry.setPosition(i);
                DatabaseOperationsSI.setPositionByAndAppNo(userCompanyId, entry.getAppNo(),
                        entry.getPosition());
                System.err.println("position=" + entry.getPosition() + " " + entry.getAppNo());
            }
            mListView.stopEditMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds one AppConfigInfo carrying the user and company ids, plus one child entry per stored
     * app with its number, position as sortIndex and visible flag as isShow, then posts it.
     */
    public void postInof() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp
                        .getInstance());
                String userid = sp.getString(SPConfig.LOG_USER_ID, "");
                String cmpId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
                // The key uses the userId field, while the posted user id comes from the local
                // userid read just above.
                String userCompanyId = userId + "_" + cmpId;
                Request req = new Request();
                AppConfigInfo postinfo = new AppConfigInfo();
                postinfo.setUserId(userid);
                postinfo.setCompanyId(cmpId);
                List<SiApp> applist = DatabaseOperationsSI
                        .selectAllAppInfo(userCompanyId, cmpId);
                // When the database returns null, no home page list is attached, but the request
                // is still sent.
                if (applist != null) {
                    ArrayList<AppConfigInfo> appConfigInfos = new ArrayList<AppConfigInfo>();
                    for (int i = 0; i < applist.size(); i++) {
                        SiApp app = applist.get(i);
                        AppConfigInfo info = new AppConfigInfo();
                        info.setAppNo(app.getAppNo());
                        info.setSortIndex(String.valueOf((app.getPosition())));
                        info.setIsShow(String.valueOf(app.getVisable()));
                        appConfigInfos.add(info);
                    }
                    postinfo.setHomePage(appConfigInfos);
                }
                postinfo.setUserId(userid);
                postinfo.setCompanyId(cmpId);
                req.putParam(postinfo);
                NetworkServiceHelper net = new NetworkServiceHelper();
                net.setHeadTo("S2011");
                net.setHeadType("2011");
                net.setBodyAction("23");
                // A blocking post made on the background thread; its response is not used.
                net.doSyncPost(req, AppConfigInfo.class);
                return null;
            }

        }.execute();

    }

    /**
     * Returns true only when the package manager finds the package; NameNotFoundException leaves
     * the result false. GET_GIDS only selects what extra info is returned.
     */
    private boolean checkPkgInstallStatus(String packageName) {
        boolean isInstalled = false;
        try {
            getBaseContext().getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_GIDS);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isInstalled;

    }
}
