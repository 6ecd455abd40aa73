/*
 * Request holding only a mobile number, set once through the constructor; there is no getter or
 * setter.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 根据手机号当前ID 以及校验企业人的网络请求Modle MClient请求
 */
public class DeviceValidateStaffRequestModel extends BaseModel{

	private static final long serialVersionUID = 1L;
	
	/** 手机号*/
	private String mobile;
	
	public DeviceValidateStaffRequestModel(String mobile) {
		super();
		this.mobile = mobile;
	}
}
