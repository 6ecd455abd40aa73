/*
 * Carries the user, company and task IDs used to mark a new task as read. They are set only
 * through the constructor, and this class exposes no getter for them.
 */
package cn.mellerex.wepi.mclient.model.vo.newtask;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/** 新任务标记为已读接口实体 */
public class NewTaskMarkReadModel extends BaseModel {
	private static final String TAG = NewTaskMarkReadModel.class
			.getSimpleName();

	/**
	 * 用户Id
	 */
	private String userId;
	/**
	 * 企业Id
	 */
	private String companyId;
	/**
	 * 任务ID
	 */
	private String taskId;

	public NewTaskMarkReadModel(String userId, String companyId, String taskId) {
		this.userId = userId;
		this.companyId = companyId;
		this.taskId = taskId;
	}

}
