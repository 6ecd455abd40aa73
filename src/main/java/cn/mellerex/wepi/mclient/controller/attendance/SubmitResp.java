/*
 * Response model of the check-in call: createTime has a getter but no setter.
 */
package cn.mellerex.wepi.mclient.controller.attendance;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 考勤打卡的应答：服务器记录的打卡时间。
 */
public class SubmitResp extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String createTime;

	public String getCreateTime() {
		return createTime;
	}
}
