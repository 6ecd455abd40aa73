/*
 * Holds one item of a new-task push, read through getters only. The id, the two times and op all
 * arrive as strings, with the times in milliseconds, so callers must parse them before comparing
 * times.
 */
package cn.mellerex.wepi.mclient.model.vo.newtask;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 新任务推送（1004/31）中的一项
 */
public class NewTaskPushModel extends BaseModel {
	private static final long serialVersionUID = 5514559148197720129L;

	/** 任务ID */
	private String id;
	private String title;
	/** 截止时间（毫秒数） */
	private String endTime;
	/** 创建时间（毫秒数） */
	private String createTime;
	/** 操作类型 */
	private String op;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getOp() {
		return op;
	}
}
