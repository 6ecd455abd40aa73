/*
 * Shows the signed-in user's apps in two tabs, with one ListView per tab, and lets the user add or
 * remove each app. The user id and company id are read from shared preferences and joined into one
 * key, which is passed to every DatabaseOperationsSI query and write. Selecting a tab in the radio
 * group shows that tab's list and reloads its rows from the database. Each row's button flips the
 * app's visable flag between 0 and 1 and stores it together with a position. Both adapters share
 * one counter, count, which each click moves up or down.
 */
package cn.mellerex.wepi.mclient.controller.home;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.AppConfigAsyncTask;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class HomeAppActivity extends BaseActivity {

    private ListView listViewOrder;
    private ListView listViewBasic;

    private RadioGroup rgCategorySwitcher;

    private OrderAdapter orderAdapter;
    private BasicAdapter basicAdapter;

    String userId;
    private String companyId;
    /**
     * Position counter shared by both adapters. It starts at the number of rows from selectAllApp
     * plus one, drops by one on each remove click and rises by one on each add click, and a remove
     * click writes its new value as the app's position.
     */
    int count;
    private String userCompanyId;
    /**
     * Wraps the order list and its empty view, so tab 1 shows or hides them together.
     */
    ViewGroup myapps_list_order_layout;

    /**
     * 初始化组件
     */
    @Override
    public void initView() {
        setContentView(R.layout.layout_myapps);
        setActionBarTitle("我的应用");

        // Both ids fall back to an empty string when nothing is stored under their keys.
        userId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_ID, "");
        rgCategorySwitcher = (RadioGroup) findViewById(R.id.myapps_category_switcher);
        listViewBasic = (ListView) findViewById(R.id.myapps_list_basic);
        listViewOrder = (ListView) findViewById(R.id.myapps_list_order);
        // The ListView shows this view in place of rows whenever the order adapter holds no items.
        listViewOrder.setEmptyView(findViewById(R.id.myapps_list_order_empty));
        myapps_list_order_layout = (ViewGroup) findViewById(R.id.myapps_list_order_layout);
        companyId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
        // Joins the two ids with an underscore; for example user "u1" and company "c9" give
        // "u1_c9".
        userCompanyId = userId + "_" + companyId;
        List<SiApp> mData = new DatabaseOperationsSI().selectAllApp(userCompanyId, companyId);
        // For example, five stored apps start the counter at 6.
        count = mData.size() + 1;

        // The adapters must exist before the listener runs, because the listener pushes data
        // straight into them.
        initAdapter();
        initListener();

        // The listener is installed first so that this selection runs it and loads the order tab.
        // RadioGroup does not call the listener when the id is already the checked one.
        rgCategorySwitcher.check(R.id.myapps_order);
    }

    private void initListener() {
        rgCategorySwitcher.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every selection queries the database again, so changes made in one tab show up
                // after switching to the other.
                if (checkedId == R.id.myapps_order) {
                    showTabContent(1);
                    DatabaseOperationsSI dos = new DatabaseOperationsSI();
                    List<SiApp> orderApps = dos.selectSiApp(userCompanyId);
                    orderAdapter.changeDataSource(orderApps);
                } else {
                    showTabContent(2);
                    DatabaseOperationsSI dos = new DatabaseOperationsSI();
                    List<SiApp> orderApps = dos.selectSiApp0(userCompanyId, "3", companyId);
                    // With no company id, apps of the meeting_manage type are dropped from the
                    // basic list. Removing through the iterator avoids a
                    // ConcurrentModificationException while looping.
                    if (StringUtils.isEmpty(companyId)) {
                        Iterator<SiApp> iterator = orderApps.iterator();
                        while (iterator.hasNext()) {
                            SiApp app = iterator.next();
                            if (AppListConfig.meeting_manage.getAppType() == app.getAppType()) {
                                iterator.remove();
                            }
                        }
                    }
                    // Sorts the basic list by app type, smallest first, before handing it to the
                    // adapter.
                    Collections.sort(orderApps, comparator);
                    basicAdapter.changeDataSource(orderApps);
                }
            }
        });
    }

    private void initAdapter() {

        orderAdapter = new OrderAdapter(this);
        listViewOrder.setAdapter(orderAdapter);

        basicAdapter = new BasicAdapter(this);
        listViewBasic.setAdapter(basicAdapter);
    }

    /**
     * Index 1 shows the order layout and index 2 shows the basic list, each hiding the other. Any
     * other value changes nothing.
     */
    private void showTabContent(int tabIndex) {
        if (tabIndex == 1) {
            listViewBasic.setVisibility(View.GONE);
            myapps_list_order_layout.setVisibility(View.VISIBLE);
        } else if (tabIndex == 2) {
            myapps_list_order_layout.setVisibility(View.GONE);
            listViewBasic.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A new AppConfigAsyncTask instance is executed each time this screen is destroyed,
        // because a task instance can run only once.
        AppConfigAsyncTask appConfigAsyncTask = new AppConfigAsyncTask();
        appConfigAsyncTask.execute();
    }

    /**
     * 排序器
     */
    private static Comparator<SiApp> comparator = new Comparator<SiApp>() {
        @Override
        public int compare(SiApp thisVal, SiApp anotherVal) {
            // The types are compared directly rather than subtracted. For types 5 and 2 the result
            // is 1, so the app of type 2 comes first. Equal types return 0, and Collections.sort
            // is stable, so those apps keep their query order.
            long thisValType = thisVal.getAppType();
            long anotherValType = anotherVal.getAppType();
            return (thisValType < anotherValType ? -1 : (thisValType == anotherValType ? 0 : 1));
        }
    };


    /**
     * 我的应用的Adapter
     */
    class OrderAdapter extends BaseListAdapter {

        private static final int H_INSTALL_OK = 1;

        private static final int H_INSTALL_FAIL = 2;

        private static final int H_DOWNLOAD_FAIL = 3;

        private HashSet<String> allPackage = null;

        public OrderAdapter(Context context) {
            super(context);
            // The set of installed package names is filled once, when the adapter is built.
            // Packages installed later are missing from it until a new adapter is created.
            allPackage = new HashSet<String>();
            initPackageInfo(context);
        }

        private void initPackageInfo(Context context) {
            // Flag 0 asks PackageManager for basic package info only, and just the package name is
            // kept from each entry.
            List<PackageInfo> mApps = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < mApps.size(); i++) {
                allPackage.add(mApps.get(i).packageName);
            }
        }

        @Override
        public View newView(Context context, int position, ViewGroup parent) {
            View rowView = View.inflate(context, R.layout.layout_myapps_item_order, null);
            return rowView;
        }

        @Override
        public void bindView(View view, Context context, int position) {
            final SiApp app = (SiApp) getItem(position);

            ImageView icon = (ImageView) view.findViewById(R.id.myapps_item_order_icon);
            final TextView btnOpera = (TextView) view.findViewById(R.id.myapps_item_order_btn_ok);
            TextView tvTitle = (TextView) view.findViewById(R.id.myapps_item_order_tv_title);
            TextView tvDescription = (TextView) view.findViewById(R.id.myapps_item_order_tv_description);
            // The description is hidden so that the title can wrap onto a second line.
            tvDescription.setVisibility(View.GONE);
            tvTitle.setMaxLines(2);
            tvTitle.setSingleLine(false);
            ImageCacheUtil.loadImage(icon, R.drawable.icon_home_default,
                    R.drawable.icon_home_default, app.getIconUrl());
            tvTitle.setText(app.getAppName());

            // Visable 0 means the app is currently added, so the button offers to remove it. Any
            // other value means it offers to add it.
            if (0 == app.getVisable()) {
                btnOpera.setText("移除");
                btnOpera.setBackgroundResource(R.drawable.btn_orange_selector);
            } else {
                btnOpera.setText("添加");
                btnOpera.setBackgroundResource(R.drawable.btn_applist_ok_selector);
            }
            btnOpera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click changes the same SiApp object the adapter holds. When the row is
                    // bound again it reads the new flag, with no reload needed.
                    if (0 == app.getVisable()) {
                        //移除
                        app.setVisable(1);
                        btnOpera.setText("添加");
                        btnOpera.setBackgroundResource(R.drawable.btn_applist_ok_selector);
                        // The counter drops before the write, so with count at 6 the removed app
                        // is stored with visable 1 and position 5.
                        count--;
                        DatabaseOperationsSI.setVisableByAndAppNo(userCompanyId, app.getAppNo(), app.getVisable(), count);
                    } else {
                        //添加
                        app.setVisable(0);
                        btnOpera.setText("移除");
                        btnOpera.setBackgroundResource(R.drawable.btn_orange_selector);
                        count++;
                        // An added app takes the position returned by queryNextPosition, not the
                        // counter. The counter is still raised to keep both adapters in step.
                        Integer pos = (Integer) DatabaseOperationsSI.queryNextPosition(userCompanyId).getResult();
                        DatabaseOperationsSI.setVisableByAndAppNo(userCompanyId, app.getAppNo(), app.getVisable(), pos);
                    }
                }
            });
        }
    }

    /**
     * 配置应用的Adapter
     */
    class BasicAdapter extends BaseListAdapter {

        public BasicAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public View newView(Context context, int position, ViewGroup parent) {
            View rowView = View.inflate(context, R.layout.layout_myapps_item_basic, null);
            return rowView;
        }

        @Override
        public void bindView(View view, Context context, int position) {
            final SiApp app = (SiApp) getItem(position);

            ImageView icon = (ImageView) view.findViewById(R.id.myapps_item_basic_icon);
            TextView tvTitle = (TextView) view.findViewById(R.id.myapps_item_basic_tv_title);
            final TextView btnOpen = (TextView) view.findViewById(R.id.myapps_item_basic_btn_ok);

            // 设置图标
            showBasicIcon(icon, app.getAppType());

            tvTitle.setText(app.getAppName());
            // 设置按钮的状态
            int type = app.getAppType();
            // Announcement and calendar apps have no add or remove button, though its text and
            // background are still set below.
            if (type == AppListConfig.announcement.getAppType() || type == AppListConfig.calendar.getAppType()) {
                btnOpen.setVisibility(View.GONE);
            } else {
                btnOpen.setVisibility(View.VISIBLE);
            }

            if (0 == app.getVisable()) {
                btnOpen.setText("移除");
                btnOpen.setBackgroundResource(R.drawable.btn_orange_selector);
            } else {
                btnOpen.setText("添加");
                btnOpen.setBackgroundResource(R.drawable.btn_applist_ok_selector);
            }
            btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works like the order tab's toggle, except the counter changes before the
                    // flag, with the same values written.
                    if (0 == app.getVisable()) {
                        //移除
                        count--;
                        app.setVisable(1);
                        btnOpen.setText("添加");
                        btnOpen.setBackgroundResource(R.drawable.btn_applist_ok_selector);
                        DatabaseOperationsSI.setVisableByAndAppNo(userCompanyId, app.getAppNo(), app.getVisable(), count);
                    } else {
                        //添加
                        count++;
                        app.setVisable(0);
                        btnOpen.setText("移除");
                        btnOpen.setBackgroundResource(R.drawable.btn_orange_selector);
                        Integer pos = (Integer) DatabaseOperationsSI.queryNextPosition(userCompanyId).getResult();
                        DatabaseOperationsSI.setVisableByAndAppNo(userCompanyId, app.getAppNo(), app.getVisable(), pos);
                    }
                }
            });
            TextView tvCount = (TextView) view.findViewById(R.id.myapps_item_basic_count);
            //未读数量
            if (app.getNumber() > 0) {
                tvCount.setVisibility(View.VISIBLE);
                tvCount.setText(String.valueOf(app.getNumber()));
            } else {
                tvCount.setVisibility(View.GONE);
            }
        }

        /**
         * 基本导航图标
         */
        private void showBasicIcon(ImageView icon, int type) {

            // Known app types use the local icon from AppListConfig, and unknown types use the
            // default home icon.
            AppListConfig appConfig = AppListConfig.getAppByAppType(type);
            if (appConfig != null) {
                ImageCacheUtil.loadImageForLocal(icon, appConfig.getIconUrl());
            } else {
                ImageCacheUtil.loadImageForLocal(icon, R.drawable.icon_home_default);
            }
        }
    }
}
