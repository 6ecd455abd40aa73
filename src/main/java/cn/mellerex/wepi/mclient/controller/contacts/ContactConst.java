/*
 * Gathers the string constants of the contacts screens in one place and has no methods or state
 * beyond them. Key names are grouped by prefix (POS_, CON_, ENT_, COM_, ORG_), followed by
 * one-letter contact-type codes, table-like names and long runs of flag, function and preference
 * keys. Several groups reuse one string, so "USER_ID", "ORG_ID", "TYPE", "PHONE" and "POSITION"
 * each back more than one field, and code comparing by value treats those fields as the same key.
 */
package cn.mellerex.wepi.mclient.controller.contacts;

public class ContactConst {
	/**
	 * Suffix text for concatenation, e.g. "logo" + SMALL_LOGO_MARK gives "logo_small".
	 */
	public static final String SMALL_LOGO_MARK = "_small";
	public static final String POS_USER_ID = "USER_ID";
	public static final String POS_ORG_ID = "ORG_ID";
	public static final String POS_POSITION = "POSITION";
	/**
	 * Same value as POS_POSITION, but a separate field, so changing one leaves the other at
	 * "POSITION".
	 */
	public static final String POS_TABLE_POSITION = "POSITION";
	public static final String LOG_MODULE_TAG = "sampleDev_contacts";
	public static final String CON_TYPE = "TYPE";
	//	联系人类型
	public static final String TYPE_CONST = "C";
	/**
	 * ApkContactActivity passes the literal "E" to setShowUserType, which equals TYPE_EMPLOYEE, so
	 * editing these codes does not reach that call.
	 */
	public static final String TYPE_LOCAL = "L";
	public static final String TYPE_EMPLOYEE = "E";
	public static final String CON_USER_ID = "USER_ID";
	/**
	 * Format pattern with one %s slot: String.format(LOG_METHOD_TAG, "load") gives
	 * "load方法已处理完...".
	 */
	public static String LOG_METHOD_TAG = "%s方法已处理完...";
	public static final String CON_REAL_NAME = "REAL_NAME";
	public static final String CON_NICK_NAME = "NICK_NAME";
	public static final String CON_SEX = "SEX";
	public static final String CON_PHONE = "PHONE";
	public static final String CON_EMAIL = "EMAIL";
	public static final String CON_FIRST_CHAR = "FIRST_CHAR";
	public static final String CON_SHORT_PIN_YIN = "SHORT_PIN_YIN";
	public static final String CON_FULL_PIN_YIN = "FULL_PIN_YIN";
	public static final String CON_ENABLE = "ENABLE";
	public static final String CON_SORT_WEIGHT = "SORT_WEIGHT";
	public static final String CON_ACCOUNT = "ACCOUNT";
	public static final String CON_IS_CONST_USER = "IS_CONST_USER";

	/**
	 * The ENT_ keys reuse strings from other groups: ENT_USER_ID equals CON_USER_ID and
	 * POS_USER_ID, and ENT_ORG_ID equals POS_ORG_ID.
	 */
	public static final String ENT_USER_ID = "USER_ID";
	public static final String ENT_ORG_ID = "ORG_ID";
	public static final String ENT_ORG_NAME = "ORG_NAME";
	public static final String ENT_SUB_ORG_COUNT = "SUB_ORG_COUNT";
	public static final String ENT_USER_COUNT = "USER_COUNT";
	public static final String ENT_STATUS = "STATUS";
	public static final String ENT_LAST_UPDATE_TIME = "LAST_UPDATE_TIME";

	public static final String COM_TYPE = "TYPE";
	public static final String COM_ID = "ID";
	public static final String COM_NAME = "NAME";
	public static final String COM_PHONE = "PHONE";
	/**
	 * These three and ORG_TABLE_ORG hold bare upper-case words rather than prefixed keys;
	 * COM_TABLE_CONST is "CONST", not the type code "C".
	 */
	public static final String COM_TABLE_CONST = "CONST";
	public static final String CON_TABLE_USER = "USER";
	public static final String ENT_TABLE_ENTERPRISE = "ENTERPRISE";

	/**
	 * ORG_ORG_NAME, ORG_USER_COUNT and ORG_LAST_UPDATE_TIME equal ENT_ORG_NAME, ENT_USER_COUNT and
	 * ENT_LAST_UPDATE_TIME. ORG_ENABLED and ORG_STATUS differ from CON_ENABLE and ENT_STATUS
	 * because they carry the ORG_ prefix.
	 */
	public static final String ORG_TABLE_ORG = "ORG";
	public static final String ORG_ORG_ID = "ORG_ID";
	public static final String ORG_PARENT_ID = "PARENT_ID";
	public static final String ORG_ORG_NAME = "ORG_NAME";
	public static final String ORG_CHILD_ORG_COUNT = "CHILD_ORG_COUNT";
	public static final String ORG_USER_COUNT = "USER_COUNT";
	public static final String ORG_ENABLED = "ORG_ENABLED";
	public static final String ORG_ORG_CODE = "ORG_CODE";
	public static final String ORG_STATUS = "ORG_STATUS";
	public static final String ORG_LAST_UPDATE_TIME = "LAST_UPDATE_TIME";


	/**
	 * From here to the end each value repeats its field name, with IS_ONLY_MAIL189 the one
	 * exception.
	 */
	public static final String QQ = "QQ";
	public static final String WEIXIN = "WEIXIN";
	public static final String MALE = "MALE";
	public static final String FEMALE = "FEMALE";
	public static final String USER_LOGO_URL = "USER_LOGO_URL";
	public static final String UPDATE_TIME = "UPDATE_TIME";

	public static final String ENT_USER_PERMISSION_MODEL = "ENT_USER_PERMISSION_MODEL";

	public static final String FLAG_SELECT_MODE = "FLAG_SELECT_MODE";
	public static final String FLAG_SELECT_AMOUNT = "FLAG_SELECT_AMOUNT";
	public static final String FLAG_SELECTNUM = "FLAG_SELECTNUM";
	public static final String IS_COMPANY_MANAGER = "IS_COMPANY_MANAGER";
	public static final String FLAG_CURRENT_TYPE = "FLAG_CURRENT_TYPE";
	public static final String IS_SHOW_CONST_PAGE = "IS_SHOW_CONST_PAGE";
	public static final String IS_HIDE_CONTACT_INFO = "IS_HIDE_CONTACT_INFO";
	public static final String FLAG_IS_SELECTMODEL = "FLAG_IS_SELECTMODEL";
	public static final String FLAG_IS_ONLY_MAIL189 = "FLAG_IS_ONLY_MAIL189";
	/**
	 * This camel-case value differs from the upper-case FLAG_IS_ONLY_MAIL189 above, so the two are
	 * distinct keys and cannot stand in for each other.
	 */
	public static final String IS_ONLY_MAIL189 = "isOnlyMail189";
	public static final String SELECT_NUM = "SELECT_NUM";
	// /////////////////////////发送短信选择联系人和人员基本信息ID START/////////////////////////////////
	public static final String SEND_SMS_SELECT_PERSON = "SEND_SMS_SELECT_PERSON";
	public static final String SEND_SMS_SELECT_PERSON_BASE = "SEND_SMS_SELECT_PERSON_BASE";
	public static final String FILTER_HIDE_CONTACT_INFO = "FILTER_HIDE_CONTACT_INFO";

	// /////////////////////////发送短信选择联系人和人员基本信息ID END/////////////////////////////////

	public static final String FUN_SHOW_CONST_CONTACT = "FUN_SHOW_CONST_CONTACT";
	/**
	 * FUN_SHOW_CONST_CONTACT and this key both end in SHOW_CONST_CONTACT, so telling them apart
	 * needs full equality, not an endsWith or contains test.
	 */
	public static final String FUN_ADD_SHOW_CONST_CONTACT = "FUN_ADD_SHOW_CONST_CONTACT";
	public static final String FUN_ADD_CONST_CONTACT = "FUN_ADD_CONST_CONTACT";
	public static final String FUN_DELETE_CONST_CONTACT = "FUN_DELETE_CONST_CONTACT";
	public static final String FUN_IS_CONST_CONTACT = "FUN_IS_CONST_CONTACT";
	public static final String FUN_READ_CONST_AND_INDEX_CONTACT = "FUN_READ_CONST_AND_INDEX_CONTACT";

	public static final String FILTER_L_CONTACT = "FILTER_L_CONTACT";
	public static final String FUN_ADD_LOCAL_CONTACT = "FUN_ADD_LOCAL_CONTACT";
	public static final String FUN_READ_CONTACT_BY_PHONE = "FUN_READ_CONTACT_BY_PHONE";
	public static final String FUN_READ_LOCAL_AND_INDEX_CONTACT = "FUN_READ_LOCAL_AND_INDEX_CONTACT";
	public static final String FUN_LOCAL_RELOAD_READ_AND_SHOW = "FUN_LOCAL_RELOAD_READ_AND_SHOW";
	public static final String FUN_CONST_DEL_AND_ADD = "FUN_CONST_DEL_AND_ADD";
	public static final String FUN_RETURN = "FUN_RETURN";

	public static final String SELECT_ORG_FUN_CHILD_NODE = "SELECT_ORG_FUN_CHILD_NODE";
	public static final String SELECT_ORG_FUN_BRANCHES = "SELECT_ORG_FUN_BRANCHES";
//	是否显示子节点
	public static final String IS_SHOW_CHILD_NODE = "IS_SHOW_CHILD_NODE";
//	是否显示联系人通讯录
	public static final String IS_SHOW_CONTACT_ALL = "IS_SHOW_CONTACT_ALL";
	public static final String SELECT_COMPLETE_NODES = "SELECT_COMPLETE_NODES";
//	判断用户是否有企业通讯录权限
	public static final String INIT_CONTACT_PERMISSION_NODE = "INIT_CONTACT_PERMISSION_NODE";
	public static final String USER_CONTACT_PERMISSION_BY_USERID = "USER_CONTACT_PERMISSION_BY_USERID";
	public static final String USER_CONTACT_PERMISSION_PROCESS_BY_USERID = "USER_CONTACT_PERMISSION_PROCESS_BY_USERID";
//	判断用户是否是第一次进入常用联系人
	public static final String SP_IS_FIRST_ENTER_CONST = "SP_IS_FIRST_ENTER_CONST";
	public static final String CONTACT_DOWNLOAD_ISSUCCEED = "CONTACT_DOWNLOAD_ISSUCCEED";

}
