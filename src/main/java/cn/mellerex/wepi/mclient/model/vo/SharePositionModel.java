/*
 * Holds one position entry of a user in a department; callers can only read the value, through its
 * single getter.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 用户在某部门的职位
 */
public class SharePositionModel extends BaseModel {
	private static final long serialVersionUID = 5386213031304774030L;

	/** 职位 */
	private String position;

	public String getPosition() {
		return position;
	}
}
