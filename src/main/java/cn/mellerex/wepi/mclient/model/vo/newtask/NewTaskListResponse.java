package cn.mellerex.wepi.mclient.model.vo.newtask;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * One task row in the new-task list response; fields are public and kept as strings.
 */
public class NewTaskListResponse extends BaseModel {
	private static final String TAG = NewTaskListResponse.class.getSimpleName();

	/**
	 * 任务id
	 */
	public String id;
	/**
	 * 任务标题
	 */
	public String title;
	/**
	 * 任务描述
	 */
	public String desc;
	/**
	 * 任务完成时间（结束时间）
	 */
	public String endTime;
	/**
	 * 任务状态
	 */
	public String status;
	/**
	 * 任务创建时间
	 */
	public String createTime;
	/**
	 * 发送者id
	 */
	public String fromUserId;
	/**
	 * 发送者名字
	 */
	public String fromUserName;
	/**
	 * is that my send 1-是
	 */
	public String isMyTask;
	/** 是否显示历史 */
	public boolean isShowHistory = false;

	/**
	 * 未读数
	 */
	public String unReadCount;

	/**
	 * Only the exact string "1" counts as the user's own task; null, "0" or any other value gives
	 * false.
	 */
	public boolean isMyTask() {
		return "1".equals(isMyTask);
	}

}
