/*
 * Holds a single result code, with a getter and no setter.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 退出企业失败时的返回（640040），code 取值见 CompanyStatus.COMPANY_EXIT_*
 */
public class CompanyExitResponse extends BaseModel {
	private static final long serialVersionUID = -4071785387472889845L;

	private String code;

	public String getCode() {
		return code;
	}
}
