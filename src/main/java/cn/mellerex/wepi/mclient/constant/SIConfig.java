/*
 * Holds string constants for the service-interface layer: fixed message field values, service type
 * tags, a failure marker, path templates and extra keys. The two download templates each take two
 * %s arguments and are built once from Config roots when the class loads, while imagesPath is not
 * final and can be reassigned.
 */
package cn.mellerex.wepi.mclient.constant;

/**
 * <p>
 * WePi2.0本地进程的配置<br>
 * SI（Service Interface） 服务接口<br>
 */
public final class SIConfig {
	// 服务接口方式的类型
	public static final String SI_SEQ = "A";// 消息流水号
	/**
	 * SI_TO shares the value A with SI_SEQ and SI_TIME, so these three cannot be told apart by
	 * value.
	 */
	public static final String SI_TO = "A";// 消息接收方，如server，或者applist中某个应用的packagename
	public static final String SI_FROM = "u1001";// 消息来源，
	public static final String SI_ACTION = "1";// 0：网络交互1：本地操作
	public static final String SI_TIME = "A";// 时间戳
	public static final String SI_IDENTIFICATION = "2";// SI入口标识
	public static final String SI_TYPE = "3002";// SI入口的类型
	public static final String SI_IDENTIFICATION_TYPE = "3001";// SI入口的类型

	// SI服务的标记唯一值
	public static final String TYPE_SI_NATIVE = "native";// 原生的SI服务
	public static final String TYPE_SI_LIGHT = "html5";// html5方式的服务（轻应用）

	// SI服务返回值失败的标示
	public static final String SI_VALUE_ISEMPTY = "siValueIsEmpty";

	// DUI配置文件下载地址
	public static final String DUI_DOWN =Config.SI_ROOT+ "%s/%s.json";
	// 应用下载地址
	public static final String APK_DOWN = Config.SI_ROOT+"%s/apk/%s.apk";
	// 图片存放地址
	public static String imagesPath = Config.SD_ROOT_DIR + "/si/images";
	// 原生的SI服务使用
	public static final String AUDIO_PATH = "audioPath";
	public static final String AUDIO_TIME = "audioTime";
	public static final String VIDEO_URL = "videoUrl";
	public static final String VIDEO_PATH = "videoPath";
}
