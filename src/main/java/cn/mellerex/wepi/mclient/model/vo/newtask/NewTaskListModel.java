/*
 * Holds the user, company, selected catalog and task-status values for a task-list request. All
 * four are set once in the constructor, and this class has no setters.
 */
package cn.mellerex.wepi.mclient.model.vo.newtask;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

public class NewTaskListModel extends BaseModel {
	private static final String TAG = NewTaskListModel.class.getSimpleName();

	/**
	 * 用户id
	 */
	private String userId;
	/**
	 * 企业id
	 */
	private String companyId;
	/**
	 * 选中目录id
	 */
	private String catalogId;
	/**
	 * 任务状态
	 */
	private String status;

	public NewTaskListModel(String userId, String companyId, String catalogId,
			String status) {
		this.userId = userId;
		this.companyId = companyId;
		this.catalogId = catalogId;
		this.status = status;
	}

}
