/*
 * Acts as the launch screen and routes the user once a connectivity broadcast reports the network
 * state. initView inflates the layout and registers MyReceiver. When the network is down, the
 * receiver shows a settings dialog. When it is up, the receiver calls initData, which picks one of
 * three paths. On a first install it opens HelpActivity after 2000 ms and tries to place a
 * launcher shortcut. For a tourist account, or when no saved name and password exist, it opens
 * LoginActivity. Otherwise it starts the inherited getUserCompanyAll request with the saved
 * credentials. The shortcut path relies on preference flags and on queries to launcher favorites
 * providers chosen by SDK level and device.
 */
package cn.mellerex.wepi.mclient.controller.start;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.NetConfig;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.controller.login.LoginUtile;
import cn.mellerex.wepi.mclient.controller.login.RegistrationPhoeActivity;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.AndroidDeviceUtils;
import cn.mellerex.wepi.mclient.utils.DensityUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.SystemUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 功能说明 ： 启动 页
 */
public class StartActivity extends LoginBaseActivity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Registered in initView and unregistered in onDestroy. Its broadcasts are what call initData,
	 * so this screen does not route anywhere until a connectivity broadcast arrives.
	 */
	private MyReceiver myReceiver;
	/**
	 * Keeps the no-network dialog so the receiver can dismiss it once the network returns. The APN
	 * dialog uses its own local reference and is never stored here.
	 */
	private ConfirmDialog dlg;
	/**
	 * Used both in the IntentFilter and again in onReceive to match the broadcast action.
	 */
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	private Animation animationAlpha;
	private Animation animationTranslate;
	ImageView bottom_btn_llyt;
	@Override
	public void initView() {
		DensityUtil.init(this);
		View view = LayoutInflater.from(this).inflate(R.layout.activity_start_page, null);
		setContentView(view);
		bottom_btn_llyt = (ImageView)findViewById(R.id.bottom_btn_llyt);
		BaseSharedPreferences.getInstance(WepiApp.getApplication())
				.getString(SPConfig.LOG_USER_ID, "");
		// Routing is not done here; it waits for the receiver, which calls initData.
		registerDateTransReceiver();// 注册网络检查广播重做时间类型

		initUI();
		initTitle();
		initListener();
		//----------友盟更新----------
		MobclickAgent.setDebugMode( NetConfig.DEBUG );
		MobclickAgent.updateOnlineConfig( this );
		MobclickAgent.openActivityDurationTrack(false);
	}

	private void initUI() {
	}

	private void initData() {
		// Both flags are reset to "N" on every routing pass, before the branch is chosen.
		getSp().setString(SPConfig.IS_EXPERIENCE_ACCOUNT, "N");
		getSp().setString("HAS_LOAD_DUI", "N");
		// firstInstallation defaults to true, so a device that never stored it takes the
		// help-screen path. This method never sets it to false.
		if(getSp().getBoolean("firstInstallation", true)){
			// The help screen opens 2000 ms later through a Handler on the main thread, while
			// createShortCut runs immediately.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(StartActivity.this, HelpActivity.class);
					startActivity(intent);
					finish();
				}
			}, 2000);
			createShortCut();


		}else if (!getSp().getBoolean("firstInstallation", true)){
			String name = getSp().getString("USER_NAME_KEY", "");
			boolean isTourist = LoginUtile.isTouristAccount(name);
			// A tourist account always goes to LoginActivity, even when credentials are saved.
			// Otherwise login() decides; when it returns true, this activity stays open while
			// getUserCompanyAll proceeds.
			if (isTourist || !login()) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	private void initListener() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in registerDateTransReceiver. Without it, the receiver would
		// stay registered against a destroyed activity.
		unregisterReceiver(myReceiver);
	}

	/**
	 * 注册网络检查广播重做时间类型
	 */
	private void registerDateTransReceiver() {
		myReceiver = new MyReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE_ACTION);
		filter.setPriority(1000);
		registerReceiver(myReceiver, filter);
	}


	private void startAnimation(){
		animationAlpha = new AlphaAnimation(0.0f,1.0f);
		animationAlpha .setDuration(500);

		animationTranslate = new TranslateAnimation(0,0, 0, -48);
		animationTranslate.setDuration(1000);
		animationTranslate.setFillAfter(true);
		animationTranslate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);// 控制部件的间距
				param.addRule(RelativeLayout.CENTER_HORIZONTAL);
				param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				param.setMargins(0, 0, 0, 48);
			}
		});
	}

	/**
	 * Returns true only when both the saved name and the saved password are non-empty. In that
	 * case it copies them into the inherited user and pas fields and calls getUserCompanyAll with
	 * the password first and the name second. If either value is empty, it returns false and sends
	 * no request.
	 */
	private boolean login() {
		boolean isLogin = false;

		String name = getSp().getString("USER_NAME_KEY", "");
		String pwd = getSp().getString("USER_PASSWORD_KEY", "");

		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
			user = name;
			pas = pwd;
			isLogin = true;
			getUserCompanyAll(pas, user, true);
		}else {
			isLogin = false;
		}
		return isLogin;
	}
	private void initTitle() {
		showActionBar(false);
	}

	@Override
	public void onClick(View v) {
		Intent i;
		// Each button starts its target and finishes this activity, so back never returns here.
		// The registration screen also receives inRegPageMark set to "start".
		switch (v.getId()) {
		case R.id.registerButton:
			i = new Intent(this, RegistrationPhoeActivity.class);
			i.putExtra("inRegPageMark", "start");
			startActivity(i);
			finish();
			break;
		case R.id.loginButton:
			i = new Intent(this, LoginActivity.class);
			startActivity(i);
			finish();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.registerButton:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
			
			}else if(event.getAction() == MotionEvent.ACTION_UP){
			
		}
		break;
		case R.id.loginButton:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
			}else if(event.getAction() == MotionEvent.ACTION_UP){
			}
			
			break;
		}
		// Returning false leaves the touch unconsumed, so ordinary click handling still reaches
		// onClick.
		return false;
	}
//-----------------广播接收类----------------------//
	/**
	 * 接收消息
	 */
	public class MyReceiver extends BroadcastReceiver {

		/**
		 * The availability check uses this context, captured at construction, not the context that
		 * onReceive is given.
		 */
		private Context mContext;

		public MyReceiver(final Context context) {
			mContext = context;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// 接收网络变化广播
			if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {
				// No network shows the settings dialog. An available network runs initData and
				// dismisses that dialog if one exists. Every "available" broadcast runs initData
				// again.
				if (!AndroidDeviceUtils.isNetworkAvailable(mContext)) {
					showSettingNetDialog();// 设置网络
				} else {
					initData();
					if(dlg!=null)
						dlg.dismiss();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isUsed = false;
		// Back sends the user to the home screen instead of finishing this activity and returns
		// true to consume the key. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 如果是服务里调用，必须加入new
														// task标识
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			isUsed = true;
		}
		else {
			isUsed = super.onKeyDown(keyCode, event);
		}
		return isUsed;
	}

	private void createShortCut(){
		// Passes this app's own package, so addShortcut takes its icon from this activity's
		// context.
		addShortcut(this, getPackageName() , getString(R.string.app_name), cn.mellerex.wepi.mclient.R.drawable.logo);
	}
	/**
	 * 添加快捷方式
	 *
	 * @param packageName
	 *            快捷操作的包名(java格式的包名)
	 * @param shortCutName
	 *            快捷方式的名称
	 * @param iconID
	 *            快捷方式的图标资源ID
	 * @return
	 */
	public boolean addShortcut(Context context, String packageName, String shortCutName, int iconID) {
			// Returns true at once when isaashortcut is already set. Returns false when
			// canshortcut is false, or when both launcher checks find an existing shortcut.
			// Otherwise it sends the install broadcast and returns true. The flag is written
			// before the broadcast goes out, so later calls never send it again.
			boolean canshortcut = getSp().getBoolean("canshortcut", true);
			boolean isaddshortcut = getSp().getBoolean("isaashortcut", false);
			if(!isaddshortcut){
				if (canshortcut) {
					// 得到程序包管理器
					PackageManager pm;
						if (!IfaddShortCut(context, shortCutName)||
								!hasShortcut(context)){
						getSp().setBoolean("isaashortcut", true);
						String title = "unknown";
						String ClzName = null;
						int iconid = 0;
						// 得到程序包管理器
						pm = context.getPackageManager();
						// 定义要打开外部程序的Intent
						Intent ai = new Intent(Intent.ACTION_MAIN, null);

						// 定义要打开外部程序的类型
						ai.addCategory(Intent.CATEGORY_LAUNCHER);

						// 查询并得到一个包管理器内所有应用程序都符合ai的列表
						List<ResolveInfo> best = pm.queryIntentActivities(ai, 1);
						// If no launcher activity of packageName matches, title stays "unknown",
						// iconid stays 0 and ClzName stays null. On a match, the class is always
						// this start activity, whatever activity the query returned.
						for (int i = 0; i < best.size(); i++) {
							if (best.get(i).activityInfo.packageName.equals(packageName)) {
								// 得到应用程序的名字
								title = shortCutName;
								// 取得应用程序的图标
								iconid = iconID;
								// 取得应用程序启动的类
								ClzName = "cn.mellerex.wepi.mclient.controller.start.StartActivity";
								// 跳出循环
								break;

							}
						}
						// 定义将要新增快捷键的Intent意图
						Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
						// 得到将要新增快捷键的名字
						shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
						// 设置是否允许重复创建快捷方式
						shortcut.putExtra("duplicate", false);
						// 定义快捷键初始化需要打开的类名
						ComponentName comp = new ComponentName(packageName, ClzName);

						// 得到启动快捷键的Intent意图
						Intent presentIntent = new Intent();
						// NEW_TASK with RESET_TASK_IF_NEEDED lets the shortcut start or bring
						// forward the app's task, as a launcher icon does.
						presentIntent.setAction(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
								.setComponent(comp).addCategory(Intent.CATEGORY_LAUNCHER);
						// 将准备用于启动快捷操作的Intent意图封装塞入将要新增快捷键的Intent意图之中
						shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, presentIntent);

						Context newPackageContext = null;//取快捷方式图标的上下文
						try{
							// The same package uses the given context directly; another package
							// needs createPackageContext. If that lookup fails, the broadcast is
							// sent without an icon extra.
							if (context.getPackageName().equals(packageName)){
								newPackageContext = context;
							}else {
								newPackageContext = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						if (newPackageContext!=null){
							Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(newPackageContext, iconid);
							shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
						}

						// 发送携带有应用程序快捷信息的广播
						context.sendBroadcast(shortcut);
						return true;
					}
				}
			} else {
				return true;
			}
		return false;
	}

	public boolean IfaddShortCut(Context context, String shortcutName){
		// Picks a launcher favorites provider, then looks for a row whose title is the trimmed
		// shortcut name and whose iconPackage is this package. Two listed models return true
		// without any query. For example, on API 14 the launcher2 provider is used whatever the
		// manufacturer.
		boolean isInstallShortcut = false;
		String man = getMobileManufacturer();
		ContentResolver cr = context.getContentResolver();
		int sdkInt = getSystemVersion();
		String model = getMobileModel();
		if ("HUAWEI P6-C00".equalsIgnoreCase(model)||("HUAWEI C8815".equalsIgnoreCase(model)&&sdkInt==Build.VERSION_CODES.JELLY_BEAN)){
			isInstallShortcut = true;
		}else {
			String AUTHORITY = "";
			if (sdkInt < Build.VERSION_CODES.FROYO) { // Android 2.1
				AUTHORITY = "content://com.android.launcher.settings/favorites?notify=true";
			} else if (sdkInt == Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // Android 4.0
				AUTHORITY = "content://com.android.launcher2.settings/favorites?notify=true";
			} else if (sdkInt == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 || sdkInt == Build.VERSION_CODES.JELLY_BEAN) { // Android 4.0.3 / 4.1
				if (man.contains("SAMSUNG")) {
					AUTHORITY = "content://com.sec.android.app.launcher.settings/favorites?notify=true";

					if ("GT-I9100".equals(model)) {
						AUTHORITY = "content://com.sec.android.app.twlauncher.settings/favorites?notify=true";
					}
				} else if (model.contains("HTC")) {
					AUTHORITY = "content://com.htc.launcher.settings/favorites?notify=true";
				} else if (man.contains("ZTE")) {
					AUTHORITY = "content://com.android.launcher2.settings/favorites?notify=true";
				} else if (man.contains("HUAWEI")) { // HUAWEI
					AUTHORITY = "content://com.huawei.launcher2.settings/favorites?notify=true";
				} else {
					AUTHORITY = "content://com.android.launcher.settings/favorites?notify=true";
				}
			} else if (man.contains("SAMSUNG")) {
				AUTHORITY = "content://com.sec.android.app.twlauncher.settings/favorites?notify=true";
			} else if (man.contains("HTC")) {
				AUTHORITY = "content://com.htc.launcher.settings/favorites?notify=true";
			} else if (man.contains("MOT") && model.contains("MT870")) {
				AUTHORITY = "content://com.android.launcher.settings/favorites?notify=true";
			} else if (model.contains("motorola")) {
				AUTHORITY = "content://com.android.launcher.settings/favorites?notify=true";
			} else {
				AUTHORITY = "content://com.android.launcher2.settings/favorites?notify=true";
			}
			if (StringUtils.isEmpty(AUTHORITY))
				return false;
			Cursor c = null;
			// Any exception from the query makes the method return false. A null cursor also
			// leaves the result false.
			try {
				c = cr.query(Uri.parse(AUTHORITY), new String[] { "title", "iconResource" },
						"title=? and iconPackage=?", new String[] { shortcutName.trim(), context.getPackageName() }, null);
			}catch (Exception e){
				e.printStackTrace();
				return false;
			}
			if (c != null && c.getCount() > 0) {
				isInstallShortcut = true;
			}
			if (c!=null)
				c.close();
		}
		return isInstallShortcut;
	}


	/**
	 * Reads a system property through the getprop command and keeps the first output line. A
	 * missing or empty line falls back to Build.MANUFACTURER. A value equal to UNKNOWN, ignoring
	 * case, is replaced by the model. Any other value is upper-cased, so the contains checks in
	 * IfaddShortCut compare against upper-case text.
	 */
	@SuppressLint("DefaultLocale")
	public final String getMobileManufacturer() {
		Process getMannufactirt = null;
		String mannufactirt = "";
		try {
			getMannufactirt = Runtime.getRuntime().exec("getprop apps.customerservice.device");
			BufferedReader br = new BufferedReader(new InputStreamReader(getMannufactirt.getInputStream()));
			mannufactirt = br.readLine();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (getMannufactirt != null) {
				// Ends the child process after reading or after a failure.
				getMannufactirt.destroy();
			}
		}
		if (TextUtils.isEmpty(mannufactirt)) {
			mannufactirt = Build.MANUFACTURER;
		}

		return mannufactirt.equalsIgnoreCase("UNKNOWN") ? getMobileModel()
				: mannufactirt.toUpperCase();
	}
	/**
	 * Queries only the default launcher provider and matches the trimmed app name alone, with no
	 * package condition. One listed model returns true without querying.
	 */
	private boolean hasShortcut(Context context) {
		boolean isInstallShortcut = false;
		String model = getMobileModel();
		if ("HUAWEI P6-C00".equalsIgnoreCase(model)){
			isInstallShortcut = true;
		}else {
			ContentResolver cr = context.getContentResolver();
			String AUTHORITY = "content://com.android.launcher.settings/favorites?notify=true";
			Uri CONTENT_URI = Uri.parse(AUTHORITY);
			Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" }, "title=?",
					new String[] { context.getString(R.string.app_name).trim() }, null);

			if (c != null && c.getCount() > 0) {
				isInstallShortcut = true;
			}
			if (c!=null)
				c.close();
		}
		return isInstallShortcut;
	}
	/**
	 * 获取手机型号
	 * @return 手机型号
	 */

	public static final String getMobileModel() {

		// Build.MODEL手机的型号
		return android.os.Build.MODEL;
	}
	public int getSystemVersion(){
		return android.os.Build.VERSION.SDK_INT ;
	}


	/**
	 * The dialog cannot be cancelled by touch, so the user leaves through Cancel, which finishes
	 * this activity, or through OK. Above API 10, OK opens the general settings screen; otherwise
	 * it opens the wireless settings.
	 */
	private void showSettingNetDialog(){
		dlg = new ConfirmDialog(this, getString(R.string.common_setting_net), getString(R.string.common_open_net), true);
		dlg.setCancelListener(new ConfirmDialog.ButtonCancelListener() {
			@Override
			public void onResult() {
				finish();
			}
		});
		dlg.setOKListener(new ConfirmDialog.ButtonOKListener() {
			@Override
			public void onResult() {

				if(android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){

					startActivity(new Intent("android.settings.SETTINGS")); //3.0以上打开设置界面

				}else{

					startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));

				}
			}
		});

		dlg.setCancelable(false);
		dlg.setCodeBackBool(false);
		dlg.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from a settings screen. The APN dialog
		// therefore reappears each time the type check still returns 2.
		if(SystemUtils.checkNetworkType(this) == 2){
			showSettingAPNNetDialog();
		}
	}
	private void showSettingAPNNetDialog(){
		// A local dialog, so the connectivity receiver never dismisses it. OK opens APN settings
		// without closing it; Cancel only dismisses it.
		final ConfirmDialog dlg = new ConfirmDialog(this, getString(R.string.common_setting_net), "您现在使用的是代理网络(CTWAP)，使用过程中会出现数据错误,微派领航建议您改用CTNET",true,"去设置",null);
		dlg.setCancelListener(new ConfirmDialog.ButtonCancelListener() {
			@Override
			public void onResult() {
				dlg.dismiss();
			}
		});
		dlg.setOKListener(new ConfirmDialog.ButtonOKListener() {
			@Override
			public void onResult() {
				startActivity(new Intent("android.settings.APN_SETTINGS"));
			}
		});

		dlg.setCancelable(false);
		dlg.setCodeBackBool(false);
		dlg.show();
	}
}
