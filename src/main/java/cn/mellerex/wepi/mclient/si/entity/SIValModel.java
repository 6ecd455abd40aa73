/*
 * Carries the result of an authentication call: the app id and the key used as the sid to open an
 * app. It has getters only.
 */
package cn.mellerex.wepi.mclient.si.entity;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 430002 鉴权结果：key 作为 sid 打开 SI / HTML5 应用
 */
public class SIValModel extends BaseModel {

	/**
	 * Fixes the serialized form of the class.
	 */
	private static final long serialVersionUID = 1L;

	private String appid;
	private String key;

	public String getAppid() {
		return appid;
	}

	public String getKey() {
		return key;
	}
}
