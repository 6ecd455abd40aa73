/*
 * Builds a request for colleagues to verify a device. The colleague list is created empty at
 * construction and filled through its getter, while code, mobile, model and os come in through
 * setters.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 同事验证设备的请求（200020）
 */
public class ValidateStaffsModel extends BaseModel {
	private static final long serialVersionUID = 2430804182865987615L;

	/** 选择的同事 */
	private List<String> colleagueUserList = new ArrayList<String>();
	/** 设备IMEI */
	private String code;
	private String mobile;
	/** 手机型号 */
	private String model;
	private String os;

	/**
	 * Returns the list created at construction. It is never null, because no code in the class
	 * replaces it, and since there is no setter, callers add the chosen user IDs to this list
	 * directly.
	 */
	public List<String> getColleagueUserList() {
		return colleagueUserList;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setOs(String os) {
		this.os = os;
	}
}
