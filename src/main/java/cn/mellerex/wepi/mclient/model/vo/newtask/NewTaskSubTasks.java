/*
 * Holds one subtask inside a task creation request, with its own title, description, end time as a
 * millisecond string, and assignee list. The class has setters only, and the list is kept as
 * passed.
 */
package cn.mellerex.wepi.mclient.model.vo.newtask;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

/**
 * 新建任务中的子任务
 */
public class NewTaskSubTasks extends BaseModel {
	private static final long serialVersionUID = -971480017612960409L;

	private String title;
	private String desc;
	/** 截止时间（毫秒数） */
	private String endTime;
	/** 执行人 */
	private List<String> toUserIds;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setToUserIds(List<String> toUserIds) {
		this.toUserIds = toUserIds;
	}
}
