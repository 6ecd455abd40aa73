/*
 * Holds three public string ids, for a meeting, the current company and a participant, with no
 * logic of its own.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

public class DoTogetherMarkReadModel extends BaseModel {

	private static final long serialVersionUID = -1159585559440554267L;

	/**
	 * 会议Id
	 */
	public String conveneId;

	/**
	 * 当前用户企业Id
	 */
	public String companyId;

	/**
	 * 参与人Id
	 */
	public String participateUserId;
}
