/*
 * Plain holder for one row of a task list, with the id kept as a string and times as longs; unlike
 * the detail model, status here is a string rather than an int.
 */
package cn.mellerex.wepi.mclient.model.vo;

public class NewTaskListItem {
    private static final String TAG = NewTaskListItem.class.getSimpleName();

    /**
     * 任务ID
     */
    public String Id;

    /**
     * 标题
     */
    public String title;

    /**
     * 创建时间
     */
    public long createTime;
    /**
     * 描述
     */
    public String desc;

    /**
     * 发起人名称
     */
    public String fromUserName;
    /**
     * 关注 0：未关注 1：已关注
     */
    public String status;

    /**
     * 截止时间
     */
    public long endTime;

    public String fromUserId;



}
