/*
 * Shows the workbench: a four-column grid of app tiles under a banner, filled from the local app
 * database for the current user and company. onResume starts loadAppTask, which seeds the base app
 * list when the database is empty and passes the rows to loadApps, which marks installed APK
 * tiles, sorts them with the comparator and hands them to HomepageAdapter. Tapping a tile
 * dispatches on its app type to a native activity, a web view, or the SI launch or APK download
 * flow. Pushed messages, install callbacks and the unread-announcement request all lead back to a
 * loadApps(null) reload. The banner fragment is created here and its lifecycle is driven by hand
 * from this fragment's own callbacks.
 */
package cn.mellerex.wepi.mclient.controller.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.banner.BannerImageFragment;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.MsgTypes;
import cn.mellerex.wepi.mclient.constant.NetConfig;
import cn.mellerex.wepi.mclient.constant.SIConfig;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.ServiceCodes;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.controller.announcement.AnnouncementActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.contacts.ContactActivity;
import cn.mellerex.wepi.mclient.controller.dotogether.TogetherListActivity;
import cn.mellerex.wepi.mclient.controller.freewifi.component.WifiLaunchActivity;
import cn.mellerex.wepi.mclient.controller.home.adapter.HomepageAdapter;
import cn.mellerex.wepi.mclient.controller.login.LoginUtile;
import cn.mellerex.wepi.mclient.controller.my.WalletActivity;
import cn.mellerex.wepi.mclient.controller.news.NewsFragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.newtask.TaskCategoryActivity;
import cn.mellerex.wepi.mclient.controller.sms.ConversationList;
import cn.mellerex.wepi.mclient.controller.survey.SurveyListActivity;
import cn.mellerex.wepi.mclient.controller.task.TaskListActivity;
import cn.mellerex.wepi.mclient.controller.tianyi.auth.MailV2Auth;
import cn.mellerex.wepi.mclient.controller.timetracking.TimeTrackingActivity;
import cn.mellerex.wepi.mclient.controller.wepis.WepisActivity;
import cn.mellerex.wepi.mclient.controller.wepiteam.WepiTeamActivity;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ContactRequest;
import cn.mellerex.wepi.mclient.model.vo.AnnouncementLatestModel;
import cn.mellerex.wepi.mclient.model.vo.AnnouncementRequestModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.platform.service.AppTask;
import cn.mellerex.wepi.mclient.platform.service.SIMessageService;
import cn.mellerex.wepi.mclient.service.DownloadApkService;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.si.entity.SIValModel;
import cn.mellerex.wepi.mclient.si.manager.SIStartManager;
import cn.mellerex.wepi.mclient.tourist.FunShowActivity;
import cn.mellerex.wepi.mclient.utils.DESede;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.WebViewUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;
import cn.mellerex.wepi.si.parser.Parser;
import cn.mellerex.wepi.si.parser.info.AppInfo;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 工作台列表页
 */
public class HomeViewFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, DownloadApkService.IRootMobile, AdapterView.OnItemLongClickListener {

	private static final String TAG = "HomeViewFragment";
	/** 列表布局 */
	private GridView mListView;
	/** 列表适配器 */
	private HomepageAdapter mAdapter;
	/**
	 * Rebuilt from the hosting activity on every onCreateView call; only used there to inflate the
	 * cached root view.
	 */
	private LayoutInflater mFactory;
	/**
	 * Root view kept across onCreateView calls, so the grid, adapter and banner are built once per
	 * fragment instance and reused afterwards.
	 */
	private View view;

	/**
	 * Icon loader shared with the adapter; its cache is released in onDestroy.
	 */
	private AppPhotoLoader mLoader;

	/**
	 * Set by onValRootBefore and cleared by onValRootAfter or by a finished loadApps run; while
	 * true, onResume skips the database reload.
	 */
	boolean root;

	/**
	 * Whether this page currently counts as shown for analytics; startPage and endPage flip it so
	 * every page start is paired with exactly one page end.
	 */
	private boolean isSelected;
	
	/**
	 * Read once in onCreate, so a user id stored later is not seen by this instance; it also
	 * prefixes the user-company key used for database queries.
	 */
	private String userId;

	/**
	 * Orders tiles for display: the "more" tile always goes last, all others sort by ascending
	 * position, and equal positions fall back to ascending modified time. For example, tiles at
	 * positions 2 and 2 modified at 100 and 200 keep that order, while a "more" tile at position 0
	 * still sorts after a tile at position 5.
	 */
	private static Comparator<SiApp> comparator = new Comparator<SiApp>() {
		@Override
		public int compare(SiApp thisVal, SiApp anotherVal) {
			long thisValPosition = thisVal.getPosition();
			long anotherValPosition = anotherVal.getPosition();
			int i = 0;
			long thisValType = thisVal.getAppType();
			long anotherValType = anotherVal.getAppType();
			// The "more" checks come first so that its own position and time are never compared;
			// two "more" tiles fall through to the position rule.
			if (thisValType == AppListConfig.more.getAppType()
					&& anotherValType != AppListConfig.more.getAppType()) {
				i = 1;
			} else if (anotherValType == AppListConfig.more.getAppType()
					&& thisValType != AppListConfig.more.getAppType()) {
				i = -1;
			} else if (thisValPosition < anotherValPosition) {
				i = -1;
			} else {
				if (thisValPosition == anotherValPosition) {
					long thisValTime = thisVal.getModified();
					long anotherValTime = anotherVal.getModified();
					if (thisValTime < anotherValTime) {
						i = -1;
					} else {
						if (thisValTime == anotherValTime) {
							i = 0;
						} else {
							i = 1;
						}
					}
				} else {
					i = 1;
				}
			}
			return i;
		}
	};
	/**
	 * Banner fragment created in onCreate and never attached through a fragment transaction, which
	 * is why every lifecycle method below forwards to it.
	 */
	BannerImageFragment pager;

	String imei;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fragment lifecycle calls onCreate before onCreateView, so pager already exists when it
		// is used below.
		mFactory = LayoutInflater.from(getActivity());
		if (view == null) {
			view = mFactory.inflate(R.layout.fragment_home, null);
			mLoader = new AppPhotoLoader(getActivity(), R.drawable.icon_home_default);
			// The banner builds its own view here so that pager.getView() is ready when it is
			// added to the banner layout a few lines further down.
			pager.onCreateView(inflater, container, savedInstanceState);
			mListView = (GridView) view.findViewById(R.id.my_GridView);
			mListView.setNumColumns(4);
			mListView.setOnItemClickListener(this);
			mListView.setOnItemLongClickListener(this);
			// A zero cache colour hint stops the grid from painting a solid colour behind items
			// while scrolling.
			mListView.setCacheColorHint(0);
			LinearLayout linear = (LinearLayout) view
					.findViewById(R.id.banner_layout);
			linear.addView(pager.getView());
			
			mAdapter = new HomepageAdapter(getActivity(),mLoader);
			mListView.setAdapter(mAdapter);
			// The adapter doubles as recycler listener so it is told when a tile view is recycled.
			mListView.setRecyclerListener(mAdapter);
		} else {
			// A view that still has a parent cannot be returned again, since Android refuses to
			// add a child that is already attached; detaching it lets the cached view be reused
			// when the fragment is shown again.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getDeviceId needs the phone-state permission; the result is kept in imei for the life of
		// the fragment.
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		// Registers for the types listed in getMessageTypes; the matching detach is in onDestroy.
		MessageObservable.getInstance().attach(this);
		userId = BaseSharedPreferences.getInstance(WepiApp.getApplication())
				.getString(SPConfig.LOG_USER_ID, "");
		// Starts as selected so the first onResume reports the page start.
		isSelected = true;
		pager = new BannerImageFragment(getActivity());
		pager.onCreate(savedInstanceState);
	}

	/**
	 * Called when this page becomes the visible one; it moves focus to the banner and, only if the
	 * page was not already counted as shown, reports a page start.
	 */
	public void startPage() {
		// 绑定默认焦点
		if (pager != null) {
			pager.setDefaultFocusable();
			// 取消mListView焦点
			mListView.setFocusable(false);
		}

		// 当前模块信息统计
		if (!isSelected) {
			isSelected = true;
			MobclickAgent.onPageStart("I_010");
			MobclickAgent.onResume(getActivity());
		}
	}

	/**
	 * Counterpart of startPage: reports a page end only if a start is outstanding, so repeated
	 * calls stay balanced.
	 */
	public void endPage() {
		// 当前模块信息统计
		if (isSelected) {
			isSelected = false;
			MobclickAgent.onPageEnd("I_010");
			MobclickAgent.onPause(getActivity());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped while the download service is checking root, so the grid is not reloaded
		// underneath that flow.
		if (!root) {
			new loadAppTask().execute();
		}
		// 当前模块信息统计
		if (isSelected) {
			MobclickAgent.onPageStart("I_010");
			MobclickAgent.onResume(getActivity());
		}

		pager.onResume();

		// Each resume refreshes the announcement unread count from the server, which in turn
		// triggers another grid reload when it succeeds.
		reqUnreadAnnountNumber();
	}

	@Override
	public void onPause() {
		super.onPause();

		// 当前模块信息统计
		if (isSelected) {
			MobclickAgent.onPageEnd("I_010");
			MobclickAgent.onPause(getActivity());
		}
		pager.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must run before the fragment goes away, or the shared observable keeps delivering
		// messages to a dead fragment.
		MessageObservable.getInstance().detach(this);
		mLoader.clear();
		pager.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		pager.onLowMemory();
	}

	/**
	 * Reloads the tiles on a background task: a null list means read all apps for the user and
	 * company from the database, a non-null list is used as is. The background step marks each APK
	 * tile as installed or not, sorts with the comparator and clears root; the UI step drops
	 * meeting-management tiles when no company id is stored and hands the list to the adapter.
	 */
	@SuppressWarnings("unchecked")
	private void loadApps(List<?> result) {
		final String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		// Key the app rows are stored under, built as userId + "_" + companyId; with user "u1" and
		// company "c9" it is "u1_c9", and with no company it is "u1_".
		final String userCompanyId = userId+"_"+companyId;
		new AsyncTask<List<?>, Void, List<?>>() {

			@Override
			protected List<?> doInBackground(List<?>... params) {
				List<SiApp> mData = null;
				try {
					new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
					if (params[0] == null) {
						mData = new DatabaseOperationsSI().selectAllApp(userCompanyId, companyId);
					} else {
						mData = (List<SiApp>) params[0];
					}
					//验证是否安装
					for (int i=0;i < mData.size();i++) {
						SiApp app = mData.get(i);
						// Only APK tiles have an install state; other types keep whatever
						// installed flag they carried.
						int type = app.getAppType();
						if(type == AppListConfig.apk.getAppType()) {
							AppInfo appInfo = Parser.parserApp(app.getDuiJson());
							if(appInfo != null) {
								// The package name comes from the packageName parameter of the
								// location parsed out of the tile's JSON descriptor; if the
								// descriptor does not parse, the tile's installed flag is left
								// unchanged.
								String packageName = StringUtils.getParamaterFromProtocol(appInfo.getLocation()).get("packageName");
								boolean isInstalled = checkPkgInstallStatus(packageName);
								if(isInstalled) {
									app.setInstalled(true);
								} else  {
									app.setInstalled(false);
								}
							}
						}
					}
					Collections.sort(mData, comparator);
					root = false;
				} catch (Exception e) {
				}
				return mData;
			};

			@Override
			protected void onPostExecute(List<?> result) {
				// Without a company id the meeting-management tile is removed; the iterator's
				// remove is used so the list can be changed while walking it.
				if(StringUtils.isEmpty(companyId)) {
					for (Iterator<?> iterator = result.iterator(); iterator.hasNext();) {
						SiApp _siapp = (SiApp) iterator.next();
						if(AppListConfig.meeting_manage.getAppType() == _siapp.getAppType()) {
							iterator.remove();
						}
					}
				}
				mAdapter.changeDataSource(result);
				// The first reload of this fragment instance also starts SIMessageService with the
				// user-info action; needLoad keeps that from repeating on later reloads.
				if (!needLoad) {
					Intent service = new Intent(getActivity(),SIMessageService.class);
					service.setAction("ACTION_USER_INFO");
					getActivity().startService(service);
					needLoad = true;
				}
			};
		}.execute(result);
	}
	
	/**
	 * False until the first loadApps result reaches the UI, then true for the rest of this
	 * instance.
	 */
	private boolean needLoad;
	
	/**
	 * Asks the package manager for the package; any exception, including the not-found case or a
	 * null name, is taken as not installed.
	 */
	private boolean checkPkgInstallStatus(String packageName) {
		boolean isInstalled = false;
		try {
			getActivity().getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
			isInstalled = true;
		} catch (Exception e) {
			
		}
		return isInstalled;
	}

	/**
	 * Set while a tap is being dispatched; a tap that arrives while it is set returns at once, and
	 * it is cleared when onItemClick finishes.
	 */
	boolean ItemClick;

	/**
	 * Looks up the tapped SiApp and branches on its app type; types not listed fall through and do
	 * nothing. Several branches also reset the tile's unread count before or after opening it.
	 */
	@Override
	public void onItemClick(AdapterView<?> procent, View view, int position,
			long id) {
		if (ItemClick == true) {
			return;
		} else {
			ItemClick = true;
		}
		SiApp app = (SiApp) procent.getAdapter().getItem(position);
		int type = app.getAppType();
		if (type == AppListConfig.announcement.getAppType()) {
			// 调用原生页面
			Intent intent = new Intent(getActivity(),
					AnnouncementActivity.class);
			intent.putExtra("number", app.getNumber());
			startActivity(intent);

		} else if (type == AppListConfig.freewifi.getAppType()) {
			// 启动免费wifi模块
			Intent _intent = new Intent(getActivity(), WifiLaunchActivity.class);
			startActivity(_intent);
		} else if (type == AppListConfig.news.getAppType()) {
			// 调用原生页面
			Intent _intent = new Intent(getActivity(),
					NewsFragmentTabsPager.class);
			startActivity(_intent);
		} else if (type == AppListConfig.together.getAppType()) {

			// Tourist accounts, recognised by the stored user name, get a feature showcase page in
			// place of the real module; the same check guards the task and bulk SMS tiles.
			if (LoginUtile.isTouristAccount(getSp().getString(
					"USER_NAME_KEY", null))) {
				openTouristFunModel(AppListConfig.together);
			} else {
				// 一起干
				startActivity(new Intent(getActivity(), TogetherListActivity.class));
			}
		} else if (type == AppListConfig.mail189.getAppType()) {
			MailV2Auth.getInstance().validateMail189(getActivity());

			UmengEventConfig.collectUmengClickEvent(getActivity(), "F_040");
		} else if (type == AppListConfig.calendar.getAppType()) {
			// 履历
			startActivity(new Intent(getActivity(),
					TimeTrackingActivity.class));
		} else if (type == AppListConfig.task.getAppType()) {

			if (LoginUtile.isTouristAccount(getSp().getString(
					"USER_NAME_KEY", null))) {
				openTouristFunModel(AppListConfig.task);
			} else {
				// 进入老任务模块列表
				startActivity(new Intent(getActivity(), TaskListActivity.class));
			}
		} else if (type == AppListConfig.wepiteam.getAppType()) {
			// 微团队
			startActivity(new Intent(getActivity(), WepiTeamActivity.class));

		} else if (type == AppListConfig.survey.getAppType()) {
			// 调查
			startActivity(new Intent(getActivity(), SurveyListActivity.class));
		} else if (type == AppListConfig.weiluntan.getAppType()) {
			openweiluntan(app);
		} else if (type == AppListConfig.weidian.getAppType()) {
			openweidian(app);
		}  else if (type == AppListConfig.meeting_manage.getAppType()) {
			openMeetingManager(app);
		}
		else if (type == AppListConfig.wepis.getAppType()) {
			// 万聘圈
			startActivity(new Intent(getActivity(), WepisActivity.class));
		} else if (type == AppListConfig.payment.getAppType()) {
			// 我帮缴
			openWallet(app);
		} 
		
		// 薪资条
		 else if (type == AppListConfig.wagefunction.getAppType()) {
			 // Salary slips and scheduling are plain web pages opened with the user and company
			 // ids appended to their configured URLs.
			 opemWeb("工资条", "wagefunction",  false, true,
						 "wagefunction", NetConfig.WEPI_SALARY_URL,true);
		}
		
		// 排班
		 else if (type == AppListConfig.schedulfunction.getAppType()) {
			 opemWeb("排班", "schedulfunction",  false, true,
						 "schedulfunction", NetConfig.WEPI_SHCHEDUL_URL,true);
		}
		 
		 
		else if (type == AppListConfig.si.getAppType()
				|| type == AppListConfig.html.getAppType()
				|| type == AppListConfig.apk.getAppType()) {

			UmengEventConfig.collectUmengClickEvent(getActivity(), "F_170", app.getAppName());
			// An APK that is not installed is downloaded instead of launched; this fragment is the
			// IRootMobile callback, so the root and install callbacks below reach it.
			if(type == AppListConfig.apk.getAppType() && !app.isInstalled()) {
				//走下载安装流程
				DownloadApkService apkService = new DownloadApkService(view);
				String downFormat = SIConfig.APK_DOWN;
				// The download address is SIConfig.APK_DOWN formatted with the app number passed
				// twice.
				apkService.start(String.format(downFormat, app.getAppNo(),app.getAppNo()),this);
				
			} else {
				// si应用
				if (app.getDuiJson() != null && !app.getDuiJson().equals("")) {
					//清除si应用未读数
					BaseSharedPreferences.getInstance(WepiApp.getApplication())
					.addConfigInfo(app.getUserId()+app.getAppNo(), 0);
					app.setNumber(0);
					SimpleProgressDialog.show(getBaseActivity());
					SIStartManager siStartManager = new SIStartManager(
							getBaseActivity());
					siStartManager.start(app);
				} else if (type == AppListConfig.si.getAppType()) {
					if (app.getDuiJson() == null) {
						app.setVesition(app.getVesition());
						ArrayList<SiApp> apps = new ArrayList<SiApp>();
						apps.add(app);
						new AppTask(getActivity(), null, apps).execute();
					}
				}
			}
		} else if (type == AppListConfig.ipa.getAppType()) {
			WepiToastUtil.showLong(
					getActivity(),
					String.format("%s产品暂时没有提供Android版本，若要使用请更换终端或者联系单位管理员。",
							app.getAppName()));
		} else if (type == AppListConfig.bulksms.getAppType()) {
			if (LoginUtile.isTouristAccount(getSp().getString(
					"USER_NAME_KEY", null))) {
				openTouristFunModel(AppListConfig.bulksms);
			} else {
				startActivity(new Intent(getActivity(), ConversationList.class));
			}
		} else if (type == AppListConfig.more.getAppType()) {
			// 进入详情页面
			startActivity(new Intent(getActivity(), HomeAppActivity.class));
		} else if (type == AppListConfig.entnews.getAppType()) {
			// 调用原生页面
			Intent _intent = new Intent(getActivity(),
					NewsFragmentTabsPager.class);
			_intent.putExtra("newModelName", "entNews");
			startActivity(_intent);

		} else if (type == AppListConfig.benevolence.getAppType()
				|| type == AppListConfig.benevolence_track.getAppType()) {
			openBenevolence(app);
		} else if (type == AppListConfig.newtask.getAppType()) {
			// 进入新任务模块列表
			Intent intent = new Intent(getActivity(),
					TaskCategoryActivity.class);
			startActivity(intent);
			// The new-task tile clears its unread count after the activity has been started.
			DatabaseOperationsSI.setNumberByAndAppNo(
					userId,
					app.getAppNo(), 0);
		}

		ItemClick = false;
	}
	
	/**
	 * Opens a URL in the in-app web view, appending "1=1" first so every later parameter can start
	 * with "&": a base URL without "?" gains "?1=1", one that already has a query gains "&1=1".
	 * With the flag set the result then ends in "&userId=<id>&companyId=<company>".
	 */
	private void opemWeb(String appName, String appId,
			boolean navigation, boolean titlebar, String appNo, String url, boolean addUserAndrCompIdParam) {
	   String s;
		if(url.contains("?")) {
			s = url + "&1=1";
		} else {
			s = url + "?1=1";
		}
		if(addUserAndrCompIdParam) {
			String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
			s = s + "&userId="+userId+"&companyId="+companyId;
		}
		Log.i(TAG, "请求Web地址："+s);
		WebViewUtils.openHTML5InWebView(getActivity(), s, appName, appId,
				navigation, titlebar, appNo);
	}
	
	/**
	 * Builds the benevolence page URL from the user id and app number, clears the tile's unread
	 * count in the database, and opens it titled with the tile's description; any exception is
	 * printed and the page is not opened.
	 */
	private void openBenevolence(SiApp app) {
		try {
			String userid = getSp().getString(SPConfig.LOG_USER_ID, "");
			String companyid = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
			String parm = String.format("userId=%s&appNo=%s&os=android/ios",userid,app.getAppNo());
			String url = NetConfig.BENEVOLENCE_URL+parm;

			//清除历史浮标
			int cleanSize = DatabaseOperationsSI.setNumberByAndAppNo(userId, app.getAppNo(), 0);
			Log.d(TAG, "清除爱心活动/印记未读数"+cleanSize);

			WebViewUtils.openHTML5InWebView(getActivity(),url, app.getDescription(), app.getAppNo(), false, false, app.getAppNo());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Formats the stored phone, real name, company id, company name and app number into a fixed
	 * URL template, in that order, and opens it in the web view.
	 */
	private void openweidian(SiApp app) {
		
		String contactPhone = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_NAME, "");
		String cmpId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
		String companyName = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_NAME, "");
		String userName = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString("LOG_USER_REALNAME", "");
		String url = "http://shop.example:6685/weipai/company.action?contactPhone=%s&contactName=%s&cmpId=%s&cmpName=%s&appID=%s";
		
		WebViewUtils.openHTML5InWebView(getActivity(), String.format(url,contactPhone,userName,cmpId,companyName,app.getAppNo()), "微店", app.getAppNo(), false, false, app.getAppNo());
	
	}
	
	/**
	 * Same pattern as openweidian, but the stored company id fills both the cmpId and companyId
	 * parameters of the template.
	 */
	private void openweiluntan(SiApp app) {
	
		String userid = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_ID, "");
		String contactPhone = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_NAME, "");
		String cmpId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
		String companyName = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_NAME, "");
		String userName = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString("LOG_USER_REALNAME", "");
		String url = "http://bbs.example:7090/bbs/index.do?appID=%s&userId=%s&contactPhone=%s&cmpId=%s&companyId=%s&userName=%s&companyName=%s&logoUrl=";
		
		WebViewUtils.openHTML5InWebView(getActivity(), String.format(url,app.getAppNo(),userid,contactPhone,cmpId,cmpId,userName,companyName), "微论坛", app.getAppNo(), false, false, app.getAppNo());
		
	}

	/**
	 * The format arguments must follow the placeholder order of the template: phone, company id,
	 * company name, then user id.
	 */
	private void openMeetingManager(SiApp app) {
		
		// 会议管理
		String userid = getSp().getString(SPConfig.LOG_USER_ID, "");
		String contactPhone = getSp().getString(SPConfig.LOG_USER_NAME, "");
		String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		String companyName = getSp().getString(SPConfig.LOG_USER_COMPANY_NAME, "");

		String url = NetConfig.MEETING_MANAGER+"?contactPhone=%s&companyId=%s&cmpName=%s&userId=%s";

		WebViewUtils.openHTML5InWebView(getActivity(), String.format(url,contactPhone,companyId,companyName,userid), "会议管理", app.getAppNo(), false, false, app.getAppNo());

	}

	private void openWebViewWepis(SiApp app) {

		try {
			String contactPhone = getSp().getString(SPConfig.LOG_USER_NAME, "");
			String cmpId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
			
			String parm = String.format("mobile=%s&companyId=%s&uuid=%s", contactPhone,cmpId,imei);

			String crypto = DESede.encryptAndBase64(Config.DES_KEY, parm.getBytes("UTF-8"));

			String s = NetConfig.WEPIS + "k=" + crypto;
			String url = NetConfig.WEPIS + "k="+ URLEncoder.encode(crypto, "UTF-8");

			WebViewUtils.openHTML5InWebView(getActivity(),url, app.getDescription(), app.getAppNo(), false, false, app.getAppNo());
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 打开自己的钱包
	private void openWallet(SiApp app) {
		Intent my_wallet = new Intent(getActivity(), WalletActivity.class);
		// 清除缴费未读数
		int cleanSize = DatabaseOperationsSI.setNumberByAndAppNo(userId,app.getAppNo(), 0);
		Log.d(TAG, "清除缴费未读数"+cleanSize);
		startActivity(my_wallet);
	}

	// 处理si轻应用并处理该应用的唯一性，并传递相关身份信息
	private void dealSILightHtml5(final String location, final String appName,
			final String appId, final boolean navigation,
			final boolean titlebar) {

		final Map<String, String> params = StringUtils
				.getParamaterFromProtocol(location);
		boolean needVal = params.containsKey("sid");
		if (!needVal) {
			final String url = genHtml5Url(params, appId, null);
			WebViewUtils.openHTML5InWebView(getActivity(), url, appName, appId,
					navigation, titlebar, "");
		} else {
			final Request request = new Request();
			request.setServiceCode(ServiceCodes.SI_VAL_HTML5_NATIVEAPP);
			request.setExtend("appid", appId);
			cn.mellerex.wepi.mclient.utils.AsyncTask.getInstance().execute(
					new cn.mellerex.wepi.mclient.utils.AsyncTask.TaskCallback() {

				@Override
				public void onPreExecute() {
				}

				@Override
				public Object doInBackground(Object... params) {
					return ServiceFacade.App.callService(request);
				}

				@Override
				public void onPostExecute(Object result) {
					SimpleProgressDialog.dismiss();

					if (result != null) {
						Response response = (Response) result;
						if (response.getResultCode() != Config.WEPI_HTTP_STATUS) {
							if (response.getResultCode() == NetworkServiceHelper.NET_ERROR_CODE) {
								WepiToastUtil.showLong(getActivity(),
										"网络连接超时");
							} else {
								WepiToastUtil
										.showLong(
												getActivity(),
												"鉴权失败「"
														+ response
																.getResultCode()
														+ "」");
							}
						} else {
							SIValModel model = (SIValModel) response
									.getResult();
							if (model != null
									&& !StringUtils.isEmpty(model.getAppid())
									&& !StringUtils.isEmpty(model.getKey())) {
								String url = genHtml5Url(params,
										model.getAppid(), model.getKey());
								WebViewUtils.openHTML5InWebView(getActivity(),
										url, appName, appId, navigation,
										titlebar, "");
							} else {
								WepiToastUtil.showLong(getActivity(),
										"鉴权失败");
							}
						}
					}
				}

				@Override
				public void onError(Exception result) {
					SimpleProgressDialog.dismiss();
				}

			}, request);
		}

	}

	private String genHtml5Url(Map<String, String> params, String appId,
			String sid) {
		StringBuffer website = new StringBuffer();
		website.append(params.get("arg0"));
		website.append("?appID=" + appId);
		if (!StringUtils.isEmpty(sid)) {
			website.append("&sid=" + sid);
		}

		if (params.containsKey("contactName")) {
			website.append("&contactName="
					+ BaseSharedPreferences.getInstance(getActivity())
							.getString("LOG_USER_REALNAME", ""));
		}

		if (params.containsKey("contactPhone")) {
			website.append("&contactPhone="
					+ BaseSharedPreferences.getInstance(getActivity())
							.getString(SPConfig.LOG_USER_NAME, ""));
		}

		for (String key : params.keySet()) {
			if (!key.equals("sid") && !key.equals("contactName")
					&& !key.equals("contactPhone")) {
				website.append("&" + key + "=" + params.get(key));
			}
		}
		return website.toString();
	}

	private void sendSms() {
		Intent mIntent = new Intent(getActivity(), ContactActivity.class);
		ContactRequest mRequest = new ContactRequest();
		mRequest.setShowUserType("E");
		mRequest.setmFucntionType("FUN_MANY_SEND_SMS");
		mRequest.setSelect(true);
		mIntent.putExtra(ContactRequest.KEY, mRequest);
		startActivity(mIntent);

		UmengEventConfig.collectUmengClickEvent(getActivity(), "F_080");
	}

	/**
	 * Message types this fragment receives through MessageObservable; only those also listed in
	 * handleMessageOnUi cause a reload, and the others reach it without any effect here.
	 */
	@Override
	public int[] getMessageTypes() {
		return new int[] {
				MsgTypes.INFORMATION_MSG,
				MsgTypes.SI_UPDATE_MSG,
				MsgTypes.SI_MSG, MsgTypes.ANOUNCEMENT_DOWNNEW_MSG, MsgTypes.ANOUNCEMENT_RECEIVENNEW_MSG,
				MsgTypes.WEPITEAM_MSG, MsgTypes.TASK_UPDATE, 90022,
				MsgTypes.APPLY_OR_INVITE_MSG, MsgTypes.RETREAT_COMPANY_MSG, MsgTypes.SURVEY_UPDATE,
				MsgTypes.MEETING, MsgTypes.ENT_NEWS_NEW_MSG, MsgTypes.BENEVOLENCE, MsgTypes.WAGE_FUNCTION, MsgTypes.SCHEDUL_FUNCTION,
				MsgTypes.BENEVOLENCE_TRACK, MsgTypes.PAYMENT,
				MsgTypes.NEW_TASK, MsgTypes.CHANGE_COMPANY,
				MsgTypes.REMOVE_COMPANY};

	}

	/**
	 * Any listed change to app data rebuilds the whole grid from the database via loadApps(null),
	 * including the announcement message this class posts itself after refreshing the unread
	 * count.
	 */
	@Override
	public void handleMessageOnUi(int action, Response response) {
		if (action == MsgTypes.SI_UPDATE_MSG
				|| action == MsgTypes.WEPITEAM_MSG
				|| action == 90022
				|| action == MsgTypes.ANOUNCEMENT_RECEIVENNEW_MSG
				|| action == MsgTypes.APPLY_OR_INVITE_MSG
				|| action == MsgTypes.RETREAT_COMPANY_MSG
				|| action == MsgTypes.SURVEY_UPDATE
				|| action == MsgTypes.MEETING
				|| action == MsgTypes.TASK_UPDATE
				|| action == MsgTypes.ENT_NEWS_NEW_MSG
				|| action == MsgTypes.BENEVOLENCE
				|| action == MsgTypes.BENEVOLENCE_TRACK
				|| action == MsgTypes.PAYMENT
				|| action == MsgTypes.WAGE_FUNCTION
				|| action == MsgTypes.SCHEDUL_FUNCTION
				|| action == MsgTypes.NEW_TASK) {
			// 应用数据有变化，重新加载列表
			loadApps(null);
		}
	}

	/**
	 * Asks the server for the latest announcement count for this user and company, passing the
	 * current time as the last update time. On a successful result the count is stored in
	 * preferences for the user, copied onto the announcement tile in the database, and announced
	 * to observers.
	 */
	private void reqUnreadAnnountNumber() {
		AnnouncementRequestModel requestModel = new AnnouncementRequestModel();
		String companyId = BaseSharedPreferences.getInstance(
				WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID,
				"");
		requestModel.setCompanyId(companyId);
		requestModel.setLastUpdateTime(String.valueOf(System
				.currentTimeMillis()));
		requestModel.setUserId(userId);

		final Request req = new Request();
		req.setServiceCode(280001);
		req.putParam(requestModel);
		asyncMessage(req, new cn.mellerex.wepi.mclient.utils.AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage(req);
			}

			@Override
			public void onPostExecute(Object result) {

				Response resp = (Response) result;
				if (resp != null
						&& cn.mellerex.wepi.mclient.constant.Config.WEPI_HTTP_STATUS == resp
								.getResultCode()) {
					AnnouncementLatestModel bean = (AnnouncementLatestModel) resp
							.getResult();
					BaseSharedPreferences.getInstance(
							WepiApp.getApplication()).setStringByUserId(userId,
							SPConfig.ANNOUNCEMNET_NUMBER,
							bean.getCount());
					// Treats an empty count, a null count and the literal text "null" alike as
					// "0", so parseInt below gets a number in those cases; any other non-numeric
					// text would make parseInt throw.
					String s = StringUtils.isEmpty(bean.getCount()) ? "0"
							: bean.getCount() == null ? "0" : bean.getCount()
									.equals("null") ? "0" : bean.getCount();
									
					//更新本地未读数
					DatabaseOperationsSI.countNumberByAndAppNo(userId, AppNoType.announcement.getValue());
					DatabaseOperationsSI.setNumberByAndAppNo(userId, AppNoType.announcement.getValue(), Integer.parseInt(s));
									
					
					// This notification comes back to handleMessageOnUi of this fragment and
					// reloads the grid, which is how the new count reaches the tile.
					MessageObservable.getInstance().notifyObservers(
							MsgTypes.ANOUNCEMENT_RECEIVENNEW_MSG, resp);
				}

			}

			@Override
			public void onError(Exception e) {

			}

		});
	}

	@Override
	public void onInstallFail() {
		
	}

	/**
	 * A finished install changes which APK tiles count as installed, so the grid is reloaded to
	 * refresh them.
	 */
	@Override
	public void onInstallSuccess() {
		loadApps(null);
	}
	
	/**
	 * The download service calls this before its root check, and onResume stops reloading until
	 * onValRootAfter or a finished loadApps clears the flag.
	 */
	@Override
	public void onValRootBefore() {
		root = true;
	}

	@Override
	public void onValRootAfter() {
		root = false;
	}
	
	/**
	 * A long press on any tile except "more" opens the grid editing screen; returning true
	 * consumes the event so no click follows it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		SiApp app = (SiApp) mListView.getAdapter().getItem(position);
		int type = app.getAppType();
		if (type != AppListConfig.more.getAppType()) {
			startActivity(new Intent(getActivity(), DynamicGridActivity.class));
		}
		return true;
	}
	
	/**
	 * 打开游客功能展示页
	 */
	private void openTouristFunModel(AppListConfig appType) {
		Intent intent = new Intent(getActivity(), FunShowActivity.class);
		intent.putExtra("appType", appType.ordinal());
		startActivity(intent);
	}
	
	/**
	 * First step of the reload chain started from onResume: reads the app rows for the user and
	 * company and, if there are none, inserts one row per base app before reading again. The
	 * result goes to loadApps, which does the install check and sorting on a second background
	 * task.
	 */
	class loadAppTask extends AsyncTask<Void, Void, List<?>> {

		private static final int IO_BUFFER_SIZE = 4 * 1024;

		@Override
		protected List<?> doInBackground(Void... params) {
			String companyId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
			String userCompanyId = userId+"_"+companyId;
			DatabaseOperationsSI db = new DatabaseOperationsSI();
			List<SiApp> mData = db.selectAllApp(userCompanyId,companyId);
			if (mData.isEmpty()) {
				// 本地无数据时写入基础应用列表
				for (AppListConfig app : AppListConfig.getBaseAppList()) {
					// Each seeded row is built from the config entry's fields plus the current
					// time in milliseconds as a string, and is stored under the same user-company
					// key that the query uses.
					SiApp siApp = new SiApp(app.getAppNo(), app.getAppName(),
							app.getDescription(), userCompanyId, null, "3", null,
							null, null, null,
							String.valueOf(System.currentTimeMillis()), "",
							app.getAppType(), 0, 0, app.getVisible(), app
									.getAppType());
					db.insertSiApp(siApp);
				}
				// Read again after seeding so the returned list holds the rows as the database
				// stores them rather than the objects built above.
				mData = db.selectAllApp(userCompanyId,companyId);
			}
			return mData;
		}

		@Override
		protected void onPostExecute(List<?> result) {
			super.onPostExecute(result);
			loadApps(result);
		}

		public void copy(InputStream in, OutputStream out) throws IOException {
			byte[] b = new byte[IO_BUFFER_SIZE];
			int read;
			while ((read = in.read(b)) != -1) {
				out.write(b, 0, read);
			}
		}
	}	

}
