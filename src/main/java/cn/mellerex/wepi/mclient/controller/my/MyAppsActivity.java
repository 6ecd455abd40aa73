/*
 * Shows the signed-in user's apps as two tabs that share one ListView. The order tab lists
 * subscribed apps and the basic tab lists built-in features. Each onResume reloads both lists from
 * the local database, using the user id and company id kept in shared preferences. The radio group
 * swaps which adapter the list uses and shows the empty-state layout when that tab has no rows.
 * Order rows open si, html or installed apk apps, or download and install apks whose package is
 * missing, with the outcome posted back through a Handler. Tapping an order row fetches app
 * details in the background before opening the detail screen, and basic rows open a native screen
 * or a web view depending on app type.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.NetConfig;
import cn.mellerex.wepi.mclient.constant.SIConfig;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.ServiceCodes;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.announcement.AnnouncementActivity;
import cn.mellerex.wepi.mclient.controller.appexperient.AppListDetailActivity;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.controller.common.view.DownloadView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.contacts.ContactActivity;
import cn.mellerex.wepi.mclient.controller.dotogether.TogetherListActivity;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.controller.news.NewsFragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.survey.SurveyListActivity;
import cn.mellerex.wepi.mclient.controller.task.TaskListActivity;
import cn.mellerex.wepi.mclient.controller.tianyi.auth.MailV2Auth;
import cn.mellerex.wepi.mclient.controller.timetracking.TimeTrackingActivity;
import cn.mellerex.wepi.mclient.controller.wepiteam.WepiTeamActivity;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ContactRequest;
import cn.mellerex.wepi.mclient.model.vo.PromoteSiAppModel;
import cn.mellerex.wepi.mclient.utils.MyLog;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.DownloadApkService;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.si.entity.SIValModel;
import cn.mellerex.wepi.mclient.si.manager.SIStartManager;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.DESede;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.WebViewUtils;
import cn.mellerex.wepi.si.parser.Parser;
import cn.mellerex.wepi.si.parser.info.AppInfo;

import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 我的应用的主界面
 */
public class MyAppsActivity extends BaseActivity {

    /**
     * Tab switch. Its checked-change listener decides which adapter listViewOrder shows and
     * whether the empty-state layout replaces it.
     */
    private RadioGroup rgCategorySwitcher;

    /**
     * The single visible list. Both tabs render here, because the tab switch calls setAdapter with
     * orderAdapter or basicAdapter on this one view.
     */
    private ListView listViewOrder;

    private ListView listViewBasic;

    /**
     * Adapter for subscribed apps. It is attached in initAdapter and re-pointed at orderApps each
     * time that list is reloaded.
     */
    private OrderAdapter orderAdapter;

    /**
     * Adapter for built-in feature entries. It is only attached to listViewOrder when the basic
     * tab is selected.
     */
    private BasicAdapter basicAdapter;

    /**
     * onResume and forceFetchAppList replace this list with a new object, so changeDataSource must
     * follow every replacement or the adapter keeps the old rows.
     */
    private List<SiApp> orderApps = new ArrayList<SiApp>();

    /**
     * Reloaded in onResume and then sorted by app type. When no company id is stored,
     * showTabContent(2) also removes meeting-management entries from it in place.
     */
    private List<SiApp> basicApps = new ArrayList<SiApp>();

    /**
     * Created and registered only inside registerPkgReceiver. It refreshes the order list when a
     * package is added or removed.
     */
    private PkgChangedReceiver pkgChangedReceiver;

    /**
     * Assigned from getPackageManager() each time checkPkgInstallStatus runs.
     */
    private PackageManager pm;

    /**
     * Empty-state view. Every visibility check sets it and the list to opposite states, so only
     * one of the two is visible at a time.
     */
    private LinearLayout not_data_layout;

    // 已安装应用列表
    protected HashMap<String, String> installedApks = new HashMap<String, String>();

    /**
     * Layout and view lookups must finish before initAdapter and initListener use the fields.
     * Adapters are created before the radio check because the change listener dereferences them if
     * it fires.
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_myapplist);
        setActionBarTitle("我的应用");
        rgCategorySwitcher = (RadioGroup) findViewById(R.id.myapps_category_switcher);
        listViewOrder = (ListView) findViewById(R.id.myapps_list_order);
        not_data_layout = (LinearLayout) findViewById(R.id.not_data_layout);

        initAdapter();
        initListener();

        rgCategorySwitcher.check(R.id.myapps_order);

        // Records an analytics click event under this screen's event id.
        UmengEventConfig.collectUmengClickEvent(this, "I_040_010");
    }

    /**
     * Attaches the row-click handler for order apps and the tab-switch handler that rebinds the
     * shared list.
     */
    private void initListener() {
        listViewOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same list also hosts BasicAdapter, so row taps do something only on the
                // order tab. Basic rows act through their own open button.
                if (!(parent.getAdapter() instanceof BasicAdapter)) {
                    // Declared final so the async callbacks can still read the tapped app's number
                    // after this method returns.
                    final SiApp app = (SiApp) parent.getAdapter().getItem(position);
                    final Request request = new Request();
                    // Builds a detail request for the tapped app, keyed by its app number and the
                    // stored company id. The company id is an empty string when none is saved.
                    request.setServiceCode(330010);
                    request.setExtend("appNo", app.getAppNo());
                    String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
                    request.setExtend("companyId", companyId);
                    asyncMessage(request, new AsyncTask.TaskCallback() {

                        @Override
                        public void onPreExecute() {
                            // The progress dialog opened here is closed on both paths, in
                            // onPostExecute and in onError.
                            SimpleProgressDialog.show(MyAppsActivity.this);
                        }

                        @Override
                        public Object doInBackground(Object... params) {
                        	// Fills installedApks off the UI thread before the network call.
                        	// onPostExecute reads the map, so this work must finish first.
                        	findAllInstalledApks();
                            return requestMessage(request);
                        }

                        @Override
                        public void onPostExecute(Object result) {
                            SimpleProgressDialog.dismiss();
                            // A result that is not a Response gets no toast and opens nothing.
                            if (result instanceof Response) {
                                Response response = (Response) result;
                                // The cast happens before the result code is checked, so model may
                                // be null even on a good status. The branches below handle that
                                // case.
                                PromoteSiAppModel model = (PromoteSiAppModel) response.getResult();
                                if (response.getResultCode() != Config.WEPI_HTTP_STATUS) {
                                    WepiToastUtil.showLong(MyAppsActivity.this, "请求错误，请稍后再试");
                                } else {
                                    if (model == null) {
                                        WepiToastUtil.showLong(MyAppsActivity.this, "请求应用详情失败");
                                    } else {
                                        // Forces status "1" and trial 1 on the model before
                                        // handing it to the detail screen.
                                        model.setStatus("1");
                                        model.setTrial(1);
                                        // For apk apps this is an identification string such as
                                        // "apk:p.q:true". Apps that findAllInstalledApks did not
                                        // map get null.
                                        model.appType = installedApks.get(app.getAppNo());
                                        Intent intent = new Intent();
                                        intent.setClass(getApplicationContext(), AppListDetailActivity.class);
                                        // The model travels as a Parcelable extra under the key
                                        // "app".
                                        intent.putExtra("app", (Parcelable) model);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Exception result) {
                            SimpleProgressDialog.dismiss();
                            WepiToastUtil.showLong(MyAppsActivity.this, "请求错误，请稍后再试");
                        }
                    });
                }
            }
        });

        rgCategorySwitcher.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Order tab. showTabContent(1) rebinds orderAdapter to orderApps and picks list or
                // empty-state visibility from that list's size.
                if (checkedId == R.id.myapps_order) {// 订阅
                    showTabContent(1);
                    listViewOrder.setAdapter(orderAdapter);
                    orderAdapter.changeDataSource(orderApps);
                    orderAdapter.notifyDataSetChanged();
                    if (orderApps.size() <= 0) {
                        not_data_layout.setVisibility(View.VISIBLE);
                        listViewOrder.setVisibility(View.GONE);
                    } else {
                        not_data_layout.setVisibility(View.GONE);
                        listViewOrder.setVisibility(View.VISIBLE);
                    }
                } else {// 常用；增加常用监听
                    // Basic tab. showTabContent(2) attaches basicAdapter and applies the
                    // meeting-management filter to basicApps when no company id is stored.
                    showTabContent(2);
                    listViewOrder.setAdapter(basicAdapter);
                    String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
                    if (StringUtils.isEmpty(companyId)) {
                        Iterator<SiApp> it = orderApps.iterator();
                        while (it.hasNext()) {
                            SiApp _siapp = it.next();
                            if (AppListConfig.meeting_manage.getAppType() == _siapp.getAppType()) {
                                it.remove();
                            }
                        }
                    }
                    basicAdapter.changeDataSource(basicApps);
                    basicAdapter.notifyDataSetChanged();
                    // Empty-state for the basic tab depends only on basicApps. For example, an
                    // empty basic list hides the list even if order apps exist.
                    if (basicApps.size() <= 0) {
                        not_data_layout.setVisibility(View.VISIBLE);
                        listViewOrder.setVisibility(View.GONE);
                    } else {
                        not_data_layout.setVisibility(View.GONE);
                        listViewOrder.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
    
    /**
     * Loads every app stored under the composite key userId_companyId. For example, user "u1" and
     * company "c9" give "u1_c9". Only apk-type apps whose JSON parses get an entry in
     * installedApks, mapped from app number to install identification. The map is never cleared,
     * so a later call overwrites an entry for the same app number.
     */
    private void findAllInstalledApks() { // 目前只有Apk有必要加入安装状态
    	String userId = BaseSharedPreferences.getInstance(WepiApp.getInstance()).getString(SPConfig.LOG_USER_ID, "");
    	String companyId = BaseSharedPreferences.getInstance(WepiApp.getInstance()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
    	String userCompanyId = userId + "_" + companyId;
    	List<SiApp> mData = new DatabaseOperationsSI().selectAllApp(userCompanyId, companyId);
    	for (int i = 0; i < mData.size(); i++) {
            SiApp app = mData.get(i);
            int type = app.getAppType();
            // Only apk entries are checked here; other app types are skipped.
            if (type == AppListConfig.apk.getAppType()) {
    			AppInfo appInfo = Parser.parserApp(app.getDuiJson());
    			if (appInfo != null) {
    				// The package name comes from the "packageName" parameter of the parsed app's
    				// location protocol string.
    				String packageName = StringUtils.getParamaterFromProtocol(appInfo.getLocation()).get("packageName");
    				String apkIdf = calcApkIdentification(packageName);
    				installedApks.put(app.getAppNo(), apkIdf);
    			}
    		}
        }
    }
    
	
	/**
	 * Tests whether a package is installed by asking the PackageManager for its info.
	 * NameNotFoundException means it is absent, so the method returns false. The returned
	 * PackageInfo itself is never read.
	 */
	private boolean checkPkgInstallStatus(String packageName) {
		boolean isInstalled = false;
		pm = getPackageManager();
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_GIDS);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return isInstalled;
	}
    
	/**
	 * Builds "apk:" + package + ":" + install flag. For example, package "p.q" that is not
	 * installed gives "apk:p.q:false".
	 */
	private String calcApkIdentification(String packageName) {
		boolean isInstalled = checkPkgInstallStatus(packageName);
		StringBuilder idSb = new StringBuilder("apk:");
		idSb.append(packageName).append(":").append(isInstalled);
		return idSb.toString();
	}

    /**
     * Runs every time the screen returns to the foreground, so subscriptions and installs made
     * elsewhere show up in both lists.
     */
    @Override
    protected void onResume() {    	
        super.onResume();

        DatabaseOperationsSI dos = new DatabaseOperationsSI();
        // Order list for the stored user id, ordered by time through the DAO query.
        orderApps = dos.selectAllAppOrderByTime(getSp().getString(SPConfig.LOG_USER_ID, ""));
        orderAdapter.changeDataSource(orderApps);
        orderAdapter.notifyDataSetChanged();

        String companyId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(
                SPConfig.LOG_USER_COMPANY_ID, "");
        // Basic list query with the user id, the literal "3" and the company id, passed as they
        // stand.
        basicApps = dos.selectSiApp1(getSp().getString(SPConfig.LOG_USER_ID, ""), "3", companyId);
        // With no stored company id, every entry whose type matches meeting management is removed
        // before the list is shown.
        if (StringUtils.isEmpty(companyId)) {
            Iterator<SiApp> it = basicApps.iterator();
            while (it.hasNext()) {
                SiApp _siapp = it.next();
                if (AppListConfig.meeting_manage.getAppType() == _siapp.getAppType()) {
                    it.remove();
                }
            }
        }
        basicAdapter.changeDataSource(basicApps);
        basicAdapter.notifyDataSetChanged();
        // Sorts in place by ascending app type. For example, types 5, 2, 9 become 2, 5, 9.
        Collections.sort(basicApps, comparator);

        // Visibility is first derived from orderApps. The next check turns the list back on for
        // the basic tab when basic rows exist.
        if (orderApps.size() <= 0) {
            not_data_layout.setVisibility(View.VISIBLE);
            listViewOrder.setVisibility(View.GONE);
        } else {
            not_data_layout.setVisibility(View.GONE);
            listViewOrder.setVisibility(View.VISIBLE);
        }
        if (basicApps.size() > 0 && (rgCategorySwitcher.getCheckedRadioButtonId() == R.id.myapps_basic)) {
            not_data_layout.setVisibility(View.GONE);
            listViewOrder.setVisibility(View.VISIBLE);
        }
        // Page tracking starts here and ends in onPause, so each resume and pause pair forms one
        // analytics page visit.
        MobclickAgent.onPageStart("I_040_010"); // 统计页面
        MobclickAgent.onResume(this);
    }
    /**
     * Orders SiApp by app type. The three-way comparison on widened long values gives -1, 0 or 1
     * without subtracting, so large int types cannot overflow.
     */
    private static Comparator<SiApp> comparator = new Comparator<SiApp>() {

        @Override
        public int compare(SiApp object1, SiApp object2) {
            long thisVal = object1.getAppType();
            long anotherVal = object2.getAppType();
            return (thisVal < anotherVal ? -1 : (thisVal == anotherVal ? 0 : 1));
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("I_040_010"); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
        MobclickAgent.onPause(this);
    }

    /**
     * Only orderAdapter is attached at first. basicAdapter is created here but attached only when
     * the basic tab is chosen.
     */
    private void initAdapter() {
        orderAdapter = new OrderAdapter(this);
        listViewOrder.setAdapter(orderAdapter);

        basicAdapter = new BasicAdapter(this);
    }

    /**
     * Index 1 shows the order tab and 2 shows the basic tab; any other value changes nothing.
     * Removals in the basic branch change basicApps itself and last until the next onResume
     * reload.
     */
    private void showTabContent(int index) {
        if (index == 1) {
            listViewOrder.setAdapter(orderAdapter);
            orderAdapter.changeDataSource(orderApps);
            orderAdapter.notifyDataSetChanged();
            if (orderApps.size() <= 0) {
                not_data_layout.setVisibility(View.VISIBLE);
                listViewOrder.setVisibility(View.GONE);
            } else {
                not_data_layout.setVisibility(View.GONE);
                listViewOrder.setVisibility(View.VISIBLE);
            }
        } else if (index == 2) {
            // 增加常用处理代码
            listViewOrder.setAdapter(basicAdapter);
            String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
            if (StringUtils.isEmpty(companyId)) {
                Iterator<SiApp> it = basicApps.iterator();
                while (it.hasNext()) {
                    SiApp _siapp = it.next();
                    if (AppListConfig.meeting_manage.getAppType() == _siapp.getAppType()) {
                        it.remove();
                    }
                }
            }
            basicAdapter.changeDataSource(basicApps);
            basicAdapter.notifyDataSetChanged();
            if (basicApps.size() <= 0) {
                not_data_layout.setVisibility(View.VISIBLE);
                listViewOrder.setVisibility(View.GONE);
            } else {
                not_data_layout.setVisibility(View.GONE);
                listViewOrder.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Renders subscribed apps with an open or download button. Install status comes from
     * allPackage, a set of package names read at construction and reread after a successful
     * install. Download and install results reach the row views through handler messages.
     */
    class OrderAdapter extends BaseListAdapter {
    	/**
    	 * Message codes for handler: install succeeded, install failed and download failed.
    	 */
    	private static final int H_INSTALL_OK = 1;
        private static final int H_INSTALL_FAIL = 2;
        private static final int H_DOWNLOAD_FAIL = 3;
        /**
         * Installed package names. initPackageInfo only adds to this set, so an uninstalled
         * package stays listed until a new adapter is built.
         */
        private HashSet<String> allPackage = null;
        private Context context;
        public OrderAdapter(Context ct) {
            super(ct);
            allPackage = new HashSet<String>();
            initPackageInfo(ct); //得到安装的应用的包信息
            context = ct;
        }

        /**
         * Reuses convertView through the ViewHander stored in its tag. A recycled view gets every
         * field reset below except the apk button text when the app JSON fails to parse.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SiApp app = (SiApp) getItem(position);
            ViewHander holder;
           final  ViewHander hander;
            if (convertView == null) {
                // Inflated with a null parent, so layout params in the row root come from the list
                // rather than the inflater.
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_myapps_item_order, null);

                holder = new ViewHander();
                holder.icon = (ImageView) convertView.findViewById(R.id.myapps_item_order_icon);
                holder.downloadView = (DownloadView) convertView.findViewById(R.id.myapps_item_order_download_ctrl);
                holder.btnOpera = (TextView) convertView.findViewById(R.id.myapps_item_order_btn_ok);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.myapps_item_order_tv_title);
                holder.tvDesc = (TextView) convertView.findViewById(R.id.myapps_item_order_tv_description);
                holder.tvCount = (TextView) convertView.findViewById(R.id.myapps_item_order_count);

                convertView.setTag(holder);
            } else {
                holder = (ViewHander) convertView.getTag();
            }
            ImageCacheUtil.loadImage(holder.icon, R.drawable.icon_home_default, R.drawable.icon_home_default,
                    app.getIconUrl());

            holder.tvTitle.setText(app.getAppName());
            holder.tvDesc.setText(app.getDescription());
            
            // For an apk whose JSON parses, the installed flag written on the SiApp follows
            // allPackage membership. onclick later reads that flag to choose open or download.
            if (app.getAppType() == AppListConfig.apk.getAppType()) {
    			AppInfo appInfo = Parser.parserApp(app.getDuiJson());
    			if (appInfo != null) {
    				String packageName = StringUtils.getParamaterFromProtocol(appInfo.getLocation()).get("packageName");
    				app.setInstalled(true);
    				if(!allPackage.contains(packageName)){
    					app.setInstalled(false);
    					holder.btnOpera.setText(context.getResources().getString(R.string.common_download));
    				} else {
						holder.btnOpera.setText(context.getResources().getString(R.string.lable_app_open));
					}
    			}
    		} else {
				holder.btnOpera.setText(context.getResources().getString(R.string.lable_app_open));
			}
            
            // The count badge appears only for a positive number; zero or negative hides it.
            if (app.getNumber() > 0) {
                holder.tvCount.setVisibility(View.VISIBLE);
                holder.tvCount.setText(String.valueOf(app.getNumber()));
            } else {
                holder.tvCount.setVisibility(View.GONE);
            }

            // The button's tag carries the app number. The click handler compares it with the
            // bound app before acting.
            holder.btnOpera.setTag(app.getAppNo());
            // Final copy of the holder so the anonymous listener can pass its views to onclick.
            hander = holder;
            holder.btnOpera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    final String tag = (String) arg0.getTag();

                    if (tag.equals(app.getAppNo())) {
                            onclick(context,app,hander.btnOpera,hander.downloadView,hander.tvCount);

                    }

                }
            });
            return convertView;
        }



        /**
         * Adds the package name of every installed package to allPackage. On any exception the
         * error is logged and the set keeps whatever it already had.
         */
        private void initPackageInfo(Context context) {
            try {
                List<PackageInfo> mApps = context.getPackageManager().getInstalledPackages(0);
                for (int i = 0; i < mApps.size(); i++) {
                    allPackage.add(mApps.get(i).packageName);
                }

            } catch (Exception e) {
                MyLog.error(getClass(), "getPackageManager().getInstalledPackages(0):", e);
            }
        }

        /**
         * Caches the row's child views so getView skips findViewById on recycled rows.
         */
        class ViewHander {
            ImageView icon;
            DownloadView downloadView;
            TextView btnOpera;
            TextView tvTitle;
            TextView tvDesc;
            TextView tvCount;
        }

        @Override
        public View newView(Context context, int position, ViewGroup parent) {

            return null;
        }

        @Override
        public void bindView(View view, Context context, int position) {

        }

        /**
         * Created with the no-argument constructor, so it runs on the looper of the thread that
         * builds the adapter. Download and install callbacks update the row through it. msg.obj
         * must be the array that notifyUI builds.
         */
        private Handler handler=new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Object[] objs=(Object[])msg.obj;
                switch(msg.what){
                    // After a successful install the button shows open and the progress view
                    // hides. The package set is reread so later getView calls see the app as
                    // installed.
                    case H_INSTALL_OK:
                        ((TextView)objs[1]).setText(mContext.getResources().getString(R.string.lable_app_open));
                        ((TextView)objs[1]).setVisibility(View.VISIBLE);
                        ((DownloadView)objs[2]).setVisibility(View.GONE);
                        //加载下包名
                        initPackageInfo(mContext);
                    	break;
                    // On install failure a toast names the app, and the button returns to download
                    // so the user can retry.
                    case H_INSTALL_FAIL:
                    	WepiToastUtil.showShort(mContext,"["+(String)objs[0]+"] 安装失败");
                        ((TextView)objs[1]).setText(mContext.getResources().getString(R.string.common_download));
                        ((TextView)objs[1]).setVisibility(View.VISIBLE);
                        ((DownloadView)objs[2]).setVisibility(View.GONE);
                    	break;
                    // A download failure resets the row the same way as an install failure, with
                    // its own toast text.
                    case H_DOWNLOAD_FAIL:
                    	WepiToastUtil.showShort(mContext,"["+(String)objs[0]+"] 下载失败");
                        ((TextView)objs[1]).setText(mContext.getResources().getString(R.string.common_download));
                        ((TextView)objs[1]).setVisibility(View.VISIBLE);
                        ((DownloadView)objs[2]).setVisibility(View.GONE);
                    	break;
                }

            }
        };

        /**
         * Packs the arguments in the positions handleMessage reads: 0 is the app name, 1 is the
         * button and 2 is the download view.
         */
        private void notifyUI(int type,String appName,TextView btnOpera,DownloadView  downloadView) {

            Message msg=new Message();
            msg.what=type;
            Object[] objs={appName,btnOpera,downloadView};
            msg.obj=objs;
            handler.sendMessage(msg);
        }
           /**
            * Because && binds tighter than ||, the first branch covers si, html or an installed
            * apk, and those are launched through SIStartManager. An apk that is not installed
            * swaps the button for the progress view, downloads from SIConfig.APK_DOWN filled with
            * the app number twice, then installs. Any other type does nothing.
            */
           private void onclick(final Context context,final SiApp app,final TextView btnOpera,final 	DownloadView  downloadView,final TextView tvCount){
               if(app.getAppType() == AppListConfig.si.getAppType() || app.getAppType() == AppListConfig.html.getAppType()
                       || app.getAppType() == AppListConfig.apk.getAppType() && app.isInstalled()){
            	   SIStartManager manager = new SIStartManager(context);
                   manager.start(app);
                   // Opening the app hides its unread badge on this row.
                   tvCount.setVisibility(View.GONE);
                   UmengEventConfig.collectUmengClickEvent(context,
                   		"P_010",
                   		app.getAppName(),
                   		UmengEventConfig.SiAppOperationType.OPEN);
               } else if (app.getAppType() == AppListConfig.apk.getAppType() && !app.isInstalled()) {
            	   btnOpera.setVisibility(View.GONE);
                   downloadView.setVisibility(View.VISIBLE);
                   
                   // The service is given downloadView so it can show progress while the file
                   // downloads.
                   final DownloadApkService apkService = new DownloadApkService(downloadView);
                   apkService.startDownload(String.format(SIConfig.APK_DOWN, app.getAppNo(), app.getAppNo()),
                   		new DownloadApkService.IDownloadApk() {
						
						@Override
						public void onDownloadSuccess() {
							// While the install runs, the button comes back with the installing
							// label.
							btnOpera.setText(context.getResources().getString(R.string.common_installing));	
		       		        btnOpera.setVisibility(View.VISIBLE);	
		       		        downloadView.setVisibility(View.GONE);

		       		        apkService.startInstall(new DownloadApkService.IInstallApk() {

		   						@Override
		   						public void onInstallSuccess() {
		   							 app.setInstalled(true);
		                              // Marking the app installed first makes this recursive
		                              // onclick take the launch branch and open the new app.
		                              // notifyUI then resets the row views.
		                              onclick(context, app, btnOpera, downloadView, tvCount);
		                              notifyUI(H_INSTALL_OK, app.getAppName(), btnOpera, downloadView);
		   						}
		   						@Override
		   						public void onInstallFail() {
		   							notifyUI(H_INSTALL_FAIL, app.getAppName(), btnOpera, downloadView);
		   						}
		   					});					
						}
						
						@Override
						public void onDownloadFail() {
							notifyUI(H_DOWNLOAD_FAIL, app.getAppName(), btnOpera, downloadView);
						}
					}); 
                   
                   	// The download event is logged as soon as the download starts, not when it
                   	// completes.
                   	UmengEventConfig.collectUmengClickEvent(context,
                   		"P_010",
                   		app.getAppName(),
                   		UmengEventConfig.SiAppOperationType.DOWNLOAD);
               }
           }


    }

    /**
     * Renders built-in feature entries through the base adapter's newView and bindView hooks. Each
     * row's open button dispatches on app type to a native screen or a web view.
     */
    class BasicAdapter extends BaseListAdapter {



        public BasicAdapter(Context ct) {
            super(ct);
        }

        @Override
        public View newView(Context context, int position, ViewGroup parent) {
            // Each row comes from the basic item layout with no parent.
            return View.inflate(context, R.layout.layout_myapps_item_basic, null);
        }

        @Override
        public void bindView(View view, final Context context, int position) {
            final SiApp app = (SiApp) getItem(position);
            ImageView icon = (ImageView) view.findViewById(R.id.myapps_item_basic_icon);
            TextView tvTitle = (TextView) view.findViewById(R.id.myapps_item_basic_tv_title);
            TextView btnOpen = (TextView) view.findViewById(R.id.myapps_item_basic_btn_ok);
            TextView tvCount = (TextView) view.findViewById(R.id.myapps_item_basic_count);

            showBasicIcon(icon, app.getAppType());
            tvTitle.setText(app.getAppName());

            btnOpen.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    openBasic(app, context);
                }
            });

            // As with order rows, the count badge is visible only for a positive number.
            if (app.getNumber() > 0) {
                tvCount.setVisibility(View.VISIBLE);
                tvCount.setText(String.valueOf(app.getNumber()));
            } else {
                tvCount.setVisibility(View.GONE);
            }
        }

        /**
         * Compares the app type against each AppListConfig entry in turn and opens the first
         * match. A type with no match does nothing.
         */
        private void openBasic(SiApp app, Context context) {
            final int type = app.getAppType();
            if (type == AppListConfig.announcement.getAppType()) {
                Intent intent = new Intent(context, AnnouncementActivity.class);
                // The announcement screen receives the app's current count as the "number" extra.
                intent.putExtra("number", app.getNumber());
                startActivity(intent);
            } else if (type == AppListConfig.news.getAppType()) {
                startActivity(new Intent(context, NewsFragmentTabsPager.class));
            } else if (type == AppListConfig.entnews.getAppType()) {
                Intent intent = new Intent(context, NewsFragmentTabsPager.class);
                intent.putExtra("newModelName", "entNews");
                startActivity(intent);
            } else if (type == AppListConfig.together.getAppType()) {
                startActivity(new Intent(context, TogetherListActivity.class));
            } else if (type == AppListConfig.mail189.getAppType()) {
                // Mail opens no screen here. It starts an async validation with the application
                // context, and any follow-up is up to MailV2Auth.
                MailV2Auth.getInstance().validateAsync(WepiApp.getInstance().getApplicationContext());
            } else if (type == AppListConfig.calendar.getAppType()) {
                startActivity(new Intent(context, TimeTrackingActivity.class));
            } else if (type == AppListConfig.task.getAppType()) {
                startActivity(new Intent(context, TaskListActivity.class));
            } else if (type == AppListConfig.wepiteam.getAppType()) {
                startActivity(new Intent(context, WepiTeamActivity.class));
            } else if (type == AppListConfig.survey.getAppType()) {
                startActivity(new Intent(context, SurveyListActivity.class));
            } else if (type == AppListConfig.bulksms.getAppType()) {
            	// Opens the contact picker for bulk SMS, set to show user type "E" with selection
            	// enabled. The request travels under ContactRequest.KEY.
            	Intent mIntent = new Intent(context, ContactActivity.class);
            	ContactRequest mRequest = new ContactRequest();
            	mRequest.setShowUserType("E");
				mRequest.setmFucntionType("FUN_MANY_SEND_SMS");
				mRequest.setSelect(true);
				mIntent.putExtra(ContactRequest.KEY,mRequest);
				startActivity(mIntent);
            } else if (type == AppListConfig.freewifi.getAppType()){
            	Intent mIntent = new Intent();
            	// The Wi-Fi launcher is addressed by class name string within this app's own
            	// package, not by a class reference.
            	mIntent.setClassName(getPackageName(), "cn.mellerex.wepi.mclient.controller.freewifi.component.WifiLaunchActivity");
            	startActivity(mIntent);
            } else if (type == AppListConfig.weiluntan.getAppType()) {
                openweiluntan(app);
            } else if (type == AppListConfig.weidian.getAppType()) {
                openweidian(app);
            } else if (type == AppListConfig.meeting_manage.getAppType()) {
                openMeetingManager(app);
            } else if (type == AppListConfig.wepis.getAppType()) {
                openWepis(app);
            } else if(type == AppListConfig.payment.getAppType()){
            	openWallet(app);
            } else if (type == AppListConfig.payment.getAppType()){
            	openWallet(app);
            }else if (type == AppListConfig.benevolence.getAppType()
                    || type == AppListConfig.benevolence_track.getAppType()) {
                openBenevolence(app);
            }

        }

        /**
         * Opens the wallet screen from the base context; the app argument is not read.
         */
        private void openWallet(SiApp app) {
        	Intent my_wallet = new Intent(getBaseContext(), WalletActivity.class);
        	startActivity(my_wallet);
		}

		/**
		 * Builds the query from the stored user id, with the app number sent as appVer, and
		 * appends it to NetConfig.BENEVOLENCE_URL. The app description is passed as both title
		 * arguments. Exceptions only print a stack trace.
		 */
		private void openBenevolence(SiApp app) {
            try {
                final String userid = getSp().getString(SPConfig.LOG_USER_ID, "");
                final String contactPhone = getSp().getString(SPConfig.LOG_USER_NAME, "");
                final String cmpId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
                String parm = String.format("userId=%s&appVer=%s&os=android/ios", userid, app.getAppNo());
                String url = NetConfig.BENEVOLENCE_URL + parm;
                WebViewUtils.openHTML5InWebView(MyAppsActivity.this, url, app.getDescription(), app.getDescription(),
                        false, false, app.getAppNo());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends the stored phone, company id and device id encrypted rather than in clear text.
         * The query string is DESede-encrypted with Config.DES_KEY, Base64-encoded, then
         * URL-encoded as parameter k. Any exception, including from the device-id lookup, shows an
         * error toast.
         */
        private void openWepis(SiApp app) {
            try {
                final String userid = getSp().getString(SPConfig.LOG_USER_ID, "");
                final String contactPhone = getSp().getString(SPConfig.LOG_USER_NAME, "");
                final String cmpId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");

                // 得到手机设备id
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String imei = telephonyManager.getDeviceId();
                String parm = String.format("mobile=%s&companyId=%s&uuid=%s", contactPhone, cmpId, imei);

                String crypto = DESede.encryptAndBase64(Config.DES_KEY, parm.getBytes("UTF-8"));

                // URL-encoding is needed because Base64 output may contain '+', '/' and '=', which
                // would otherwise break the query.
                String url = NetConfig.WEPIS + "k=" + URLEncoder.encode(crypto, "UTF-8");

                WebViewUtils.openHTML5InWebView(MyAppsActivity.this, url, app.getDescription(), app.getAppNo(), false,
                        false, app.getAppNo());
            } catch (Exception e) {
                e.printStackTrace();
                WepiToastUtil.showLong(MyAppsActivity.this, "请求错误，请稍后再试");
            }
        }

        /**
         * Reads the stored phone, real name, company id and company name, then fills the
         * template's five %s slots in that order, with the app number last. The page opens titled
         * 微店.
         */
        private void openweidian(SiApp app) {
            final String userid = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(
                    SPConfig.LOG_USER_ID, "");
            final String contactPhone = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(
                    SPConfig.LOG_USER_NAME, "");
            final String cmpId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(
                    SPConfig.LOG_USER_COMPANY_ID, "");
            final String companyName = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(
                    SPConfig.LOG_USER_COMPANY_NAME, "");
            final String userName = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(
                    "LOG_USER_REALNAME", "");

            String url = "http://shop.example:6685/weipai/company.action?contactPhone=%s&contactName=%s&cmpId=%s&cmpName=%s&appID=%s";
            WebViewUtils.openHTML5InWebView(MyAppsActivity.this,
                    String.format(url, contactPhone, userName, cmpId, companyName, app.getAppNo()), "微店",
                    app.getAppNo(), false, false, app.getAppNo());
        }

        /**
         * Appends a query template to NetConfig.MEETING_MANAGER and fills its slots with phone,
         * company id, company name and user id, in the template's order.
         */
        private void openMeetingManager(SiApp app) {
            final String userid = getSp().getString(SPConfig.LOG_USER_ID, "");
            final String contactPhone = getSp().getString(SPConfig.LOG_USER_NAME, "");
            final String cmpId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");

            final String companyName = getSp().getString(SPConfig.LOG_USER_COMPANY_NAME, "");

            String url = NetConfig.MEETING_MANAGER
                    + "?contactPhone=%s&cmpId=%s&cmpName=%s&userId=%s";
            WebViewUtils.openHTML5InWebView(MyAppsActivity.this,
                    String.format(url, contactPhone, cmpId, companyName, userid), "会议管理",
                    app.getAppNo(), false, false, app.getAppNo());
        }

        /**
         * The company id fills both the cmpId and companyId slots, and logoUrl is left with no
         * value.
         */
        private void openweiluntan(SiApp app) {
            final String userid = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(
                    SPConfig.LOG_USER_ID, "");
            final String contactPhone = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(
                    SPConfig.LOG_USER_NAME, "");
            final String cmpId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(
                    SPConfig.LOG_USER_COMPANY_ID, "");
            final String companyName = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(
                    SPConfig.LOG_USER_COMPANY_NAME, "");
            final String userName = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(
                    "LOG_USER_REALNAME", "");

            String url = "http://forum.example:7090/bbs/index.do?appID=%s&userId=%s&contactPhone=%s&cmpId=%s&companyId=%s&userName=%s&companyName=%s&logoUrl=";
            WebViewUtils.openHTML5InWebView(MyAppsActivity.this,
                    String.format(url, app.getAppNo(), userid, contactPhone, cmpId, cmpId, userName, companyName),
                    "微论坛", app.getAppNo(), false, false, app.getAppNo());
        }

        /**
         * Reads parameters from the location protocol string. Without a "sid" parameter the page
         * opens at once with no session value. With one, a validation request runs for the app id,
         * and the returned appid and key build the final URL.
         */
        private void dealSILightHtml5(String location, final String appName, final String appId,
                final boolean navigation, final boolean titlebar) {
            final Map<String, String> params = StringUtils.getParamaterFromProtocol(location);
            boolean needVal = params.containsKey("sid");

            if (!needVal) {// 无需鉴权，直接打开
                String url = genHtml5Url(params, appId, null);
                WebViewUtils.openHTML5InWebView(MyAppsActivity.this, url, appName, appId, navigation, titlebar, "");
            } else {
                final Request request = new Request();
                request.setServiceCode(ServiceCodes.SI_VAL_HTML5_NATIVEAPP);
                request.setExtend("appid", appId);

                AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        SimpleProgressDialog.dismiss();
                        // A null result shows nothing and opens nothing.
                        if (result != null) {
                            Response response = (Response) result;

                            if (response.getResultCode() == Config.WEPI_HTTP_STATUS) {
                                SIValModel model = (SIValModel) response.getResult();
                                // Both appid and key must be non-empty; otherwise validation fails
                                // with a toast.
                                if (model == null || StringUtils.isEmpty(model.getAppid())
                                        || StringUtils.isEmpty(model.getKey())) {
                                    WepiToastUtil.showLong(MyAppsActivity.this, "鉴权失败");
                                } else {
                                    String url = genHtml5Url(params, model.getAppid(), model.getKey());
                                    WebViewUtils.openHTML5InWebView(MyAppsActivity.this, url, appName, appId,
                                            navigation, titlebar, "");
                                }
                            } else if (response.getResultCode() == NetworkServiceHelper.NET_ERROR_CODE) {
                                // Network errors get a timeout toast, and any other code is shown
                                // inside the failure message.
                                WepiToastUtil.showLong(getBaseContext(), "网络连接超时");
                            } else {
                                WepiToastUtil.showLong(MyAppsActivity.this, "鉴权失败「" + response.getResultCode() + "」");
                            }
                        }
                    }

                    @Override
                    public void onError(Exception result) {
                        SimpleProgressDialog.dismiss();
                    }

                    @Override
                    public Object doInBackground(Object... params) {
                        return ServiceFacade.App.callService(request);
                    }
                }, request);
            }
        }

        /**
         * Starts from the "arg0" parameter, then adds appID and sid only if sid is non-empty.
         * contactName and contactPhone take stored values instead of the given ones. Every other
         * key, arg0 included, is appended in map iteration order. For example, {arg0:H, k:v} with
         * appId 7 and no sid gives H?appID=7 followed by &arg0=H and &k=v in whatever order the
         * map yields.
         */
        private String genHtml5Url(Map<String, String> params, String appId, String sid) {
            StringBuffer website = new StringBuffer();
            website.append(params.get("arg0"));
            website.append("?appID=" + appId);
            if (!StringUtils.isEmpty(sid)) {
                website.append("&sid=" + sid);
            }
            if (params.containsKey("contactName")) {
                website.append("&contactName="
                        + BaseSharedPreferences.getInstance(MyAppsActivity.this)
                                .getString("LOG_USER_REALNAME", ""));
            }
            if (params.containsKey("contactPhone")) {
                website.append("&contactPhone="
                        + BaseSharedPreferences.getInstance(MyAppsActivity.this).getString(SPConfig.LOG_USER_NAME, ""));
            }
            for (String key : params.keySet()) {
                if (!key.equals("sid") && !key.equals("contactName") && !key.equals("contactPhone")) {
                    website.append("&" + key + "=" + params.get(key));
                }
            }
            return website.toString();
        }

        /**
         * Uses the local icon configured for the app type, or the default home icon when no config
         * matches the type.
         */
        private void showBasicIcon(ImageView icon, int type) {
            AppListConfig appConfig = AppListConfig.getAppByAppType(type);
            if (appConfig != null) {
                ImageCacheUtil.loadImageForLocal(icon, appConfig.getIconUrl());
            } else {
                ImageCacheUtil.loadImageForLocal(icon, R.drawable.icon_home_default);
            }
        }
    }

    /**
     * Listens for package add and remove broadcasts. These intents carry package: data URIs, so
     * the filter needs the "package" scheme to match them.
     */
    private void registerPkgReceiver() {
        pkgChangedReceiver = new PkgChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(pkgChangedReceiver, filter);
    }

    public class PkgChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String actualAction = intent.getAction();
            // Other actions are ignored. Add and remove both trigger the same reload.
            if (actualAction.equals(Intent.ACTION_PACKAGE_ADDED)
                    || actualAction.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                String schName = intent.getDataString();// format of schName
                                                        // --> package:xxxxx
                forceFetchAppList();
            }
        }
    }

    /**
     * Reloads only the order list from the database and rebinds orderAdapter. The basic list is
     * filtered in place when no company id is stored but is not reloaded or rebound here.
     */
    private void forceFetchAppList() {
        DatabaseOperationsSI dos = new DatabaseOperationsSI();
        orderApps = dos.selectAllAppOrderByTime(getSp().getString(SPConfig.LOG_USER_ID, ""));
        String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");

        if (StringUtils.isEmpty(companyId)) {
            Iterator<SiApp> it = basicApps.iterator();
            while (it.hasNext()) {
                SiApp _siapp = it.next();
                if (AppListConfig.meeting_manage.getAppType() == _siapp.getAppType()) {
                    it.remove();
                }
            }
        }
        orderAdapter.changeDataSource(orderApps);
        orderAdapter.notifyDataSetChanged();
    }
}
