/*
 * Holds a task's detail payload (title, description, millisecond times, initiator, follow status,
 * recipients, subtasks and replies) and turns it into a NewTask entity scoped to a company and
 * company user. convertToEntity copies the top-level fields and wraps each long time in a Date. It
 * then builds one child NewTask per SubTask, pointing the child's ptid at this task's id and
 * attaching it through addSubTask. Both this class and SubTask treat the string flag isMyTask as
 * true only when it equals "1".
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.dao.greendao.NewTask;
import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewTaskDetailsModel extends BaseModel {
    public static final int CONTENT_TEXT = 0; // 文本
    public static final int CONTENT_FINISH = 1; // 完成内容照片
    public static final int CONTENT_PHOTO = 2; // 评论照片
    public static final int CONTENT_START = 3; // 即将开始
    public static final int CONTENT_DEADLINE = 4; // 截至时间


    /**
     * 任务ID
     */
    public Long id;
    /**
     * 标题
     */
    public String title;
    /**
     * 描述
     */
    public String desc;
    /**
     * 创建时间
     */
    public long createTime;
    /**
     * 截至时间
     */
    public long endTime;

    /**
     * 发起人ID
     */
    public String fromUserId;
    /**
     * 发起人名称
     */
    public String fromUserName;
    /**
     * 关注 0：未关注 1：已关注
     */
    public int status;
    /**
     * 接收人信息
     */
    public List<UserInfo> toUsers = new ArrayList<>();
    /**
     * 子任务
     */
    public List<SubTask> subTasks = new ArrayList<>();
    /**
     * 回复信息
     */
    public List<ReplyMsg> reply = new ArrayList<>();

    /**
     * 是否是我的任务
     */
    public String isMyTask;

    /**
     * cmpId and cmpUserId are stamped on the parent and on every child, so the whole tree shares
     * one owner scope. Times are epoch milliseconds, so a time left at 0 becomes the epoch Date
     * rather than null.
     */
    public NewTask convertToEntity(String cmpId, String cmpUserId) {
        NewTask newTask = new NewTask();
        newTask.setId(this.id);
        newTask.setTitle(this.title);
        newTask.setDesc(this.desc);
        newTask.setCreateTime(new Date(this.createTime));
        newTask.setEndTime(new Date(this.endTime));
        newTask.setFromUserId(this.fromUserId);
        newTask.setFromUserName(this.fromUserName);
        newTask.setStatus(this.status);
        newTask.setCompanyId(cmpId);
        newTask.setCmpUserId(cmpUserId);

        // Children get only id, title, end time, the mine flag and the parent id; they have no
        // create time or description. An empty list yields a task with no children, while a
        // for-each over a null list throws NullPointerException.
        for (SubTask subTask : this.subTasks) {
            NewTask subTaskEntity = new NewTask();
            subTaskEntity.setId(subTask.id);
            subTaskEntity.setTitle(subTask.title);
            subTaskEntity.setEndTime(new Date(subTask.endTime));
            // Only the exact string "1" marks the subtask as mine; null, "0" or any other value
            // gives false.
            subTaskEntity.setIsMyTask("1".equals(subTask.isMyTask));
            subTaskEntity.setPtid(this.id);
            subTaskEntity.setCompanyId(cmpId);
            subTaskEntity.setCmpUserId(cmpUserId);

            newTask.addSubTask(subTaskEntity);
        }

        return newTask;
    }

    /**
     * 返回是否是我的任务
     */
    public boolean getIsMyTask() {
        // Calling equals on the literal lets a null isMyTask return false instead of throwing.
        return "1".equals(isMyTask);
    }

    /**
     * 回复实体
     */
    public static class ReplyMsg extends UserInfo {
        /**
         * 内容类型 0：文本，1：完成任务的照片
         */
        public int contentType;
        public long createTime;
        public String content;
    }

    /**
     * 用户信息实体
     */
    public static class UserInfo implements Serializable {
        public String userName;
        public String userLogo;
        public String userId;

    }

    /**
     * Only id, title, endTime and isMyTask are set by the constructor; fromUserId and fromUserName
     * stay null unless assigned directly.
     */
    public static class SubTask implements Serializable {
        public Long id;
        public String title;
        public long endTime;
        public String fromUserId;
        public String fromUserName;
        public String isMyTask;

        public SubTask(Long id, String title, long endTime, String isMyTask) {
            this.id = id;
            this.title = title;
            this.endTime = endTime;
            this.isMyTask = isMyTask;
        }

        public boolean isMyTask() {
            return "1".equals(isMyTask);
        }
    }

}
