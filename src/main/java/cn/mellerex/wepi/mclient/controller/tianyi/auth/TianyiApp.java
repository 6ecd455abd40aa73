/*
 * Lists the apps the login screen can bind, each with the code that is passed as the
 * TIANYI_APP_CODE extra and used inside preference keys, a display name and a default URL.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.auth;

/**
 * 天翼应用枚举类
 */
public enum TianyiApp {
	CLOUD("cloud", "云盘", "http://m.cloud.189.cn/wapLogin.action?redirectURL=/main.action?menu=true"), MAIL_189(
			"189", "189邮箱", "http://wap.189.cn");

	private String desc;
	private String code;
	private String defaultUrl;

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * The argument order is code, description, URL, which differs from the field order.
	 */
	private TianyiApp(String code, String desc, String defaulturl) {
		this.desc = desc;
		this.code = code;
		defaultUrl = defaulturl;
	}

	public String getDefaultUrl() {
		return defaultUrl;
	}
}
