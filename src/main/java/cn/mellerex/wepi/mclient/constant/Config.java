package cn.mellerex.wepi.mclient.constant;

import android.content.res.Resources;
import android.os.Environment;

/**
 * 全局配置
 * <p>
 * The server addresses (REQUEST_URL, SI_ROOT, URL_CODE_ERROR, CODETABLE_URL, REQUEST_HELPCENTER_URL,
 * REQUEST_CLAUSE_URL, SI_KEYUNTONG ...) and DEBUG are not declared here: they are the static fields
 * of NetConfig, inherited. Config.REQUEST_URL is therefore the very field NetConfig.REQUEST_URL and
 * every read sees its current value; NetConfig is the one place where the addresses are set.
 */
public class Config extends NetConfig {

    /** 服务器返回成功的结果码 */
    public static final int WEPI_HTTP_STATUS = 0;

    /** 网络读超时，单位秒 */
    public static final int HTTP_TIMEOUT = 30;

    /** 报文3DES加密密钥（24字节） */
    public static final String DES_KEY = "WePiClientDESedeKey20141";

    /** 终端操作系统标识 */
    public static final String OS = "android";

    /** 日志TAG */
    public static final String WEPI = "WEPI";

    /** SI调试开关 */
    public static boolean SI_DEBUG = false;

    /** 是否把错误日志写入文件 */
    public static boolean WRITE_LOG_FILE = false;

    /** 诊断模式（运行时由偏好设置决定） */
    public static boolean DIAGNOSED = false;

    /** 两次点击的最小间隔，单位毫秒 */
    public static final long TIME_QUICK_CLICK = 500;

    /** 屏幕宽度，单位像素 */
    public static int DEV_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;

    /** 微派专用wifi的SSID */
    public static final String WIFI_SPEC_SSID = "WePi";

    /** 本地免费wifi SSID列表的版本号（运行时更新） */
    public static int WIFI_SSID_VER = 0;

    // ================================ 本地目录 ================================
    public static final String SD_ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/wepi";
    /**
     * These paths are fixed when Config is first loaded. Each ends in '/', so a file name is
     * appended directly, e.g. IMAGE_FLODER + "a.jpg".
     */
    public static final String IMAGE_FLODER = SD_ROOT_DIR + "/image/";
    public static final String VIDEO_FLODER = SD_ROOT_DIR + "/video/";
    public static final String AUDIO_FLODER = SD_ROOT_DIR + "/audio/";
    /**
     * This is a subfolder of AUDIO_FLODER.
     */
    public static final String AUDIO_DIR = SD_ROOT_DIR + "/audio/download/";
    public static final String APK_FLODER = SD_ROOT_DIR + "/apk/";
    /**
     * Cached images live apart from IMAGE_FLODER.
     */
    public static final String CACHE_IMG_DIR = SD_ROOT_DIR + "/cache/image/";
    public static final String LOG_DIR = SD_ROOT_DIR + "/log/";
    public static final String MAIL_189 = SD_ROOT_DIR + "/mail189/";

    /** 号码归属地数据库所在目录与文件名 */
    public static final String DB_LOCATION = SD_ROOT_DIR + "/db/";
    /**
     * This is only the file name; join it with DB_LOCATION for the full path.
     */
    public static final String LOCATION_DB = "phonelocation.db";
}
