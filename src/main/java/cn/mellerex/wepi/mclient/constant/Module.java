/*
 * Pairs each module's int id with the fully qualified name of the class that serves it, one pair
 * per feature. The names are plain strings, so the compiler does not check them: renaming or
 * moving one of these classes leaves its string stale until it is edited by hand. Most ids step by
 * 10 from 200 upward, and one sits at 100. Their order in the file does not follow their numeric
 * order. Some ids have no class-name string beside them.
 */
package cn.mellerex.wepi.mclient.constant;

public class Module {
    /** 登录模块 */
    public static final int LOGIN_MODULE = 200;
    /**
     * Every class name in this file is a full package path, so a class that exists under a
     * different package does not match it.
     */
    public static final String LOGIN_MODULE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.LoginLogicServiceImpl";

    /** 注册模块 */
    public static final int REGISTER_MODULE = 210;
    public static final String REGISTER_MODULE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.RegistrationServiceImpl";

    /** 验证码模块 */
    public static final int VERITY_CODE_MODULE = 220;
    public static final String VERITY_CODE_MODULE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.AutoCodeServiceImpl";

    /** 忘记密码（找回密码）模块 */
    public static final int FORGOT_PWD_MODULE = 230;
    public static final String FORGOT_PWD_MODULE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.ForgotPwdServiceImpl";

    /** 权限模块 */
    public static final int PRIVILEGE_MODULE = 240;
    public static final String PRIVILEGE_MODULE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.PurviewLogicServiceImpl";

    /** 用户信息模块 */
    public static final int USER_INFO_MODULE = 250;
    /**
     * Pairs with USER_INFO_MODULE (250) even though its name says USER_INFO_DETAIL rather than
     * USER_INFO_MODULE.
     */
    public static final String USER_INFO_DETAIL_CLASS_NAME = "cn.mellerex.wepi.mclient.service.MyInfoDetailCodeServiceImpl";

    /** 通讯录模块 */
    public static final int CONTACT_MODULE = 260;
    public static final String CONTACT_MODULE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.ContactLogicServiceImpl";

    /**
     * Id 270 is declared next to CONTACT_MODULE, and its class name follows on the next line.
     */
    public static final int POP_CONTACT_MODULE = 270;
    public static final String POP_CONTACT_MODULE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.PopContactLogicServiceImpl";

    /** 公告模块 */
    public static final int ANNOUNCEMENT_MODULE = 280;
    public static final String ANNOUNCEMENT_MODULE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.AnnouncementLogicServiceImpl";

    /** 公告通知模块 */
    public static final int NOTICE_MODULE = 290;
    public static final String NOTICE_MODULE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.NoticeLogicServiceImpl";

    /** 意见反馈模块 */
    public static final int FEEDBACK_MODULE = 310;
    /**
     * FEEDBACK_MODULE is 310 and is declared before WEPI_TEAM_MODULE (300), so the file's order is
     * not numeric.
     */
    public static final String FEED_BACK_CLASS_NAME = "cn.mellerex.wepi.mclient.service.FeedBackServiceImpl";

    /** Wepi团队模块 */
    public static final int WEPI_TEAM_MODULE = 300;

    /** 版本信息模块 */
    public static final int VERSION_INFO_MODULE = 320;

    /** 公司新闻模块 */
    public static final int COMPANY_NEWS_MODULE = 340;
    public static final String COMPANY_NEWS_MODULE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.CompanyNewsLogicServiceImpl";

    /** 应用模块 */
    public static final int APP_LIST_MODULE = 330;
    /**
     * The id here is 330, which is lower than COMPANY_NEWS_MODULE (340) above it.
     */
    public static final String APP_LIST_MODULE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.AppLogicServiceImpl";

    /**
     * Id 350 has no class-name constant beside it.
     */
    public static final int USER_INFO = 350;

    /**
     * The five ids from here to DELETE_MEMO rise by 10 from 360 to 400, and each has its own
     * class-name string.
     */
    public static final int USER_UPDATE_CHANGNICKNAME = 360;
    public static final String USER_UPDATE_CHANGNICKNAME_CLASS_NAME = "cn.mellerex.wepi.mclient.service.ChangeNicknameService";

    public static final int USER_UPDATE_PASSWORD = 370;
    public static final String USER_UPDATE_PASSWORD_CLASS_NAME = "cn.mellerex.wepi.mclient.service.ChangePassWordService";

    public static final int ADD_MEMO = 380;
    /**
     * The constant is spelled CALSS, so code must refer to it by that exact name.
     */
    public static final String ADD_MEMO_CALSS_NAME = "cn.mellerex.wepi.mclient.service.AddMemoService";

    public static final int UPDATE_MEMO = 390;
    public static final String UPDATE_MEMO_CLASS_NAME = "cn.mellerex.wepi.mclient.service.UpdateMemoService";

    public static final int DELETE_MEMO = 400;
    public static final String DELETE_MEMO_CLASS_NAME = "cn.mellerex.wepi.mclient.service.DeleteMemoService";

    /**
     * LOAD_MEMO uses 450, apart from the other memo ids (380 to 400), because 410 to 440 already
     * belong to other modules.
     */
    public static final int LOAD_MEMO = 450;
    public static final String LOAD_MEMO_CLASS_NAME = "cn.mellerex.wepi.mclient.service.LoadMemoService";

    /**
     * Id 420 lies between MODULE_FILE_UPLOAD (410) and MODULE_SI (430), although it is declared
     * before both.
     */
    public static final int OUT_LOGIN = 420;
    public static final String OUT_LOGIN_CALSS_NAME = "cn.mellerex.wepi.mclient.service.LoginOutService";

    public static final int MODULE_FILE_UPLOAD = 410;
    public static final String MODULE_FILE_UPLOAD_SERVICE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.UploadLoginServiceImpl";

    public static final int MODULE_SI = 430;
    /**
     * The only class here that lives in the si.service package rather than in service.
     */
    public static final String MODULE_SI_SERVICE_CLASS_NAME = "cn.mellerex.wepi.mclient.si.service.SILogicService";

    public static final int MODULE_SHORTCUT = 440;
    public static final String MODULE_SHORTCUT_SERVICE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.ShortcutLogicServiceImpl";

    public static final int TASK_OPERATION = 460;
    /**
     * Ids 460 to 480 continue the steps of 10 after LOAD_MEMO (450).
     */
    public static final String TASK_OPERATION_CLASS_NAME = "cn.mellerex.wepi.mclient.service.TaskOperationServiceImpl";
    
    /** 协同办公模块 */
    public static final int DOTOGETHER_MODULE = 470;
    public static final String DOTOGETHER_MODULE_SERVICE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.DoTogetherServiceImpl";
    
    /** 天翼信用模块 */
    public static final int TIANYI_MODULE = 480;
    public static final String TIANYI_MODULE_SERVICE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.TianyiServiceImpl";
  
    /** 消息推送-杂项 */
    public static final int PUSHMESSAGE_MODULE = 100;
    /**
     * Id 100 is below the 200 where the other ids start.
     */
    public static final String PUSHMESSAGE_MODULE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.PushMsgLogicServiceImpl";


    /** 邮箱模块 */
    public static final int MAIL189_MODULE = 500;
    /**
     * MAIL189_MODULE is 500, and it is declared before HOMEPAGE_OPERATION_MODULE (490).
     */
    public static final String MAIL189_MODULE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.Mail189ServiceImpl";
    
    /** 首页模块 */
    public static final int HOMEPAGE_OPERATION_MODULE = 490;
    public static final String HOMEPAGE_OPERATION_CLASS_NAME = "cn.mellerex.wepi.mclient.service.HomepageLogicServiceImpl";
    
    /** 免费无线网模块 */
    public static final int FREE_WIFI_MODULE = 540;
    public static final String FREE_WIFI_MODULE_SERVICE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.FreeWifiService";
    
    /** 短信模块 */
    public static final int SMS_MODULE = 530;
    /**
     * SMS (530) and SURVEY (520) are declared in falling order, before BANNER_MODULE (510).
     */
    public static final String SMS_MODULE_SERVICE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.SMSServiceImpl";
    
    /** 调研模块 */
    public static final int SURVEY_MODULE = 520;
    public static final String SURVEY_MODULE_SERVICE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.SurveyService";
    
    /** Banner模块 */
    public static int BANNER_MODULE = 510;
    public static final String BANNER_SERVICE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.BannerServiceImpl";
    
    /** 微信模块 */
    public static final int WEIXIN_MODDULE = 550;
    public static final String WEIXIN_SERVICE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.ChangeWeixinServiceImpl";

    /** QQ模块 */
    public static final int QQ_MODDULE = 550;
    public static final String QQ_SERVICE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.ChangeQQServiceImpl";

    /** Email模块 */
    public static final int EMAIL_MODDULE = 570;
    /**
     * EMAIL, SEX, WEATHER, NEWS and the ids below rise by 10 from 570 to 640, in file order.
     */
    public static final String EMAIL_SERVICE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.ChangeEmailServiceImpl";

    /**性别模块*/
    public static final int SEX_MODDULE = 580;
    public static final String SEX_SERVICE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.ChangeSexServiceImpl";

    /** 天气模块 */
    public static final int WEATHER_MODULE = 590;
    public static final String WEATHER_SERVICE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.WeatherServiceImpl";

    /** 新闻模块 */
    public static final int NEWS_MODULE = 600;
    public static final String NEWS_SERVICE_CLASS_NAME = "cn.mellerex.wepi.mclient.service.NewsServiceImpl";

    /** 分享通讯录模块 */
    public static final int SHARE_ADDRESSLIST_MODULE = 610;
    /**
     * These constants end in _NEW instead of _NAME, but each one still holds a full class name.
     */
    public static final String SHARE_ADDRESSLIST_SERVICE_CLASS_NEW = "cn.mellerex.wepi.mclient.service.ShareAddresslistServiceImpl";

    /** 企业新闻模块 */
    public static final int ENTNEWS_MODULE = 620;
    public static final String ENTNEWS_MODULE_SERVICE_CLASS_NEW = "cn.mellerex.wepi.mclient.service.EntNewsServiceImpl";
    /** Wepi模块 */
    public static final int WEPIS = 630;
    /**
     * The name WEPIS is also used in NetConfig for a URL; only the class name separates the two.
     */
    public static final String WEPIS_MODULE_SERVICE_CLASS_NEW = "cn.mellerex.wepi.mclient.service.WepiServiceImpl";

    /** 企业模块 */
    public static final int COMPANY_MODULE = 640;
    /**
     * The last and highest id in this file is 640.
     */
    public static final String COMPANY_MODULE_SERVICE_CLASS_NEW = "cn.mellerex.wepi.mclient.service.CompanyServiceImpl";

}
