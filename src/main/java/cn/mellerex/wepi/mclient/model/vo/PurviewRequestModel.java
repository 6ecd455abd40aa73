/*
 * Request body carrying a company id, a user id and an os string that stays "andriod" unless
 * reassigned.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

public class PurviewRequestModel extends BaseModel {

	private static final long serialVersionUID = 99720294694986017L;

	public String companyId;
	public String userId;
	public String os = "andriod";

}
