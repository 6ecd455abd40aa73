/*
 * Bootstraps each process of the app as its Application: every process installs crash handling,
 * reads the version name, sets up the logger, registers three base service modules, starts the
 * message receiver service and opens the "wepi" database. Only the main and SI processes go on to
 * set up SMS observation, the speech, map and skin SDKs, the SSID config, the legacy database, the
 * upgrade step, the remaining service modules and the preference-change broadcaster. Process type
 * is worked out lazily by matching the current process name against the package name plus a
 * suffix, and cached in three Boolean fields. The main process also loads an IM module by
 * reflection and listens to its local broadcasts.
 */
package cn.mellerex.wepi.mclient;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.Module;
import cn.mellerex.wepi.mclient.constant.MsgTypes;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.freewifi.util.SSIDConfigurator;
import cn.mellerex.wepi.mclient.controller.freewifi.util.SSIDConfiguratorImpl;
import cn.mellerex.wepi.mclient.dao.InitDatabase;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.platform.service.AndroidHeartBeatService;
import cn.mellerex.wepi.mclient.platform.service.ReceiverMessageService;
import cn.mellerex.wepi.mclient.service.asynctask.GetUserPhotoAsyncTask;
import cn.mellerex.wepi.mclient.utils.ArrayUtils;
import cn.mellerex.wepi.mclient.utils.CheckVersionService;
import cn.mellerex.wepi.mclient.utils.CrashHandler;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.SkinManager;
import cn.mellerex.wepi.mclient.utils.SmsReceiverObserver;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.XBitmapUtilsHolder;
import cn.mellerex.wepi.mclient.utils.logger.FilePathGenerator;
import cn.mellerex.wepi.mclient.utils.logger.Log;
import cn.mellerex.wepi.mclient.utils.logger.LogFilter;
import cn.mellerex.wepi.mclient.utils.logger.LogFormatter;
import cn.mellerex.wepi.mclient.utils.security.MD5;

import com.baidu.mapapi.SDKInitializer;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class WepiApp extends MultiDexApplication {

	private static final String TAG = "WepiApp";
	
	/**
	 * Action of the broadcast sent when the session id or request URL preference changes; its
	 * extras carry the changed key and the current values of both preferences.
	 */
	public static final String ACTION_PREFERENCES_CHANGED = "WepiApp.ACTION_PREFERENCES_CHANGED";
	/**
	 * Extra key holding the name of the preference that changed.
	 */
	public static final String PREFERENCES_CHANGED_KEY = "WepiApp.PREFERENCES_CHANGED_KEY";

	public static final String LOG_TAG = "Mms";
	/**
	 * Suffixes appended to the package name to build the process names compared in
	 * initProcessTypes; ":remote" and ":remoteSI" both count as an SI process.
	 */
	private static final String PROCESS_PUSH = ":push";

	public static final String PROCESS_REMOTE = ":remote";
	public static final String PROCESS_REMOTE_SI = ":remoteSI";
	
	/**
	 * Starts as an empty array rather than null, so callers of the getter can iterate it before
	 * any setter call.
	 */
	private int[] notShowNotifyMsgTypes = new int[0];
	
	/**
	 * Assigned in onCreate; getApplication returns it as it is, so it is null until onCreate has
	 * run in this process.
	 */
	private static WepiApp wepiApp = null;


	private TelephonyManager mTelephonyManager;
	

	public String versionName;

	/**
	 * Resolved when the instance is constructed; initSSID only loads its config file in the main
	 * and SI processes.
	 */
	SSIDConfigurator cfg = SSIDConfiguratorImpl.getInstance();
	
	public boolean isShowDelete = false;
	
	private SharedPreferences.OnSharedPreferenceChangeListener mPfsChgLsn;

	/**
	 * Null means "not yet resolved"; initProcessTypes always fills all three flags together, on
	 * success and on failure.
	 */
	private Boolean mIsMainProcess = null;
	
	private Boolean mIsSIProcess = null;
	
	
	private Boolean mIsPushProcess = null;

	/**
	 * The crash handler is installed first so that failures in the later steps reach it. Base
	 * services, the receiver service and the "wepi" database are set up in every process. The
	 * heavier SDK and module setup is limited to the main and SI processes.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
        if (isMainProcess()) {
        }
		// Publishes the instance before readVerName runs, because readVerName reaches the package
		// name through getInstance.
		this.wepiApp = this;
		Log.d("WepiApp", "启动进程：" + Process.myPid() + "," + Process.myTid());
		
		initCrashHandler();
		readVerName();
		initDiagnoseLogger();
		initBaseService();

		startReceiverMessageService();
        // Opened before the process check, so every process gets the "wepi" database at schema
        // version 23.
        InitDatabase.getInstance().initDb(this, "wepi", 23);
		// Push and any other processes skip this block, so modules from initSpecialService and the
		// preference broadcaster exist only in main and SI processes.
		if (isMainProcess() || isSIProcess()) {
			Log.d(TAG, (isMainProcess() ? "主进程" : "SI进程") + "服务开始初始化");

			SmsReceiverObserver.init(this);
			// Builds the speech SDK parameter string "appid=" followed by the app id string
			// resource.
			StringBuffer param = new StringBuffer();
			param.append("appid=");
			param.append(getString(R.string.ift_app_id));
			SpeechUtility.createUtility(this, param.toString());
			SDKInitializer.initialize(this);
			SkinManager.init(this);
			initSSID();
            // A failure here is logged and not rethrown, so startup goes on; runUpgradeAction then
            // uses the DAO session and catches its own errors.
            try {
				DatabaseManager.getInstance().init(this, "old_wepi_db");
			}catch (Exception e){
				Log.d(TAG, "初始化数据库出现错误", e);
			}
			// Must follow the DatabaseManager init, because an upgrade writes a preference through
			// its DAO session.
			runUpgradeAction();
			initSpecialService();
			Log.d(TAG, (isMainProcess() ? "主进程" : "SI进程") + " 服务完成初始化");
			
			
			preparePreferencesBroadcastSource();
		}

		initIM();
		
		// The process name and pid are logged only in debug builds; a failed lookup is logged and
		// does not affect startup.
		if (Config.DEBUG) {
			try {
				ActivityManager.RunningAppProcessInfo pif = queryProcessInfo();
				Log.d(TAG, String.format("当前进程名称：%s, pid: %d", pif.processName, pif.pid));
			} catch (Exception ex) {
				Log.e(TAG, "获取进程信息出现异常", ex);
			}
		}
	}


	/**
	 * The listener is kept in a field so that onTerminate can unregister the same instance.
	 */
	private void preparePreferencesBroadcastSource() {
		final BaseSharedPreferences sp = BaseSharedPreferences.getInstance(this);
		mPfsChgLsn = new SharedPreferences.OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// Only the request URL and session id keys trigger a broadcast; changes to any
				// other key are ignored.
				if (SPConfig.LOG_REQUEST_URL.equals(key) || SPConfig.LOG_SESSION_ID.equals(key)) {
					Intent bcIntent = new Intent(WepiApp.ACTION_PREFERENCES_CHANGED);
					// Restricting the intent to this app's package keeps the session id out of
					// other apps' receivers.
					bcIntent.setPackage(WepiApp.this.getPackageName());
					bcIntent.putExtra(WepiApp.PREFERENCES_CHANGED_KEY, key);
					// Both values are sent whichever key changed, with "" when a value is absent,
					// so receivers always get a complete pair.
					bcIntent.putExtra(SPConfig.LOG_SESSION_ID, sp.getString(SPConfig.LOG_SESSION_ID, ""));
					bcIntent.putExtra(SPConfig.LOG_REQUEST_URL, sp.getString(SPConfig.LOG_REQUEST_URL, ""));
					WepiApp.this.sendBroadcast(bcIntent);
				}
			}
		};
		sp.registerOnSharedPreferenceChangeListener(mPfsChgLsn);
	}

	
	/**
	 * Synchronized so that concurrent first calls resolve the process type only once.
	 */
	public synchronized boolean isMainProcess() {
		if (mIsMainProcess == null) {
			initProcessTypes();
		}
		
		// Never null at this point, because initProcessTypes assigns all three flags on both of
		// its paths.
		return mIsMainProcess;
	}

	public synchronized boolean isSIProcess() {
		if (mIsSIProcess == null) {
			initProcessTypes();
		}
		
		return mIsSIProcess;
	}

	public synchronized boolean isPushProcess() {
		if (mIsPushProcess == null) {
			initProcessTypes();
		}
		
		return mIsPushProcess;
	}
	
	/**
	 * Example: with package name p, a process named "p:remoteSI" gives SI true, main false and
	 * push false; plain "p" gives main only. If no process entry matches the pid, or the lookup
	 * throws, all three flags become false.
	 */
	private void initProcessTypes() {
		try {
			ActivityManager.RunningAppProcessInfo psi = queryProcessInfo();
			String mainPrc = getPackageName();
			String siBGPrc = mainPrc + PROCESS_REMOTE;
			String siUIPrc = mainPrc + PROCESS_REMOTE_SI;
			String pushPrc = mainPrc + PROCESS_PUSH;

			Log.d(TAG, String.format("检查进程类型，应用包名为%s, 当前进程名称为%s", ArrayUtils.join(Arrays.asList(mainPrc, pushPrc, siBGPrc, siUIPrc), '、'), psi != null ? psi.processName : "未获取"));
			mIsSIProcess = psi != null && (siBGPrc.equals(psi.processName) || siUIPrc.equals(psi.processName));
			mIsMainProcess = psi != null && mainPrc.equals(psi.processName);
			mIsPushProcess = psi != null && pushPrc.equals(psi.processName);
		} catch (Exception e) {
			Log.d(TAG, "检查是否为进程类型时发生异常, WTF？！！！", e);
			mIsSIProcess = false;
			mIsMainProcess = false;
			mIsPushProcess = false;
		}
	}

	/**
	 * Scans the running processes for the entry whose pid equals this process's pid and returns
	 * null if none matches. Errors are left to the callers, both of which catch Exception.
	 */
	protected ActivityManager.RunningAppProcessInfo queryProcessInfo() throws Exception {
		ActivityManager.RunningAppProcessInfo result = null;
		int curPid = Process.myPid();
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (curPid == process.pid) {
				Log.d(TAG, "找到当前进程名称：" + process.processName);
				result = process;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Compares the installed versionCode with the stored "VERSIONCODE" (default 0), so a fresh
	 * install also counts as an upgrade. Example: stored 40 and installed 41 runs the actions once
	 * and stores 41; on the next start 41 > 41 is false and nothing runs.
	 */
	private void runUpgradeAction() {
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			int currentVersion = packInfo.versionCode;
			CheckVersionService checkVersionService = CheckVersionService.getInstance();
			checkVersionService.setCurrentVersionCode(currentVersion);
			BaseSharedPreferences sp = BaseSharedPreferences.getInstance(this);
			String useId = sp.getString(SPConfig.LOG_USER_ID, "");
			String cmpId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
			int versionCode = sp.getInt("VERSIONCODE", 0);

			if (currentVersion > versionCode) {
				// The new version is stored before the other actions, so if a later step throws,
				// the actions are not retried on the next start.
				sp.setInt("VERSIONCODE", currentVersion);


				DatabaseManager.getInstance().getDaoSession().getWePiPrefsDao().setStringValue("NEED_PUSH_VERSION", "", "Y");

				// The per-user key joins user id and company id with "_"; with neither logged in
				// it is just "_".
				sp.setLongByUserId(useId + "_" + cmpId, "ABOUT_WEPI_EARLY_NOTICE_TIME", System.currentTimeMillis());
			
				delErrorFile();

				sp.setBoolean("firstInstallation", true);
			}
		} catch (Exception e) {
			Log.d(TAG, "执行版本升级动作出现异常！！！", e);
		}
	}

	/**
	 * The cached file is named by the MD5 of the URL plus the URL's text from its last dot, e.g. a
	 * URL ending "codes.json" maps to "<md5>.json". A URL without a dot makes substring throw, and
	 * the empty catch then leaves the file alone.
	 */
	private void delErrorFile() {
		try {
			File cacheFileTmp = getFilesDir();
			String suffix = Config.URL_CODE_ERROR.substring(Config.URL_CODE_ERROR.lastIndexOf("."));

			String fileName = MD5.digestByMd5(Config.URL_CODE_ERROR) + suffix;
			File fileErrorCode = new File(cacheFileTmp, fileName);
			if (fileErrorCode.exists()) {
				fileErrorCode.delete();
			}
		} catch (Exception e) {
		}
	}

	private void initCrashHandler() {
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}

	/**
	 * Once onCreate has run in this process it returns the instance assigned there.
	 */
	public static synchronized WepiApp getInstance() {
		if (StringUtils.isNull(wepiApp)) {
			synchronized (WepiApp.class) {
				wepiApp = new WepiApp();
			}
		}
		return wepiApp;
	}

	/**
	 * Registers a module key with an implementation class name in ServiceFacade; these three are
	 * registered in every process.
	 */
	private void initBaseService() {
		ServiceFacade.App.init(Module.LOGIN_MODULE, "cn.mellerex.wepi.mclient.service.LoginLogicServiceImpl");
		ServiceFacade.App.init(Module.OUT_LOGIN, "cn.mellerex.wepi.mclient.service.LoginOutService");
		ServiceFacade.App.init(Module.FREE_WIFI_MODULE, "cn.mellerex.wepi.mclient.service.FreeWifiService");
	}

	/**
	 * The rest of the module registrations, reached only from the main and SI processes.
	 */
	private void initSpecialService() {
		ServiceFacade.App.init(Module.PUSHMESSAGE_MODULE, "cn.mellerex.wepi.mclient.service.PushMsgLogicServiceImpl");
		ServiceFacade.App.init(Module.ANNOUNCEMENT_MODULE, "cn.mellerex.wepi.mclient.service.AnnouncementLogicServiceImpl");
		ServiceFacade.App.init(Module.APP_LIST_MODULE, "cn.mellerex.wepi.mclient.service.AppLogicServiceImpl");
		ServiceFacade.App.init(Module.CONTACT_MODULE, "cn.mellerex.wepi.mclient.service.ContactLogicServiceImpl");
		ServiceFacade.App.init(Module.POP_CONTACT_MODULE, "cn.mellerex.wepi.mclient.service.PopContactLogicServiceImpl");
		ServiceFacade.App.init(Module.FORGOT_PWD_MODULE, "cn.mellerex.wepi.mclient.service.ForgotPwdServiceImpl");
		ServiceFacade.App.init(Module.VERITY_CODE_MODULE, "cn.mellerex.wepi.mclient.service.AutoCodeServiceImpl");
		ServiceFacade.App.init(Module.REGISTER_MODULE, "cn.mellerex.wepi.mclient.service.RegistrationServiceImpl");
		ServiceFacade.App.init(Module.COMPANY_NEWS_MODULE, "cn.mellerex.wepi.mclient.service.CompanyNewsLogicServiceImpl");
		ServiceFacade.App.init(Module.USER_INFO, "cn.mellerex.wepi.mclient.service.MyInfoDetailCodeServiceImpl");
		ServiceFacade.App.init(Module.USER_UPDATE_CHANGNICKNAME, "cn.mellerex.wepi.mclient.service.ChangeNicknameService");
		ServiceFacade.App.init(Module.USER_UPDATE_PASSWORD, "cn.mellerex.wepi.mclient.service.ChangePassWordService");
    	ServiceFacade.App.init(Module.PRIVILEGE_MODULE, "cn.mellerex.wepi.mclient.service.PurviewLogicServiceImpl");
		ServiceFacade.App.init(Module.ADD_MEMO, "cn.mellerex.wepi.mclient.service.AddMemoService");
		ServiceFacade.App.init(Module.UPDATE_MEMO, "cn.mellerex.wepi.mclient.service.UpdateMemoService");
		ServiceFacade.App.init(Module.MODULE_SHORTCUT, "cn.mellerex.wepi.mclient.service.ShortcutLogicServiceImpl");
        ServiceFacade.App.init(Module.NOTICE_MODULE, "cn.mellerex.wepi.mclient.service.NoticeLogicServiceImpl");
		ServiceFacade.App.init(Module.MODULE_FILE_UPLOAD, "cn.mellerex.wepi.mclient.service.UploadLoginServiceImpl");
		ServiceFacade.App.init(Module.MODULE_SI, "cn.mellerex.wepi.mclient.si.service.SILogicService");
		ServiceFacade.App.init(Module.DELETE_MEMO, "cn.mellerex.wepi.mclient.service.DeleteMemoService");
		ServiceFacade.App.init(Module.LOAD_MEMO, "cn.mellerex.wepi.mclient.service.LoadMemoService");
		ServiceFacade.App.init(Module.FEEDBACK_MODULE, "cn.mellerex.wepi.mclient.service.FeedBackServiceImpl");
		ServiceFacade.App.init(Module.TASK_OPERATION, "cn.mellerex.wepi.mclient.service.TaskOperationServiceImpl");
		ServiceFacade.App.init(Module.DOTOGETHER_MODULE, "cn.mellerex.wepi.mclient.service.DoTogetherServiceImpl");
		
		ServiceFacade.App.init(Module.TIANYI_MODULE, "cn.mellerex.wepi.mclient.service.TianyiServiceImpl");
		
		ServiceFacade.App.init(Module.HOMEPAGE_OPERATION_MODULE, "cn.mellerex.wepi.mclient.service.HomepageLogicServiceImpl");
		ServiceFacade.App.init(Module.MAIL189_MODULE, "cn.mellerex.wepi.mclient.service.Mail189ServiceImpl");
		
		ServiceFacade.App.init(Module.BANNER_MODULE, "cn.mellerex.wepi.mclient.service.BannerServiceImpl");
		
		ServiceFacade.App.init(Module.SURVEY_MODULE, "cn.mellerex.wepi.mclient.service.SurveyService");

		ServiceFacade.App.init(Module.SMS_MODULE, "cn.mellerex.wepi.mclient.service.SMSServiceImpl");
		
		ServiceFacade.App.init(Module.QQ_MODDULE, "cn.mellerex.wepi.mclient.service.ChangeQQServiceImpl");
		
		ServiceFacade.App.init(Module.WEIXIN_MODDULE, "cn.mellerex.wepi.mclient.service.ChangeWeixinServiceImpl");
		ServiceFacade.App.init(Module.EMAIL_MODDULE, "cn.mellerex.wepi.mclient.service.ChangeEmailServiceImpl");
		
		ServiceFacade.App.init(Module.SEX_MODDULE, "cn.mellerex.wepi.mclient.service.ChangeSexServiceImpl");
		
		ServiceFacade.App.init(Module.WEATHER_MODULE, "cn.mellerex.wepi.mclient.service.WeatherServiceImpl");
		
		ServiceFacade.App.init(Module.NEWS_MODULE, "cn.mellerex.wepi.mclient.service.NewsServiceImpl");
		
		ServiceFacade.App.init(Module.SHARE_ADDRESSLIST_MODULE, "cn.mellerex.wepi.mclient.service.ShareAddresslistServiceImpl");
		
		ServiceFacade.App.init(Module.ENTNEWS_MODULE, "cn.mellerex.wepi.mclient.service.EntNewsServiceImpl");

        ServiceFacade.App.init(Module.WEPIS, "cn.mellerex.wepi.mclient.service.WepiServiceImpl");

        ServiceFacade.App.init(Module.COMPANY_MODULE, "cn.mellerex.wepi.mclient.service.CompanyServiceImpl");

	}

	/**
	 * Runs in every process, not only the main one; onTerminate stops it only in the main process.
	 */
	private void startReceiverMessageService() {
		startService(new Intent(this.getApplicationContext(), ReceiverMessageService.class));
	}

	private void stopReceiverMessageService() {
		stopService(new Intent(getApplicationContext(), ReceiverMessageService.class));
	}

	/**
	 * Unlike getInstance, this never creates an instance and returns null before onCreate.
	 */
	public static synchronized WepiApp getApplication() {
		return wepiApp;
	}

	/**
	 * If the package lookup fails, versionName stays null.
	 */
	private void readVerName() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getInstance().getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * Runs only in the main process. The IM class is looked up by name, so if it is absent or its
	 * init throws, the failure is logged as a warning and startup goes on.
	 */
	private void initIM() {
		if (isMainProcess()) {
			try {
				// The IM module is loaded by reflection
				Class aECBaseClass = Class.forName("cn.evsario.im.ECBase");
				Method initMethod = aECBaseClass.getDeclaredMethod("init", Context.class);
				initMethod.invoke(aECBaseClass, this);
				// Reached only after the IM init succeeds, so the receiver is registered only when
				// the IM module is loaded.
				IntentFilter intentFilter = new IntentFilter("wepi_action_unread");
				intentFilter.addAction("wepi_action_get_user_info");
				LocalBroadcastManager.getInstance(this).registerReceiver(imReceiver, intentFilter);
			} catch (Exception e) {
				Log.w(TAG, "初始化IM模块失败", e);
			}
		}
	}

	/**
	 * Created when the instance is constructed, so the field is non-null in every process even
	 * though only the main process registers it.
	 */
	private BroadcastReceiver imReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("wepi_action_unread".equals(intent.getAction())) {
				// A missing extra is treated as 0 unread. The count is stored per user id and then
				// pushed to observers under event IM_UNREAD_CHANGED.
				int unReadCount = intent.getIntExtra("IM_UNREAD_COUNT", 0);
				BaseSharedPreferences sp = BaseSharedPreferences.getInstance(context);
				String userId = sp.getString(SPConfig.LOG_USER_ID, "");
				sp.setIntByUserId(userId, "IM_UNREAD_COUNT", unReadCount);
				Response response = new Response();
				response.setExtend("unread", unReadCount + "");
				MessageObservable.getInstance().notifyObservers(MsgTypes.IM_UNREAD_CHANGED, response);
			} else if ("wepi_action_get_photo".equals(intent.getAction())) {
            }else if ("wepi_action_get_user_info".equals(intent.getAction())){
				// The mobile array is passed on unchanged; the task fetches their photos off the
				// main thread.
				String[] mobiles =intent.getStringArrayExtra("IM_MOBILE_ARRAY");
				new GetUserPhotoAsyncTask(WepiApp.this.getApplicationContext(),mobiles).execute();
			}

		}
	};

	/**
	 * The diagnosed flag is read from preferences and defaults to Config.DEBUG. When it is set,
	 * DEBUG and above are also written to dated files; otherwise only INFO and above reach the
	 * console. Console output is on in both cases.
	 */
	private void initDiagnoseLogger() {
		Config.DIAGNOSED = BaseSharedPreferences.getInstance(this).getBoolean("cn.mellerex.wepi.mclient.constant.SPConfig.FLAG_DIAGNOSED", Config.DEBUG);
		Log.setLogFormatter(new LogFormatter.IDEAFormatter());
		Log.setLog2ConsoleEnabled(true);
		if (Config.DIAGNOSED) {
			Log.setFilePathGenerator(new FilePathGenerator.DateFilePathGenerator(Config.LOG_DIR, "diagnoses", ".log"));
			Log.addLogFilter(new LogFilter.LevelFilter(Log.LEVEL.DEBUG));
			Log.setLog2FileEnabled(true);
		} else {
			Log.addLogFilter(new LogFilter.LevelFilter(Log.LEVEL.INFO));
		}
	}

	@Override
	public void onTerminate() {
		if (isMainProcess()) {
			Log.d(TAG, "主进程被杀死，需停止通知服务");
			stopReceiverMessageService();

			MessageObservable.getInstance().clear();
			
			// Null in processes that never ran preparePreferencesBroadcastSource.
			if (mPfsChgLsn != null) {
				BaseSharedPreferences sp = BaseSharedPreferences.getInstance(this);
				sp.unregisterOnSharedPreferenceChangeListener(mPfsChgLsn);
			}
		}

		if (isMainProcess()) {
			Log.d(TAG, "推送进程被杀死，需停止长连接服务");
			Intent stopIntent = new Intent(this, AndroidHeartBeatService.class);
			stopIntent.setAction("cn.mellerex.wepi.keepalive.STOP");

			stopService(stopIntent);
		}
		// Releases the shared preferences singleton in every process, after the listener above has
		// been unregistered.
		BaseSharedPreferences.destroy();

        if (imReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(imReceiver);
        }
	}

	/**
	 * Frees the cached bitmap resources held by XBitmapUtilsHolder.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		XBitmapUtilsHolder.releaseResource();
	}
	
    /**
     * Created lazily on first call and reused afterwards.
     */
    public TelephonyManager getTelephonyManager() {
		if (mTelephonyManager == null) {
			mTelephonyManager = (TelephonyManager) this.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		}
		return mTelephonyManager;
	}

	/**
	 * Example: appNo "A1" gives Config.SI_ROOT + "A1/icon/"; a null appNo is concatenated as
	 * "null".
	 */
	public String getIconSiPath(String appNo){
		return Config.SI_ROOT+ appNo + "/icon/";
	}
	
	/**
	 * Returns the stored array itself, not a copy, so callers share it with later readers.
	 */
	public synchronized int[] getNotShowNotifyMsgTypes() {
		return notShowNotifyMsgTypes;
	}
	public synchronized void setNotShowNotifyMsgTypes(int[] notShowNotifyMsgTypes) {
		this.notShowNotifyMsgTypes = notShowNotifyMsgTypes;
	}
	
	/**
	 * A failure loading the SSID config is printed and does not stop startup.
	 */
	private void initSSID() {
		try {
			if(cfg != null) {
				cfg.loadCfgFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every trim level is logged, but bitmap resources are released only at TRIM_MEMORY_UI_HIDDEN,
	 * the level raised when the app's UI is no longer visible.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Log.d(TAG, "内存需回收：" + level);
		if (ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN == level) {
			XBitmapUtilsHolder.releaseResource();
		}
	}
}
