/*
 * Request body for the check-in call, filled through setters only.
 */
package cn.mellerex.wepi.mclient.controller.attendance;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

/**
 * 考勤打卡请求（S2011 / action 15）：用户、已上传照片的 token、定位地址与经纬度。
 */
public class SubmitRequest extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String userId;
	/** 已上传照片的 token */
	private List<String> pic;
	private String address;
	private String latitude;
	private String longitude;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Expects the upload tokens of the photos, not their local paths.
	 */
	public void setPic(List<String> pic) {
		this.pic = pic;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Coordinates travel as strings, so their format is set by the caller.
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
