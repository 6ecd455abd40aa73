/*
 * Server addresses, request URL templates and network timeouts for the client. The fields in the
 * first section are non-final statics, so they can be reassigned while the app runs. Values
 * derived from them are fixed when the deriving class is first initialized. The final fields are
 * compile-time constants and are copied into the code that uses them.
 */
package cn.mellerex.wepi.mclient.constant;

public class NetConfig {
    /**
     * A mutable global flag that starts as false.
     */
    public static boolean DEBUG = false;
//     =================================baselibconfig配置===============================
    public static String URL_CODE_ERROR = "http://203.0.113.2:1152/wepi/other/msg.txt";
    /**
     * Like the other non-final addresses, this value can be replaced at runtime before it is read.
     */
    public static String SI_ROOT = "http://203.0.113.2:1152/wepi/si/";
    public static String REQUEST_URL = "http://203.0.113.2:1151";
    public static String FILE_SERVER = "http://203.0.113.1:1155/";
    public static String REQUEST_HELPCENTER_URL = "http://203.0.113.1:1152/mobiefaq/";
    public static String REQUEST_CLAUSE_URL = "http://203.0.113.2:1152/wepi/xieyi/terms.html";
    public static String VERSION_URL = "http://203.0.113.2:1152/wepi/ver/wepi_app_update.json";
	public static String CODETABLE_URL = "http://203.0.113.2:1152/wepi/other/phonelocation.zip";
	public static String NET_IMG_DIC = "http://203.0.113.2:1152/wepi/yellowpage/image/";
	/** 应用介绍网页（企业私有云、翼机通）的服务器：应用列表的、应用详情的 */
	public static String APP_INFO_LIST = "http://203.0.113.10:1152/";
	public static String APP_INFO_DETAIL = "http://203.0.113.11:1152/";
	public static String SI_KEYUNTONG = "http://203.0.113.2:1152/wepi/si/keyuntong/apk/keyuntong.apk";
	public static String ANNOUNCEMENT_DATAIL = "http://203.0.113.1/WePi/entAnnouncement/mobile/view";
	/**
	 * Mail189Config builds its URLs from this value when it is first initialized, so a change made
	 * after that point does not reach them.
	 */
	public static String MAIL_189_HOST = "http://api.mail.189.cn:8081";
	/** 189邮箱的收信（IMAP）与发信（SMTP）服务器 */
	public static String MAIL_189_IMAP_HOST = "imap.189.cn";
	public static String MAIL_189_SMTP_HOST = "smtp.189.cn";
	public static String MEETING_MANAGER = "http://203.0.113.1/lightService/meeting/auth";
	public static String WEPIS = "http://activity.example:9090/christmas/active.do?";

	/**
	 * Built when NetConfig is initialized; WEPIS ends in "?", so the result ends in
	 * "?maodian=banner3". Reassigning WEPIS later does not update this value.
	 */
	public static String WEPIS_PFW = WEPIS + "maodian=banner3";

	public static String WEPI_MELLEREX_ID = "037739650eb24e319c5005037fd4dc90";
	public static String WEPI_XPG_URL_NOESHORE_URL = "http://203.0.113.2:1152/wepi/xiaopai/xpg_coming_soon.html";
	public static String WEPI_PFW_URL_NOESHORE_URL = "http://203.0.113.2:1152/wepi/xiaopai/pfw_coming_soon.html";
    public static String  BENEVOLENCE_URL = "http://charity.example/boot/index?";
    public static String  WEPI_SALARY_URL = "http://203.0.113.1/WePi/salary/mobileList?";
    public static String  WEPI_SHCHEDUL_URL = "http://203.0.113.1/WePi/scheduling/mobileList?";
	//短信测试
	public static String WEPI_WX_YQ = "http://203.0.113.1/";
    // ========================baseconfig end===========================================
    public static final int MAX_CONN_TIMEOUT = 15 * 1000;
    /**
     * 30 * 1000 evaluates to 30000, twice MAX_CONN_TIMEOUT (15000).
     */
    public static final int MAX_READ_TIMEOUT = 30 * 1000;
    /**
     * A String.format template that takes an int, a String and then an int; format(ORDER_PAY_URL,
     * 1, "u1", 42) ends with "cardType=1&userId=u1&rnd=42". Passing a String where %d is expected
     * throws IllegalFormatConversionException.
     */
    public static final String ORDER_PAY_URL = "http://203.0.113.1/WePi/mobilePayment/orderDetails?cardType=%d&userId=%s&rnd=%d";
    /**
     * A path and query with no host, which takes three strings in the order userId, ssid, mac.
     */
    public static final String WIFI_CHARGE_PAY_URI = "/mobilePayment/orderDetails?userId=%s&ssid=%s&mac=%s";
    /**
     * Has the same query as WIFI_CHARGE_PAY_URI, with a full host in front. Unlike that constant,
     * this one is not final.
     */
    public static String WIFI_CHARGE_URL = "http://203.0.113.1/WePi/mobilePayment/orderDetails?userId=%s&ssid=%s&mac=%s";
    /** 百度坐标转换（GPS→百度坐标）的接口 */
    public static String BAIDU_COORD_CONVERT = "http://api.map.baidu.com/ag/coord/convert";
    /** Probe of the free-WiFi logins: answered by the internet when online, else by the hotspot's portal. */
    public static String WIFI_DETECT_URL = "http://www.baidu.com/index.html";

    public static final String WEIDIAN = "http://shop.example:6685";//微店
    public static final String WEILUNTAN = "http://forum.example:7090";//微论坛

    /**
     * Final, like the two addresses above, so it cannot be changed at runtime the way the first
     * section's fields can.
     */
    public static final String SMART_WIFI_LOGIN_URL = "http://203.0.113.3:8001/";//无线网认证
}
