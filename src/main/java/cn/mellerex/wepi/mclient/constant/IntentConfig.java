/*
 * String keys and action names that screens and services share when they hand data to each other.
 * A sender and a receiver find the same entry only when they use the same string value, so each
 * key must stay unique in the scope where it is used. Changing a value stops any reader still
 * using the old string from finding the entry. The ints hold a code and default values that travel
 * alongside these keys.
 */
package cn.mellerex.wepi.mclient.constant;

public final class IntentConfig {
	public static final String ANNOUNCEMENT_DETAILS_WEBVIEW_URL = "ANNOUNCEMENT_DETAILS_WEBVIEW_URL";
	/**
	 * Matching goes by the value "MY_ICON_CROP_PATH", not by the constant's name, so any code that
	 * writes that literal reaches the same entry.
	 */
	public static final String MYINFO_DETAIL_CROP_PATH = "MY_ICON_CROP_PATH";
	public static final String MYINFO_MODEL = "MYINFO_MODEL";
	public static final String MY_ICON_TOKE = "MY_ICON_TOKE";
	public static final String IS_SIMAIN_SHORTCUT_ENTRY = "IS_SIMAIN_SHORTCUT_ENTRY";
	public static final String DEVICE_INVALIDATE_KEY = "DEVICE_INVALIDATE_KEY";
	public static final String SEND_SMS_KEY_AND_VALUE = "SEND_SMS_KEY_AND_VALUE";

	/**
	 * An int rather than a key string, so it is compared as a number wherever it is used.
	 */
	public static final int RESUTH_SI = 999;//抽取si常数
 	public final static String _DUI = "_DUI";
 	public final static String SIMAIN_ACTION = "SIMAIN_ACTION";//picker
 	public final static String SIMAIN_APPNAME = "SIMAIN_APPNAME";//picker
 	public final static String SIMAIN_APPID = "SIMAIN_APPID";//picker
 	public final static String SIMAIN_CMPID = "SIMAIN_CMPID";//picker
 	public final static String SIMAIN_USERID = "SIMAIN_USERID";//picker
 	public final static String SIMAIN_LOGTIN_TIME = "SIMAIN_LOGTIN_TIME";
 	public final static String SIMAIN_ISREQUESTDETAIL = "SIMAIN_ISREQUESTDETAIL";
 	
	/** 话筒资料到详情 */
	public static final String YELLOW_DE_PI = "YELLOW_DE_PI";
	/** 话筒显示 */
	public static final String YELLOW_DE = "YELLOW_DE";
	/** 话筒显示 */
	public static final String YELLOW_DE_P = "YELLOW_DE_P";
	/** 话筒显示 */
	public static final String YELLOW_EDITOR_dETIAL = "YELLOW_EDITOR_dETIAL";
	/** 话筒显示 */
	public static final String YELLOW_PAGE_ROLE_ID = "YELLOW_PAGE_ROLE_ID";
	/** 自己设置 */
	public static final String YELLOW_MY = "YELLOW_MY";
	//常数
	public final static String SI_PARAM_NAME = "SI_PARAM_NAME";//picker
	public final static String SI_PARAM_VALUE = "SI_PARAM_VALUE";//picker
	/**
	 * The stored value is "SI_CONTROL_VALUE", without the DATE part of the constant's name.
	 */
	public final static String SI_DATE_CONTROL_VALUE = "SI_CONTROL_VALUE";//picker
	public final static String IS_PURVIEW = "IS_PURVIEW";
	public final static String lOAD_SI_INFO = "lOAD_SI_INFO";
	
    /** 上传文件的最大个数 */
    public final static String CFILE_MAX_COUNT = "CFILE_MAX_COUNT";
    
    /** 多张图片上传的参数名称*/
    public final static String CFILES = "CFILES";
    
    /** 单个文件的最大大小 */
    public final static String CFILE_MAX_SIZE = "CFILE_MAX_SIZE";
	
	public static final String EXTRA_ACTION_WEPI_USER_INGO = "wepi_action_user_info";//取个人信息
	public static final String EXTRA_ACTION_WEPI_LOGIN = "wepi_action_login";
	public static final String EXTRA_ACTION_WEPI_LOGOUT = "wepi_action_logout";
	public static final String ACTION_UPDATE_USER_INFO = "ACTION_UPDATE_USER_INFO";
	public static final String ACTION_USER_INFO = "ACTION_USER_INFO";
	/**
	 * Unlike the other keys, this value is a dotted, package-style name, so the receiving side
	 * must match this exact string.
	 */
	public static final String INFORMATION_ACTION = "cn.mellerex.wpainfo.unreadcount";
	
	public static final String DOWN_URL = "newApk_url";
	public static final String CHECK_UPDATE_DATE_KEY = "checkUpdateDateKey";
	/**
	 * The default paired with CHECK_UPDATE_DATE_KEY, for when nothing has been stored under that
	 * key yet.
	 */
	public static final int CHECK_UPDATE_DATE_KEY_DEFAULT_VALUE = 0;
	
	public static final String AUDIO_PATH = "audioPath";
	public static final String AUDIO_TIME = "audioTime";
	public static final String VIDEO_PATH = "videoPath";
	 public static final String NEW_VERSION = "newVersion";
     public static final String NEW_VERSION_CODE = "newVersionCode";
     /**
      * The value is just "size", so it must not be reused for a different meaning in the same set
      * of extras.
      */
     public static final String NEW_VERSION_SIZE = "size";
     public static final String LOAD_USER_INFO_MESSAGE = "LOAD_USER_INFO_MESSAGE";
     
     /** 存储选择组织用户的Key */
 	public static final String SELECT_EMP = "selectEmp";
 	
 	/** 存储选择组织用户的最大人员数Key */
 	public static final String SELECT_MAX_KEY = "selectMaxKey";

 	/** 存储选择组织用户的最大人员数的默认值 */
 	public static final int MAX_SELECT_DEFAULT = 10;
 	
 	/** 存储选择组织用户类型Key */
 	public static final String SELECT_TYPE_KEY = "selectTypeKey";

     /**
      * An inner class used only as a namespace; its compile-time constants are read as
      * IntentConfig.Extra.NAME and need no instance.
      */
     public class Extra {
         /**
          * Holds the same value as the outer DOWN_URL, so either constant reads and writes the
          * same entry.
          */
         public static final String DOWN_URL = "newApk_url";
         public static final String ACTIVITY_RECEIVER = "activity_receiver";// 保存调用服务的activity
         public static final String CONTENT_LIST = "content_list";
         public static final String APK_PAHT = "apkpath";
     }
}
