/*
 * Trial-account login request that identifies the device and client rather than a user: app
 * number, device serial, client version and operating system, each set separately.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 体验账号登录的请求（330002）
 */
public class ExperLoginRequestModel extends BaseModel {
	private static final long serialVersionUID = -1019110678347349310L;

	/** 应用编号 */
	private String appNo;
	/** 手机序列号 */
	private String imei;
	/** 客户端版本 */
	private String ver;
	private String os;

	public void setAppNo(String appNo) {
		this.appNo = appNo;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public void setOs(String os) {
		this.os = os;
	}
}
