/*
 * Builds a request to create a task. Catalog, title, description, end time, creator, company and
 * assignees are set one at a time, and subtasks are NewTaskSubTasks items with the same title,
 * description, end time and assignee shape. endTime is a string of milliseconds, not a long. The
 * class has setters only, and the lists are stored as passed, not copied.
 */
package cn.mellerex.wepi.mclient.model.vo.newtask;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

/**
 * 新建任务的请求（460011）
 */
public class NewTaskCreateModel extends BaseModel {
	private static final long serialVersionUID = -3634643143804870997L;

	/** 任务分类ID */
	private String catalogId;
	private String title;
	private String desc;
	/** 截止时间（毫秒数） */
	private String endTime;
	private String fromUserId;
	private String companyId;
	/** 执行人 */
	private List<String> toUserIds;
	/** 子任务 */
	private List<NewTaskSubTasks> subTasks;

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setToUserIds(List<String> toUserIds) {
		this.toUserIds = toUserIds;
	}

	public void setSubTasks(List<NewTaskSubTasks> subTasks) {
		this.subTasks = subTasks;
	}
}
