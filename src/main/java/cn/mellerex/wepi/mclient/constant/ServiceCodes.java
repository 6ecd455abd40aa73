/*
 * Defines only int constants and no behaviour, in two kinds. The first block holds service base
 * values, most of them multiples of 10000 between 200000 and 640000, plus BANNER_SERVICE_CODE
 * computed as Module.BANNER_MODULE times 1000 and a few small numbers such as OUT_LOGIN 1 and
 * COMPANY_CODE_JOIN 57. The later sections hold per-service tags that start again from small
 * integers, so a value such as 1 appears in many sections and does not by itself identify a
 * section. Constants set from plain literals are inlined at compile time into the classes that
 * read them, so changing a value means recompiling those classes as well.
 */
package cn.mellerex.wepi.mclient.constant;

/**
 * 类说明
 * 服务号码基准值
 * */
public class ServiceCodes {
	
	/** 链接服务号码基准值==========开始==========**/
	
	/** 登录*/
	public static final int LOING_SERVICE_CODE = 200000;
	/** 注册*/
	public static final int REGISTER_SERVICE_CODE = 210000;
	/** 验证码*/
	public static final int VERITY_CODE_SERVICE_CODE = 220000;
	/** 忘记密码*/
	public static final int FORGOTPWD_SERVICE_CODE = 230000;
	/** 权限*/
	public static final int PRIVILEGE_SERVICE_CODE = 240000;
	/** 用户信息*/
	public static final int USER_INFO_SERVICE_CODE = 250000;
	/** 联系人*/
	public static final int CONTACT_SERVICE_CODE = 260000;
	/** 问卷弹出窗口*/
	public static final int POP_CONTACT_SERVICE_CODE = 270000;
	/** 公告*/
	public static final int ANNOUNCEMENT_SERVICE_CODE = 280000;
	/** 通知*/
	public static final int NOTICE_SERVICE_CODE = 290000;
	/** WEPI团队*/
	public static final int WEPI_TEAM_SERVICE_CODE = 300000;
	/** 意见反馈*/
	public static final int FEEDBACK_SERVICE_CODE = 310000;
	/** 版本更新*/
	public static final int VERSION_INFO_SERVICE_CODE = 320000;
	/** 应用列表*/
	public static final int APP_LIST_SERVICE_CODE = 330000;
	/** 企业新闻*/
	public static final int COMPANY_NEWS_SERVICE_CODE = 340000;
	/** 获取用户信息*/
	public static final int USER_INFO_CODE = 350000;
	/** 更换花名*/
	public static final int USER_UPDATE_CHANGNICKNAME_CODE = 360000;
	/** 更换密码*/
	public static final int USER_UPDATE_PASSWORD_CODE = 370000;
	/** 增加备忘录*/
	public static final int ADD_MEMO_CODE = 380000;
	/** 修改备忘录*/
	public static final int UPDATE_MEMO_CODE = 390000;
	/** 删除备忘录*/
	public static final int DELETE_MEMO_CODE = 400000;
	/** 用户默认注销*/
	public static final int OUT_LONGIN_CODE = 420000;
	/** 上传文件服务标识*/
	public static final int FILE_UPLOAD = 410000;
	/** 获取截图服务标识*/
	public static final int SHORTCUT_SERVICE_CODE=440000;
	/** 加载本地数据库标识*/
	public static final int LOAD_MEMO_CODE=450000;
	/** 待办任务操作*/
	public static final int TASK_OPERATION_CODE=460000;
	/**品平代办操作*/
	public static final int DOTOGETHER_ANNOUNCEMENT_SERVICE_CODE=470000;
	/**WEPI首页配置项操作*/
	public static final int HOMEPAGE_OPERATION_CODE=490000;
	/**天翼代办操作*/
	public static final int TIANYI_OPERATION_CODE=480000;
	/** 189邮箱*/
	public static final int MAIL189_SERVICE_CODE = 500000;
	/** SMS短信模块*/
	public static final int SMS_SERVICE_CODE = 530000;
	/** 问卷调查*/
	public static final int SURVEY_SERVICE_CODE = 520000;
	/** FreeWifi*/
	public static final int FREE_WIFI_CODE = 540000;
	/** QQ服务器信息*/
	public static final int QQ_SERVICE_CODE = 550000;
	/** 微信服务器信息*/
	public static final int WEIXIN_SERVICE_CODE = 550000;
	/** 邮箱*/
	public static final int EMAIL_SERVICE_CODE = 570000;
	/** 公司代码操作*/
	public static final int COMPANY_CODE = 640000;
	/** 日程*/
	public static final int SI_ADDMEMO = 430001; //将HTML5备忘录转化到本地模式
	/**HTML5 native接口*/
	public static final int SI_VAL_HTML5_NATIVEAPP = 430002;
	/** 性别*/
	public static final int SEX_SERVICE_CODE = 580000;
	/** 天气*/
	public static final int WEATHER_CODE = 590000;
	/** 首页*/
	public static final int WEPIS_MAIN = 630000;
	/**首页*/
	public static final int ENTNEWS_CODE = 620000;
	/** 首页banner*/
	public static final int BANNER_SERVICE_CODE=Module.BANNER_MODULE*1000;
	/** 注销*/
	public static final int OUT_LOGIN = 1;
	/** 添加常用联系人*/
	public static final int CONTACT_ADD_CONST_USER = 4;
	/**新闻*/
	public static final int NEWS_CODE = 600000;
	/**共享通讯录企业ID*/
	public static final int SHARE_ADDRESSLIST_CODE =610000;
	/**加入企业*/
	public static final int COMPANY_CODE_JOIN=57;
	/**创建企业*/
	public static final int COMPANY_CODE_CREATE=58;
	/**退出企业*/
	public static final int COMPANY_CODE_EXIT=40;

	
	
	//=========================PUSH 服务标签定义=====================================
	/**PUSH 服务标签**/
	public static final int PUSHMESSAGE_MODULE = 100000;
	
	//===========================Login服务所有标签定义=================================
	public static final int LOGIN_LOGIN_REQUEST = 1;
	/**
	 * Login tags are not consecutive. After LOGIN_LOGIN_REQUEST at 1, this section jumps to 19 and
	 * 20 and then to 27 and 28. A new login tag should be checked against these five values rather
	 * than simply taking the next integer.
	 */
	public static final int LOGIN_LOGIN_REQUEST_STAFF = 19;
	/**
	 * Follows the staff request tag directly at 20. Values 21 through 26 are not used anywhere in
	 * the login section.
	 */
	public static final int LOGIN_LOGIN_VERIFY_STAFF = 20;
	/**
	 * Resumes the login numbering at 27, after the gap from 21 to 26 left by the staff pair above.
	 */
	public static final int LOGIN_LOGIN_TOURIST = 27;
	/**
	 * The highest login tag at 28. In the contact section below, 28 is CONTACT_EXIT_COMPANY, so
	 * the same number carries a different meaning there.
	 */
	public static final int LOGIN_GET_USER_COMPANY_ALL = 28;
	
	//===========================Privilege服务所有标签定义=================================
	public static final int PRIVILEGE_REQUEST = 1;
	/**
	 * Privilege tags count 1 and 2. PRIVILEGE_SERVICE_CODE 240000 in the first block is the base
	 * value of the same name.
	 */
	public static final int PRIVILEGE_QUERY = 2;
	
	//===========================VerityCode服务所有标签定义=================================
	/**获取验证码*/
	public static final int VERITY_CODE_REQUEST = 1;
	/**验证验证码*/
	public static final int VERITY_CODE_CHECK_AUTOCODE = 2;
	
	
	//===============================Regist服务所有标签定义=================================
	/**提交注册信息*/
	public static final int REGISTER_COMMIT = 1;
	/**检验手机号码是否注册*/
	public static final int REGISTER_CHECK_PHONE = 2;
	
	//=================================FindPwd服务所有标签定义==========================================
	/**校验手机号*/
	public static final int FORGOTPWD_PHONE_CHECK = 1;
	/**密码修改*/
	public static final int FORGOTPWD_PWD_UPDATE = 2;
	
	//==============================================联系人(Contact)模块接口标签定义====================================================
	//先冲本地数据库里面获取联系人信息
	public static final int CONTACT_GET_LOCAL_FROM_MY_DB = 1;
	
	//增加联系人并变为已读
	public static final int CONTACT_ADD_LOCAL_CONTACT_AND_READ = 2;
	//获取联系人
	public static final int CONTACT_GET_CONST_USER = 3;
	//删除联系人
	public static final int CONTACT_DELETE_CONST_USER = 5;
	//检查是否联系人
	public static final int CONTACT_CHECK_IS_CONST_USER = 6;

	//获取公司系人信息
	public static final int CONTACT_ENT_INFORM = 7;
    //增加公司系人信息
	public static final int CONTACT_ENT_ADD_INFORM = 8;
	//获取系人信息-默契值
	public static final int CONTACT_GET_RECOMAND_USER = 9;
	//将当前用户信息增加至联系人
	public static final int CONTACT_ADD_LOCAL_CONTACT = 10;

	//从本地获取企业信息
	public static final int CONTACT_GET_ENT_DEP_COUNT = 11;
	
	//从本地去查询联系人是否是第一次进入
	public static final int CONTACT_FIRST_IN_CONTACT = 12;	
	
	//查询常用联系人逻辑
	public static final int CONTACT_CONST_CONTACT_LOGIC = 13;
	//查询公司通逻辑
	public static final int CONTACT_COMPANY_LOGIC = 14;
	//查询组织结构逻辑
	public static final int CONTACT_ORG_LOGIC = 15;
	//查询组织结构成员逻辑
	public static final int CONTACT_SELECT_ORG_LOGIC = 16;
	//查询人员信息逻辑
	public static final int CONTACT_SELECT_USER_LOGIC = 17;

	//查询联系人机构数据
	public static final int CONTACT_SELECT_PRE_ORG = 18;
	//处理联系人逻辑
    public static final int CONTACT_ENTRY_CONTACT = 19;
    //查询用户常位（类型）
    public static final int CONTACT_QUERY_USER_POS = 20;
    //查询企业信息
    public static final int CONTACT_SEARCH_ENT = 21;    
//  根据分享信息将企业信息加入本地服务器
    public static final int CONTACT_ADD_ENT=22;
    //请求企业信息
    public static final int CONTACT_REQUEST_ENT_INFO_BUY_USER = 23;
    //检索用户
    public static final int CONTACT_SEARCH_USER = 24;
    //核查用户手机是否已经存在本地服务端
    public static final int CONTACT_CHECK_USER_COM = 25;
    //将WEPI内没有的联系人加入通讯录
    public static final int CONTACT_ADDITION_UPDATE = 27;
    //查询复杂信息（企业信息查询）
    public static final int CONTACT_SELECT_ALL_ENT_USER = 26;
    //切换公司
    public static final int CONTACT_CHANGE_COMPAY = 29;
    //退出公司
    public static final int CONTACT_EXIT_COMPANY = 28;
    //获取权限
    public static final int CONTACT_GET_PERMISSION = 30;
    
    //查询功能/子节点
    public static final int SELECT_ORG_FUN_CHILD_NODE = 31;
    
    //邀请短信发送
    public static final int INVITE_SMS_SEND = 4;
	//==============================================企业问卷调查模块接口标签定义====================================================
	/**问卷调查查询*/
	public static final int SURVEY_QUERY = 1;
	/**问卷调查查询ID*/
	public static final int SURVEY_QUERY_ID=2;
	/**问卷调查提交*/
	public static final int SURVEY_SUBMIT = 3;
	
	//========================EntNews服务接口标记定义====================================================
	//加载服务新闻标题
	public static final int LOAD_ENTNEWS_TITLE = 1;
	//加载新闻标题下面的新闻列表
	public static final int LOAD_ENTNEWS_TITLE_NEWS = 2;
	//新闻列表
	public static final int NEWS_LIST_CODE = 5;
	
	//========================共享通讯录接口标记定义====================================================
	public static final int LOAD_SHARE_COMPANY = 1;
	/**
	 * The shared address-list tags run 1 to 4 in the order company, its organisation, that
	 * organisation's users, then a user search. These values also appear as tags in the contact,
	 * survey and news sections.
	 */
	public static final int LOAD_SHARE_COMPANY_ORG = 2;
	/**
	 * Sits one step deeper than LOAD_SHARE_COMPANY_ORG at 2. It is the third of the four shared
	 * address-list tags.
	 */
	public static final int LOAD_SHARE_COMPANY_ORG_USER = 3;
	/**
	 * The last shared address-list tag at 4. The next value in this section would be 5.
	 */
	public static final int LOAD_SHARE_SEARCH_USER = 4;

	//==============================================个人信息-联系人模块接口标签定义====================================================	
	//更改私信花名
	public static final int USER_UPDATE_CHANGNICKNAME = 1;
	//修改密码
	public static final int USER_UPDAE_PASSWORD = 1;	

	//==============================================备忘录接口标签定义====================================================	
	public static final int ADD_MEMO = 1;
	/**
	 * Add, update, delete and load memo tags all equal 1. Their base values differ: ADD_MEMO_CODE
	 * 380000, UPDATE_MEMO_CODE 390000, DELETE_MEMO_CODE 400000 and LOAD_MEMO_CODE 450000. A memo
	 * operation is therefore told apart by its base value, not by this tag.
	 */
	public static final int UPDATE_MEMO = 1;
	/**
	 * Same value 1 as ADD_MEMO; DELETE_MEMO_CODE 400000 is the base value that differs.
	 */
	public static final int DELETE_MEMO = 1;
	/**
	 * Same value 1 again; pairs with LOAD_MEMO_CODE 450000, which sits apart from the other three
	 * memo bases.
	 */
	public static final int LOAD_MEMO = 1;

	//==============================================个人WEPI团队接口标签定义====================================================		
	//设置WEPI团队查询
	public static final int WEPI_TEAM_DATA_QUERY = 1;
	
	//==============================================附件上传接口标签定义====================================================	
	//文件上传服务
	public static final int FILE_UPLOAD_REUQSET = 1;
	
	//==============================================版本更新接口标签定义====================================================	
	//版本更新服务
	public static final int VERIOSN_INFO_REQUEST = 1;
	
	//==============================================企业新闻接口标签定义====================================================	
	public static final int COMPANY_NEWS_RECOM_REQUEST = 1;	
	/**
	 * Company news tags continue from COMPANY_NEWS_RECOM_REQUEST at 1 without gaps, up to 5 for
	 * the editor.
	 */
	public static final int COMPANY_NEWS_SEARCH_REQUEST = 2;
	/**
	 * Third company news tag at 3. It lies between the search tag at 2 and the detail tag at 4.
	 */
	public static final int COMPANY_NEWS_MY_REQUEST = 3;	
	/**
	 * Fourth company news tag at 4; the editor tag at 5 ends the section.
	 */
	public static final int COMPANY_NEWS_DETIAL = 4;	
	/**
	 * Highest company news tag. NEWS_LIST_CODE in the EntNews section also equals 5, so the same
	 * number appears in two news-related sections.
	 */
	public static final int COMPANY_NEWS_EDITOR = 5;	
	
	//==============================================通知接口标签定义====================================================		
	public static final int NOTICE_COMPANY_JOIN = 1;
	/**
	 * Notice tags run 1 to 4 without gaps. This tag and NOTICE_COMPANY_JOIN above are separate
	 * values, 2 and 1.
	 */
	public static final int NOTICE_JOIN_COMPANY = 2;
	/**
	 * Third notice tag at 3.
	 */
	public static final int NOTICE_REMOVER_COMPANY = 3;	
	/**
	 * Last notice tag at 4. The next free value in this section is 5.
	 */
	public static final int NOTICE_CONTACTS_UPDATA = 4;
	
	//==============================================功能列表查询标签定义==========================================================
	//查询按钮应用功能列表
	public static final int APP_LIST_GETLIST = 1; 
	//查询体验账号
	public static final int APP_LIST_EXPE_LOGIN = 2;
	//体验账号登录
	public static final int APP_LIST_EXPE_LOGINOUT = 3;
	//体验账号下载对接语句
	public static final int APP_LIST_EXPE_DOWNDUI = 4;
	//热门应用列表查询
	public static final int APP_LIST_HOTAPP = 5;
	//体验账号登出
	public static final int APP_LIST_EXPE_EXPACCOUNT_LOGINOUT = 6;
	//彩蛋联系人查询
	public static final int APP_LIST_PROMOTE = 7;
	/** 试用申请 */
	public static final int APP_TRIAL_APPLY = 8;
	/** 免费订购 */
	public static final int APP_FREE_ORDER = 9;
	/** 根据APP ID查询APP信息 */
	public static final int APP_BY_NO = 10;
	/** 应用分类列表 */
	public static final int APP_CATEGORY_REQUEST = 11;
	/** 应用模糊搜索列表 */
	public static final int APP_FUZZY_SEARCH = 12;
	
	//==============================================获取广告详情标签定义==========================================================
	public static final int BANNER_GET = 1;  
	
	//==============================================反馈意见提交标签定义==========================================================
	public static final int FEEDBACK_COMMIT = 1; 
	
	//==============================================公告标签定义==========================================================
	/** 新建公告*/
	public static final int ANNOUNCEMENT_NEW_REQUEST = 1; 
	/** 公告查询*/
	public static final int ANNOUNCEMENT_REQUEST = 2; 
	/** 公告保存*/
	public static final int ANNOUNCEMENT_SAVE = 3; 
	/**
	 * The two announcement tags without a doc comment continue the 1-to-3 sequence above as 4 and
	 * 5.
	 */
	public static final int ANNOUNCEMENT_QUERY = 4; 
	/**
	 * Highest announcement tag at 5.
	 */
	public static final int ANNOUNCEMENT_PUBLISH = 5; 
	
	//==============================================查询应用消息标签定义==========================================================
	/** 应用查询*/
	public static final int USER_INFO_REQUEST = 1;
	/** 应用查询*/
	public static final int USER_INFO_QUERY = 2;
	/** 用户信息修改*/
	public static final int USER_INFO_UPDATE_INFO = 3; 	
	/** 详情查询*/
	public static final int USER_INFO_DETAIL_CODE = 1;
	
	//==============================================待办任务标签定义==========================================================
	/** 待办任务完成*/
	public static final int TASK_COMPELETION = 3;
	/** 待办任务创建*/
	public static final int TASK_CREATION = 4;
	/** 联网进行同步操作*/
	public static final int TASK_SYNC_REMOTE = 5;
	/**待办任务分页操作**/
	public static final int TASK_PAGINATION = 1;
	/**查询待办任务详情**/
	public static final int TASK_QUERY_DETAILS = 2;
	/**待办任务改变待办状态**/
	public static final int TASK_CHANGE_STATUS = 3;
	
	//==============================================新版任务标签定义==========================================================
	public static final int NEW_TASK_CREATE = 11;
	/**
	 * New-style task tags run 11 to 19. The older task tags in the section above use only 1 to 5,
	 * so the two sets never overlap.
	 */
	public static final int NEW_TASK_PROCESS = 12;
	/**
	 * Third new task tag at 13, for fetching the list.
	 */
	public static final int NEW_TASK_GET_LIST = 13;
	/**
	 * Fourth new task tag at 14, between the list tag at 13 and the reply tag at 15.
	 */
	public static final int NEW_TASK_GET_DETAILS = 14;
	/**
	 * Fifth new task tag at 15.
	 */
	public static final int NEW_TASK_REPLY = 15;
	/**
	 * Sixth new task tag at 16.
	 */
	public static final int NEW_TASK_MASK_READ = 16;
	/**
	 * The three catalog tags take 17, 18 and 19, after the task operations at 11 to 16.
	 */
	public static final int NEW_TASK_CATALOG_CREATE = 17;
	/**
	 * Catalog delete at 18, between catalog create at 17 and catalog list at 19.
	 */
	public static final int NEW_TASK_CATALOG_DELETE = 18;
	/**
	 * The last new task tag at 19. The next free value in this range would be 20.
	 */
	public static final int NEW_TASK_CATALOG_LIST = 19;
	
	//==============================================本地数据库查询标签定义==========================================================
	public static final int LOAD_LOCATION_DB = 1;
	
	//==============================================截图管理标签定义==========================================================
	/** 获得所有截图*/
	public static final int SHORTCUT_GETSHORTCUTLIST=1;
	
	/** 品平日志新建 **/ 
	public static final int DOTOGETHER_NEW = 1;
	/** 品平日志查询 **/ 
	public static final int DOTOGETHER_QUERY = 2;
	/** 品平日志处理 **/ 
	public static final int DOTOGETHER_PROCESS = 3;
	/** 品平日志查询 **/ 
	public static final int DOTOGETHER_QUERY_1 = 4;
	/** 品平日志评论 **/ 
	public static final int DOTOGETHER_POST_COMMENT = 5;
	
	/** 品平日志标记已读 **/ 
	public static final int DOTOGETHER_MARK_READ = 6;
	
	//==============================================首页获取背景，快捷键详情标签定义==========================================================
	/** 首页获取背景、快捷键、广告条等详情, Wepi团队有用） */
	public static final int WEPIS_GETMAIN = 20;
	/** 首页获取背景、快捷键、广告条等详情 ,人人配的，自带用户，不用等待用户登录，拿到就有了*/
	public static final int WEPIS_GET_ACTIVITY = 21;
	/** 首页获取广告信息*/
	public static final int WEPIS_GET_PRESENT = 22;	
	
	/** 首页改动拉取水码的逻辑*/
	public static final int HOME_META_QUERY = 99;
	
	//==============================================天翼云标签定义==========================================================
	/** 获取tokenId*/
	public static final int TIANYI_GET_TOKEN_IMSI = 1;
	/** 获取tokenId*/
	public static final int TIANYI_GET_TOKEN_NAME = 2;
	
	//==============================================服务号应用使用==========================================================
	/**
	 * 1-企业自行开通公众平台  
	 * 2-移动时代统一创建
	 */
	public static final int USER_APPLY_TYPE = 2;
	
	//==============================================自由站标签定义==========================================================
	/**自由站Aothur标记**/
	public static final int FREE_WIFI_ONLINE = 1;
	/**
	 * Free WiFi tags 1 to 7 run consecutively here. The section then uses scattered values 30, 99,
	 * 26, 25 and 29.
	 */
	public static final int FREE_WIFI_OFFLINE = 2;
	/**
	 * Third consecutive free WiFi tag at 3.
	 */
	public static final int FREE_WIFI_AUTH = 3;
	/**
	 * Fourth free WiFi tag at 4.
	 */
	public static final int FREE_WIFI_DETECT_ACCESS = 4;
	/**
	 * Fifth free WiFi tag at 5.
	 */
	public static final int FREE_WIFI_USER_PAY_CONFIRM = 5;
	/**
	 * Sixth free WiFi tag at 6.
	 */
	public static final int FREE_WIFI_BUY_DURATION_CARD = 6;
	/**
	 * The last consecutive free WiFi tag at 7. The next entry jumps to 30.
	 */
	public static final int FREE_WIFI_LOGGER = 7;
	/**
	 * Breaks the 1-to-7 run at 30. Because the section is not ordered, any new tag must be checked
	 * against every value in it.
	 */
	public static final int FREE_WIFI_ONLINE2 = 30;
	/**高校Autho标记**/
	public static final int FREE_WIFI_SEARCH_INSITITUTE_LOGIN = 99;
	/**
	 * Numbered 26, one above FREE_WIFI_SSID_FETCH at 25, even though it is declared first.
	 */
	public static final int FREE_WIFI_SMART_AUTH = 26;
	/**
	 * Lowest of the scattered free WiFi tags at 25.
	 */
	public static final int FREE_WIFI_SSID_FETCH = 25;
	/**个人密码重置标记**/
	public static final int FREE_WIFI_SEARCH_INSITITUTE_PWD_MOD = 29;
	
	//=============================================189邮箱标签定义========================================================
	public static final int MAIL189_CREATE = 1;
	/**
	 * 189 mailbox tags count 1 and 2, next to MAIL189_SERVICE_CODE 500000.
	 */
	public static final int MAIL189_INBOX = 2;
	
	//=============================================短信标签定义==========================================================
	/**发信**/
	public static final int SMS_SEND = 1;
	/**查看发信列表**/
	public static final int SMS_LIST = 2;
	/**短信删除**/
	public static final int SMS_DELETE = 3;
	
	//=============================================邮箱标签定义========================================================
	public static final int EMAIL_UPDATE = 1;
	
	//=============================================QQ/微信标签定义========================================================
	public static final int QQ_UPDATE = 1;
	public static final int WEIXIN_UPDATE = 1;
	
	//=============================================性別标签定义==========================================================
	/**性别返回**/
	public static final int SEX_UPDATE = 1;
	
	//=============================================天气标签定义==========================================================
	public static final int WEATHER_QUERY_CITY = 5;
	/**
	 * Weather tags start at 5 and 6 rather than 1. Values 1 to 4 are unused in this section.
	 */
	public static final int WEATHER_QUERY_INFO = 6;
	
}
