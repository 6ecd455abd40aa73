/*
 * Collects the key names used for SharedPreferences entries, along with a few default values and
 * codes kept beside them. Each constant's value, not its Java name, is the stored key, so two
 * constants with the same value read and write one entry, and changing a value leaves data saved
 * under the old key unreachable. Some keys are public static but not final, so any assignment
 * elsewhere changes the key for every later reader. A few members are not key names at all:
 * boolean defaults, a tag value, integer codes and an in-memory flag.
 */
package cn.mellerex.wepi.mclient.constant;

/**
 * SharedPreferences 配置常量类
 * 注意 键值对的命名规则不要用SharedPreferencesManager所保留的键名
 */
public class SPConfig {
	/**
	 * HEAD_FROM and IS_EXPERIENCE_ACCOUNT are not final, and the value of HEAD_FROM differs from
	 * its name, so stored data holds it as ACCESS_FROM.
	 */
	public static String HEAD_FROM = "ACCESS_FROM";
	public static String IS_EXPERIENCE_ACCOUNT = "is_experience_account";
	/**
	 * A boolean value rather than a key name; being true, any read that falls back to it reports
	 * the flag as set when the entry is missing.
	 */
	public static final boolean BOOLEAN_DEFAULT = true;
	public static final String SHOW_INVITATION = "SHOW_INVITATION";//是否是批量导入邀请信息
	// 登录信息
	public static String LOG_USER_NAME = "LOG_USER_NAME";// 登录账号信息
	public static String LOG_USER_PHONE = "LOG_USER_PHONE";// 用户个人的手机号码
	public static String LOG_USER_SEX = "LOG_USER_SEX";
	public static String LOG_USER_LOGO = "LOG_USER_LOGO";
	/**
	 * IS_COMPANY_MANAGER and LOG_COMPANYMANAGER below hold different values, so they name two
	 * separate stored entries even though both names mention the manager role.
	 */
	public static String IS_COMPANY_MANAGER = "IS_COMPANY_MANAGER";
	public static String LOG_USER_ID = "LOG_USER_ID";
	public static String LOG_USER_COMPANY_ID = "LOG_USER_COMPANY_ID";
	public static String SUCCESS_GET_COMPANY_ID = "SUCCESS_GET_COMPANY_ID";
	public static String UP_LOG_USER_COMPANY_ID = "UP_LOG_USER_COMPANY_ID";
	public static String ORG_ID = "ORG_ID";
	public static String LOG_REQUEST_URL = "LOG_REQUEST_URL";//请求的地址
	public static String LOG_ACCESS_SERVICE_NAME = "LOG_ACCESS_SERVICE_NAME";//访问的服务
	public static String LOG_SESSION_ID = "LOG_SESSION_ID";//用户sessionid
	public static String LOG_COMPANYMANAGER = "login_manager";//'0 普通用户 1管理员 2 企业管理员',
	public static String LOG_USER_LEVEL = "LOG_USER_LEVEL";//账号等级(0 为普通用户/1为VIVA用户/2为企业用户管理员)
	public static String LOG_USER_COMPANY_NAME = "LOG_USER_COMPANY_NAME";//用户所在企业名字
	public static String LOG_USER_COMPANY_LOGO_URL = "LOG_USER_COMPANY_LOGO_URL";//用户所在企业logo
	
	/**
	 * A mutable boolean held in memory, not a key; it is not persisted by itself and starts as
	 * true each time the class loads.
	 */
	public static boolean IS_SAME_LASTTIME = true;

	/**
	 * These two values are lowercase, unlike most keys here; a lookup must match the exact case,
	 * since SharedPreferences compares keys as plain strings.
	 */
	public static String LOGIN_USER_PSW = "login_psw";
	public static String LOGIN_USER_TIME = "login_user_time";
	
	/**
	 * The values drop the LOG_ prefix of their Java names, so for example LOG_EXP_PRE_USER_ID
	 * reads and writes the entry EXP_PRE_USER_ID.
	 */
	public static final String LOG_EXP_PRE_USER_ID = "EXP_PRE_USER_ID";// 异常处理记录上次登陆用户名
	public static final String LOG_EXP_PRE_COMPANY_ID = "EXP_PRE_COMPANY_ID";// 异常处理记录上次登陆用户所在的企业ID
	
	public static final String LOG_EXP_USER_NAME="LOG_EXP_USER_NAME";//用户名
	
	public static final String LOG_USER_REALNAME="LOG_USER_REALNAME";//真实用户名
	
	public static final String LOG_PREVIOUS_USER = "LOG_PREVIOUS_USER";//上一次的登录账户

	public static final String USER_NAME_KEY = "USER_NAME_KEY";//用户名
	public static final String USER_PASSWORD_KEY = "USER_PASSWORD_KEY";//用户密码
	public static final String USER_IF_LOGIN = "USER_IF_LOGIN";//用户是否已登录
	public static final String CONTACTS_TYPE_BIG = "CONTACTS_TYPE_BIG";//通讯录记录类型
	
	//台易登录系列
	public static final String TIANYI_USERNAME = "TIANYI_USERNAME";//台易通信服USERNAME
	public static final String TIANYI_PASS = "TIANYI_PASS";//台易通信服PASS
	public static final String TIANYI_TOKEN = "TIANYI_TOKEN";//台易token
	/**
	 * The V2 token and signature are stored under their own keys, apart from TIANYI_TOKEN, so
	 * writing one of them leaves the others unchanged.
	 */
	public static final String TIANYI_TOKEN_V2 = "TIANYI_TOKEN_V2";//台易tokenV2版本
	public static final String TIANYI_SIGNATURE_V2 = "TIANYI_SIGNATURE_V2";//台易tokenV2版本
	
	// 邮件读取/更新时间
	public static final String MAIL_LAST_UPDATE_TIME = "MAIL_LAST_UPDATE_TIME.[PHONE]";
	/**
	 * This key and the one on each side of it end in the literal text .[PHONE]; the bracketed text
	 * is part of the stored key unless a caller rewrites the string first.
	 */
	public static final String MAIL_APPID = "MAIL_APPID.[PHONE]";
	public static final String MAIL_BIND_TIME = "MAIL_BIND_TIME.[PHONE]";
	public static final String MAIL189_SYNC = "MAIL189_SYNC";
	public static final String MAIL_LAST_SYNC_CONTACT = "MAIL_LAST_SYNC_CONTACT";
	public static final String MAIL_TOKEN_EXPIRE = "MAIL_TOKEN_EXPIRE";
	// 是否新装ｗｅｐｉｃｌｉｅｎｔ,是否需要启动ＨＥＬＰ
	public static final String FIRST_INSTALLATION = "firstInstallation";
	public static final boolean FIRST_INSTALLATION_DEFAULT_VALUE = true;
	public static final String HELP_KEY = "helpKey";
	public static final boolean HELP_KEY_DEFAULT_VALUE = true;

	public static final String LAST_LINKED_TIME = "LastLinkedTime";// sip服务发出异常消息的最后一次时间

	// 皮肤序号key
	public static final String SKIN_KEY = "skin_key";

	// 新消息key
	public static final String NEW_MSG_COUNT_KEY = "newMsgCount";

	// 下载日期key
	public static final String DOWN_DATE = "downdate";

	// 工作队组是否第一次加载
	public static final String IS_FRIST_LOAD_NODE = "IS_FRIST_LOAD_NODE";

	/**
	 * ADMIN_TAG holds the one-letter value Y rather than a key name.
	 */
	public static final String ADMIN_TAG = "Y";

	// 协同信息在sp文件中存的一个信息加载第一次用的变量
	public static final String FIRST_LOAD_TASK = "FIRST_LOAD_TASK";
	// 备忘录信息是否第一次加载
	public static final String FIRST_LOAD_MEMO = "fristLoadMeno";
	/**
	 * The three home page information keys, and the team and shared-task groups below, are not
	 * final; their values use camel case, and the KEY1 groups all end in 100, keeping them
	 * distinct from any key without that suffix.
	 */
	public static String HOMEPAGE_INFORMATION_NEW_COUNT_KEY = "informationNewCountKey";
	public static String HOMEPAGE_INFORMATION_DATETIME_KEY = "informationTimeKey";
	public static String HOMEPAGE_INFORMATION_CONTENT_KEY = "informationContentKey";

	// 为了显示最新消息时间

	public static String HOMEPAGE_WEPITEAM_NEW_COUNT_KEY1 = "WepiteamNewCountKey100";
	public static String HOMEPAGE_WEPITEAM_DATETIME_KEY1 = "WepiteamTimeKey100";
	public static String HOMEPAGE_WEPITEAM_CONTENT_KEY1 = "WepiteamContentKey100";

	
	//标识是公告首次刷新还是加载更多记录的是显示最新消息时间

	public static String HOMEPAGE_DO_TOGETHER_NEW_COUNT_KEY1 = "DoTogetherNewCountKey100";
	/**
	 * Each value here differs from its Java name in spelling, so stored data has to be searched by
	 * value, for example DoTogetherimeKey100 for the date key.
	 */
	public static String HOMEPAGE_DO_TOGETHER_DATETIME_KEY1 = "DoTogetherimeKey100";
	public static String HOMEPAGE_DO_TOGETHER_CONTENT_KEY1 = "DoTogetherContentKey100";
	
	/** 免费wifi是否已登录key */
	public static final String FREE_WIFI_WCL_LOGIN = "FREE_WIFI_WCL_LOGIN";

	/** 上次登录时间 */
	public static final String FREE_WIFI_LOGIN_TIME = "FREE_WIFI_LOGIN_TIME";

	/** 最近一次登录成功的版本号 */
	public static final String FREE_WIFI_SSID_VER = "FREE_WIFI_SSID_VER";

	/** 具有免费wifi权限，和是否需要收费 */
	public static final String FREE_WIFI_NEED_PAY = "FREE_WIFI_NEED_PAY";

	/**wifi宽带云的免费wifi类型*/
	public static final String FREE_WIFI_TYPE = "FREE_WIFI_TYPE";
	
	/**更新Banner*/
	public static final String UPDATE_BANNER = "UPDATE_BANNER";
	
	/* cmcc免费wifi ssid更新时间 */
	public static final String FREE_WIFI_SSID_UPDATE_TIME = "FREE_WIFI_SSID_UPDATE_TIME";

	/** 免费wifi应用上次显示时间 */
	public static final String FREE_WIFI_SHOWN_TIME = "FREE_WIFI_SHOWN_TIME";

	/** 免费wifi关闭提示的SSID */
	public static final String FREE_WIFI_DISABLE_SSID = "FREE_WIFI_DISABLE_SSID";

	/** 登录失败 */
	public static final long WIFI_LOGIN_FAILURE = 0;
	/** 永不登录或手动登录 */
	public static final long WIFI_LOGIN_NEVER = -1;

	/** 碎片管理模式是否存在 */
	public static final String SE_LOAD_DATA_METHOD = "SE_LOAD_DATA_METHOD";

	/**
	 * Integer codes rather than keys; the values run 0, 1, 3 and 4 with no constant for 2, so a
	 * switch built only from this class has no case for 2.
	 */
	public static final int ANDROID_SYS_SILENT = 0;
	public static final int ANDROID_SYS_VIBRATE = 1;
	public static final int ANDROID_SYS_NORMAL_SING = 3;
	// 如果有小于等于 Android 2.3版本的设备，得让它声音＋震动，但是如果是有设置静音
	public static final int ANDROID_SYS_NORMAL_VIBRATE_SING = 4;
	
	/**
	 * The notification switches use camel-case values, so allowNewMsg and allowNewMsgSound are
	 * separate entries even though one value starts with the other.
	 */
	public static final String ALLOW_NEW_MSG_SOUND="allowNewMsgSound";
	public static final String ALLOW_NEW_MSG_SHOCK="allowNewMsgShock";
	public static final String ALLOW_NEW_MSG="allowNewMsg";
	public static final String ALLOW_EVENT_REMIND_SOUND="allowEventRemindSound";
	public static final String ALLOW_EVENT_REMIND_SHOCK="allowEventRemindShock";
	public static final String ALLOW_EVENT_PHONE="allowEventPhone";
	public static final String ALLOW_EVENT_REMIND="allowEventRemind";
	
	/**公告的最后阅读时间*/
	public static final String ANNOUNCEMNET_LASTUPDATATIME="ANNOUNCEMNET_LASTUPDATATIME";
	
	/**公告的推送时间,仅仅用于推送时记录时间*/
	public static final String ANNOUNCEMNET_PUSH_TIME="ANNOUNCEMNET_PUSH_TIME";
	
	/**公告复核提醒的时间*/
	public static final String ANNOUNCEMNET_TOTAL_CHECK_TIME="ANNOUNCEMNET_TOTAL_CHECK_TIME";
	
	
	/**公告用户的第一个公告和最后更新的ID*/
	public static String ANNOUNCE_FIRST_TITLE="ANNOUNCE_FIRST_TITLE";
	public static String ANNOUNCE_FIRST_TIME="ANNOUNCE_FIRST_TIME";
	public static String ANNOUNCE_FIRST_LONGTITLE="ANNOUNCE_FIRST_LONGTITLE";

	/**公告刷新和更新阅读的时候注意ID存放的具体位置*/
	public static final String ANNOUNCEMNET_READTIME="ANNOUNCEMNET_LASTUPDATATIME";
	/**
	 * ANNOUNCEMNET_READTIME, just above, has the same value as ANNOUNCEMNET_LASTUPDATATIME, so the
	 * two names share one stored entry and a write through either changes what the other reads.
	 */
	public static String ANNOUNCEMNET_NUMBER="ANNOUNCEMNET_NUMBER";
	public static String ANNOUNCEMNET_USER_READING_ID="ANNOUNCEMNET_USER_READING_ID";
	
	public static String ANNOUNCEMNET_INTO_DTATA="ANNOUNCEMNET_INTO_DTATA";
	/**用户人员状态 未添加，未上班，离职*/
	public static final String COMPANY_STATUS = "COMPANY_STATUS";

	public static final String DISCOVERY_APP_INFO_UPDATE_TIME = "DISCOVERY_APP_INFO_UPDATE_TIME";
	
	/**
	 * The value lacks the DISCOVERY_ prefix of the name: the stored key is CATEGORY_UPDATE_TIME.
	 */
	public static final String DISCOVERY_CATEGORY_UPDATE_TIME = "CATEGORY_UPDATE_TIME";
	
	public static final String DISCOVERY_CATEGORY_DIRTY = "DISCOVERY_CATEGORY_DIRTY";
	
	/**从后台退出程序下次进入检验密码，还是进入导航页*/
	public static String IS_EXPSI_AND_LOADDATA = "is_expsi_and_loaddata";
	
	public static final String SHORTCUT_KEY="SHORTCUT_KEY";//用户OEM
	
	public static final String BANNER_VERSION="BANNER_VERSION";
	
	/**
	 * The value mixes case and a hyphen, TOGETHER-lastTime; it is still a valid preferences key,
	 * since any string is accepted.
	 */
	public static final String TOGETHER_LAST_UPDATE_TIME="TOGETHER-lastTime";// 记录协同上次保存的时间

	/*登录页面点击体验点击事件传的一个是否是体验账号的值*/
	public static String IS_LOGIN_FRON_APPLIST = "is_login_from_applist";
	
	
	/**
	 * These tourist keys, and the two WIFI_SEARCH_INSTITUTE keys below, use dots inside their
	 * values; SharedPreferences treats the dot as ordinary text.
	 */
	public static final String TOURIST_PHONE_KEY = "tourist.phone";
	public static final String TOURIST_PHONE_PWD = "tourist.password";
	
	public static final String YELLOW_PAGE = "YELLOW_PAGE";
	
	public static final String  YELLOW_PAGE_HAS_READ="YELLOW_PAGE_HAS_READ";
	
	public static final String WIFI_SEARCH_INSTITUTE_BSSID = "WIFI_SEARCH_INSTITUTE.BSSID";//从一周内连接的oemwifi中找到的最近一次连接的BSSID,以后连接时需要重新搜索设置默认密码
	
	public static final String WIFI_SEARCH_INSTITUTE_IS_DEFAULT_PWD = "WIFI_SEARCH_INSTITUTE.ISDEFAULTPWD";//根据BSSID记录WIFI_SEARCH_INSTITUTE_BSSID是否已经设置过默认密码,防止重复提示设置密码
	
	/**
	 * 公告未读key
	 */
	public static final String SHOW_UNREAD_NOTICE = "SHOW_UNREAD_NOTICE";
	
	/**
	 * 通知中心未读key
	 */
	public static final String IM_UNREAD_COUNT = "IM_UNREAD_COUNT";
	
	/**
	 * 任务未完成数
	 */
	public static final String TASK_UNSTART_COUNT = "TASK_UNSTART_COUNT";
	
	public static final String SE_ENTERPEISE_ORG="SE_ENTERPEISE_ORG";//绿色通道集团组织

	/**之前的版本号*/
	public static final String NEED_PUSH_VERSION="NEED_PUSH_VERSION";

	/**是否需要重新登录去接受消息*/
	public static final String TASK_INITIALIZED="TASK_INITIALIZED";
	/**
	 * TASK_INITIALIZED_POST has its own value, so it is stored apart from TASK_INITIALIZED and the
	 * two flags change independently.
	 */
	public static final String TASK_INITIALIZED_POST="TASK_INITIALIZED_POST";

	/**任务最后一次更新时间*/
	public static final String TASK_LAST_UPDATE_TIME_PREFIX="TASK_LAST_UPDATE_TIME";

	/**公告刷新时记录该成员数据存入新的时间*/
	public static final String USER_AND_ENT_RELATION="USER_AND_ENT_RELATION";

	
	/**是否已经调用用捕获同步LogCat函数*/
	public static final String FLAG_DIAGNOSED="cn.mellerex.wepi.mclient.constant.SPConfig.FLAG_DIAGNOSED";
	
	/**是否由于我主动发布过公告*/
	public static final String PUBLISH_ANNOUNCE_FROM_MYSELF="PUBLISH_ANNOUNCE_FROM_MYSELF";
	

	/**分享企业名录的开关*/
	public static final String SHARE_ENTERPRISE_PERMISSION="SHARE_ENTERPRISE_PERMISSION";
	
	/**任务最后创建时间*/
	public static final String TASK_LAST_CREATE_TIME="TASK_LAST_CREATE_TIME";

	/**任务最后创建任务*/
	public static final String TASK_LAST_TITLE="TASK_LAST_TITLE";

	/**任务是否需要重新拉取列表数据*/
	public static final String TASK_NEED_RELOAD="TASK_NEED_RELOAD";

	/**新建任务屏蔽头部或底部*/
	public static final String NEW_TASK_MASK_CATEGORY="NEW_TASK_MASK_CATEGORY";
	/**
	 * The two mask keys are stored separately, so the category and list settings can hold
	 * different values.
	 */
	public static final String NEW_TASK_MASK_LIST="NEW_TASK_MASK_LIST";

	/**首次登录时间*/
	public static final String FIRST_LOGIN_IN_TIME = "FIRST_LOGIN_IN_TIME";
	/**民企用户非首次登录*/
	public static final String ATTENDENCE_TIME = "ATTENDENCE_TIME";
	
	public static final String OCCUR_FAIL_FETCH_ENTINFO = "OCCUR_FAIL_FETCH_ENTINFO";

	/**是否第一次拉取集图*/
	public static final String HAS_LOAD_DUI = "HAS_LOAD_DUI";

	/**是否需要修改真实姓名*/
	public static final String IS_USERNAME_UPDATE_POWER="IS_USERNAME_UPDATE_POWER";

	/**
	 * Like most keys in the later part of the class, this value equals its Java name, so the name
	 * can be used directly to find the entry in stored data.
	 */
	public static final String ABOUT_WEPI_EARLY_NOTICE_TIME = "ABOUT_WEPI_EARLY_NOTICE_TIME";

}
