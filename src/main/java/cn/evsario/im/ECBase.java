/*
 * Sets up the IM layer: init stores the application context, prepares preferences, toasts,
 * contacts and content observers, restores the saved user profile, readies the database and, when
 * an account is saved, starts the SDK, then configures the image loader. A local broadcast
 * receiver handles login, logout and user-info actions. The static isLogout flag decides whether a
 * login broadcast also resets the database and starts the SDK. Contacts are written from the
 * user-info broadcast through analyzeData, and from initUserInfo once the server accepts the
 * user's name and sex.
 */
package cn.evsario.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.evsario.im.common.CCPAppManager;
import cn.evsario.im.common.ECContentObservers;
import cn.evsario.im.common.utils.ECNotificationManager;
import cn.evsario.im.common.utils.ECPreferenceSettings;
import cn.evsario.im.common.utils.ECPreferences;
import cn.evsario.im.common.utils.LocalDrawDownloader;
import cn.evsario.im.common.utils.LogUtil;
import cn.evsario.im.common.utils.ToastUtil;
import cn.evsario.im.core.ClientUser;
import cn.evsario.im.storage.AbstractSQLManager;
import cn.evsario.im.storage.ContactSqlManager;
import cn.evsario.im.storage.ConversationSqlManager;
import cn.evsario.im.storage.GroupMemberSqlManager;
import cn.evsario.im.storage.GroupNoticeSqlManager;
import cn.evsario.im.storage.GroupSqlManager;
import cn.evsario.im.storage.IMessageSqlManager;
import cn.evsario.im.storage.ImgInfoSqlManager;
import cn.evsario.im.storage.WePiProfiles;
import cn.evsario.im.ui.SDKCoreHelper;
import cn.evsario.im.ui.chatting.IMChattingHelper;
import cn.evsario.im.ui.contact.ContactLogic;
import cn.evsario.im.ui.contact.ECContacts;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.socialize.utils.Log;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;

import im.yixin.sdk.util.StringUtil;

import java.io.File;
import java.io.InvalidClassException;
import java.util.ArrayList;

/**
 * 云通讯IM模块初始化入口
 *
 */
public class ECBase {

	/**
	 * 日志输出标签
	 */
	private static final String TAG = ECBase.class.getSimpleName();
	
	/**
	 * One receiver instance is kept for the process and re-registered each time init is given a
	 * new context.
	 */
	private static WepiBrocastReceiver receiver;
	
	/**
	 * Starts as true, so the first login broadcast resets the database and starts the SDK. Logout
	 * sets it back to true and login sets it to false.
	 */
	private static boolean isLogout = true;

	
    /**
	 * 全局上下文
	 */
	private static Context mContext;
	
	public static void init(Context context) {
		// Runs before mContext is assigned, because it compares the incoming context with the
		// previous mContext to decide whether to register again.
		monitorWePiLoginState(context);
		mContext = context;
		
		//注册全局ContentObserver监听
		ECContentObservers.getInstance().initContentObserver(mContext);
		// Later managers such as ECPreferences and ContactLogic run after the shared context is
		// set here.
		CCPAppManager.setContext(mContext);

		//云通讯Preference，主要存储应用配置参数
		ECPreferences.init(mContext);
		//Toast消息提示初始化
		ToastUtil.init(context);
		//全局联系人管理初始化
		ContactLogic.init(context);
		//清空当前聊天联系人
		setChattingContactId();
		
		//初始化用户数据
		WePiProfiles.restoreUserProfile();
		
		// Must follow restoreUserProfile, since the database is only touched when the restored
		// profile has a non-empty userId.
		resetInitDbState();
		
    	// Without a saved account the SDK is not started here; the login broadcast starts it
    	// later.
    	if (WePiProfiles.userProfile != null 
    			&& StringUtil.isNotBlank(WePiProfiles.userProfile.account)) {
			//已有登录账号时初始化SDK
			SDKCoreHelper.init(mContext);
		}
    	//初始化图片加载器
    	initImageLoader(mContext);
	}
	
	public static void resetInitDbState() {
		//数据库表初始化
    	if (WePiProfiles.userProfile != null && !TextUtils.isEmpty(WePiProfiles.userProfile.userId)) {
    		// On a repeat initialisation, each table manager is reset before
    		// AbstractSQLManager.init runs again.
    		if (AbstractSQLManager.isInitialBefore()) {// 已初始化过则先重置各表管理器
    			GroupSqlManager.reset();
    			ImgInfoSqlManager.reset();
    			GroupNoticeSqlManager.reset();
    			ConversationSqlManager.reset();
    			ContactSqlManager.reset();
    			IMessageSqlManager.reset();
    			GroupMemberSqlManager.reset();
    		}
    		// Uses mContext, so this method relies on init or the receiver having set the context
    		// first.
    		AbstractSQLManager.init(mContext);
		}
	}
	
	public static void monitorWePiLoginState(Context context) {
		// With the same context nothing happens. With a different one, an existing receiver is
		// unregistered before being registered again, so it is never registered twice.
		if (mContext != context) {
			if (receiver != null) {
				LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
			} else {
				receiver = new WepiBrocastReceiver();
			}
			
			IntentFilter intentFilter = new IntentFilter("wepi_action_logout");
			intentFilter.addAction("wepi_action_login");
			intentFilter.addAction("wepi_action_user_info");
			LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
		}
	}
	
	private static class WepiBrocastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Logout clears notifications, logs the SDK out, wipes the stored profile and marks
            // the state as logged out.
            if ("wepi_action_logout".equals(intent.getAction())) {
    			//清除所有通知
                ECNotificationManager.getInstance().forceCancelNotification();
    			// 注销SDK
    			SDKCoreHelper.logout();
    			WePiProfiles.cleanUserProfile();
    			isLogout = true;
            } else if ("wepi_action_login".equals(intent.getAction())) {
            	WePiProfiles.initUserProfile(intent.getExtras());
            	WePiProfiles.saveUserProfile();
            	// Only a login that follows a logout, or the initial state, resets the database
            	// and starts the SDK. Repeated login broadcasts only refresh and save the profile.
            	if (isLogout) {
            		resetInitDbState();
            		SDKCoreHelper.init(context);
            	}
            	isLogout = false;
            } else if ("wepi_action_user_info".equals(intent.getAction())) {
            	// The extras carry parallel arrays of mobiles, names and logos, as read by
            	// analyzeData.
            	Bundle bundle = intent.getExtras();
            	analyzeData(bundle);
            }
        }
    }
	
	public static Context getContext() {
		return mContext;
	}

	/**
	 * 清空当前聊天联系人ID
	 */
	private static void setChattingContactId() {
	    try {
	        // An empty string means no contact is currently being chatted with.
	        ECPreferences.savePreference(ECPreferenceSettings.SETTING_CHATTING_CONTACTID, "", true);
		} catch (InvalidClassException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * 初始化图片加载器
	 */
	private static void initImageLoader(Context context) {
		// Downloaded images are cached under this subdirectory of the app's own cache location.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "wepi/im/image");
		// Uses 4 loader threads at priority NORM_PRIORITY - 2 (5 - 2 = 3). LIFO order loads the
		// newest requests first. The same md5 generator names both the disk cache and its file
		// names.
		ImageLoaderConfiguration.Builder bd = new ImageLoaderConfiguration.Builder(context)
			.imageDownloader(new LocalDrawDownloader(context))
			.threadPoolSize(4)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.memoryCache(new UsingFreqLimitedMemoryCache(20))
			.diskCacheFileNameGenerator(CCPAppManager.md5FileNameGenerator)
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.diskCache(new UnlimitedDiskCache(cacheDir, null, CCPAppManager.md5FileNameGenerator))
			.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
	    
	    ImageLoaderConfiguration config = bd.build();
         // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
	}

    /**
     * 设置个人信息（昵称、性别），成功后缓存到本地
     */
    public static void initUserInfo() {
        // Needs the SDK chat manager to be running and WePiProfiles.userProfile to be non-null.
        // Name and sex come from the stored profile.
        SDKCoreHelper.getECChatManager().setPersonInfo(WePiProfiles.userProfile.realName, WePiProfiles.userProfile.sex, "", new ECChatManager.OnSetPersonInfoListener() {
                    @Override
                    public void onSetPersonInfoComplete(ECError errorCode, final int version) {
                        // The version is stored before the result is checked, so it is updated
                        // even when the call fails.
                        IMChattingHelper.getInstance().mServicePersonVersion = version;
                        // Only error code 200 counts as success; any other code just logs a
                        // message.
                        if (200 == errorCode.errorCode) {
                            try {
                                ClientUser clientUser = CCPAppManager.getClientUser();
                                if(clientUser != null){
                                    clientUser.setUserId(WePiProfiles.userProfile.account);
                                    clientUser.setUserName(WePiProfiles.userProfile.realName);
                                    clientUser.setSex(WePiProfiles.userProfile.sex);
                                    // Birth is always set to 0 here; the profile carries no birth
                                    // date.
                                    clientUser.setBirth(0L);
                                    clientUser.setpVersion(version);
                                    CCPAppManager.setClientUser(clientUser);

                                    // 缓存自己联系人信息到数据库中
                                    ECContacts contacts = new ECContacts();
                                    contacts.setClientUser(clientUser);
                                    // The client user's string form is saved in preferences, then
                                    // the user is inserted as a contact with their sex.
                                    ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_REGIST_AUTO, clientUser.toString(), true);
                                    ContactSqlManager.insertContact(contacts, clientUser.getSex());
                                }
							} catch (InvalidClassException e) {
								e.printStackTrace();
							}
                        } else {
                            Log.d(TAG, "设置用户信息失败,请稍后重试");
                        }
                    }
                });
	}
	
	/**
	 * 是否查看debug/log日志
	 * 在&lt;![CDATA[debug]]&gt;和&lt;![CDATA[release]]&gt;
	 * 属性文件中配置
	 * 值如下：<br/>
	 * &lt;<code>meta-data android:value="{值}" android:name="LOGGING" /&gt;</code>
	 * {值}为true或false<br/>
	 * true为输出
	 * @return true 输出，反之为fasle
	 */
	public boolean getLoggingSwitch() {
		// Stays false if the package lookup throws NameNotFoundException.
		boolean logging = false;
		try {
			ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
			logging = info.metaData.getBoolean("LOGGING");
			LogUtil.w("[ECApplication - getLogging] logging is: " + logging);
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return logging;
	}
	
	
	/**
	 * 是否为Alpha测试
	 * 在&lt;![CDATA[debug]]&gt;和&lt;![CDATA[release]]&gt;
	 * 属性文件中配置
	 * 值如下：<br/>
	 * &lt;<code>meta-data android:value="{值}" android:name="ALPHA" /&gt;</code>
	 * {值}为true或false</br>
	 * @return true 为Alpha版本，反之为fasle
	 */
	public boolean getAlphaSwitch() {
		// Stays false if the package lookup throws NameNotFoundException.
		boolean isAlpha = false;
		try {
			ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
			isAlpha = info.metaData.getBoolean("ALPHA");
			LogUtil.w("[ECApplication - getAlpha] Alpha is: " + isAlpha);
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isAlpha;
	}
	
	public static void analyzeData(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		// Reads ARRAYS_COUNT, then keys ARRAY_INDEX0 up to count-1. For example, a count of 3
		// reads ARRAY_INDEX0, ARRAY_INDEX1 and ARRAY_INDEX2. A missing count gives 0 and an empty
		// list.
		int size = bundle.getInt("ARRAYS_COUNT", 0);
		ArrayList<String[]> list = new ArrayList<String[]>(size);
		for (int index = 0; index < size; index ++) {
			list.add(bundle.getStringArray("ARRAY_INDEX" + index));
		}
		
		String [] [] arrays = list.toArray(new String[0][]);
		
		// Exactly three arrays are required, in the order mobiles, names, logos; any other count
		// stores nothing.
		if (arrays == null || arrays.length != 3) {
			return;
		}
		String [] mobiles = arrays [0];
		String [] userNames = arrays [1];
		String [] logos = arrays [2];
		if (mobiles == null || userNames == null || logos == null) {
			return;
		}
		// The loop is bounded by the mobiles array, so userNames and logos must be at least as
		// long.
		for (int index = 0; index < mobiles.length; index ++) {
			ECContacts contacts = new ECContacts(mobiles [index]);
			contacts.setNickname(userNames [index]);
			// With no logo, the remark becomes an image URL built from the name and mobile;
			// otherwise the given logo is used.
			if (TextUtils.isEmpty(logos [index])) {
				contacts.setRemark(IMChattingHelper.buildWPImageURL(userNames [index], mobiles [index]));
			} else {
				contacts.setRemark(logos [index]);
			}
			
			// Passes 0 as the second argument, which initUserInfo fills with the user's sex.
			ContactSqlManager.insertContact(contacts, 0);
		}
	}
}
