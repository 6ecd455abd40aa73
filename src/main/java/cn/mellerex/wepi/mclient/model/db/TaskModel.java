/*
 * Holds one task record that Android can pass between components as a Parcel. A record carries its
 * sender, its receiver, a reply, three optional dates and a one-letter status code. writeToParcel
 * and the private Parcel constructor behind CREATOR must handle the fields in exactly the same
 * order. A missing date is written as -1 and read back as null. equals and hashCode depend only on
 * taskId, so two copies of one task are equal whatever their status or reply.
 */
package cn.mellerex.wepi.mclient.model.db;

import android.os.Parcel;
import android.os.Parcelable;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.Date;

public class TaskModel extends BaseModel implements Parcelable {

    private static final long serialVersionUID = 1L;

    // 存在未处理任务使用
    public static final String FLAG_UNSTART_ITEMS = "UNSTART_ITEMS";
    // 存在未处理任务标识
    public static final String FLAG_UNSTART_ID = "FLAG_UNSTART_ID";
    // 待办总数
    public static final String FLAG_PENDING_UNSTART_COUNT = "NEW_UNSTART_COUNT";

    public static String FLAG_MODEL_NAME = "TASK_MODEL";
    // 待办中 NEW
    public static final String STATUS_NEW = "S";
    // 已超时 TIMEOUT
    public static final String STATUS_TIMEOUT = "O";
    // 处理中 PROCESSING
    public static final String STATUS_PROCESSING = "P";
    // 已办结 FINISH
    public static final String STATUS_FINISH = "F";

    /**
     * taskId 唯一
     */
    public Long taskId;
    /**
     * 任务标题
     */
    public String taskTitle;
    /**
     * 任务内容
     */
    public String taskDesc;
    /**
     * 发起人昵称
     */
    public String fromUserName;
    /**
     * 发起人userId
     */
    public String fromUserId;
    /**
     * 接收人昵称
     */
    public String toUserName;
    /**
     * Receiver's userId, the counterpart of toUserName.
     */
    public String toUserId;
    /**
     * 创建时间
     */
    public Date taskCreateTime;
    /**
     * 任务结束时间
     */
    public Date taskEndTime;
    /**
     * 回复时间
     */
    public Date replyTime;
    /**
     * 最近更新时间
     */
    public long lastUpdateTime;
    /**
     * 回复描述
     */
    public String replyDesc;
    /**
     * 任务状态
     */
    public String status;
    /**
     * 任务来源类型
     */
    public int sourceType;

    /**
     * 公司ID
     */
    public String companyId;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    /**
     * No-argument form: taskId and the dates stay null, and lastUpdateTime and sourceType stay 0.
     */
    public TaskModel() {
        super();
    }

    /**
     * Android looks up this public static field by name to rebuild TaskModel objects from a
     * Parcel. It hands each Parcel to the private constructor below.
     */
    public static final Parcelable.Creator<TaskModel> CREATOR = new Parcelable.Creator<TaskModel>() {
        @Override
        public TaskModel[] newArray(int size) {
            return new TaskModel[size];
        }

        @Override
        public TaskModel createFromParcel(Parcel source) {
            return new TaskModel(source);
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them: taskId, seven strings, sourceType,
     * three date longs, lastUpdateTime, then companyId. Adding or moving a field in one method but
     * not the other shifts every later read.
     */
    private TaskModel(Parcel source) {
        taskId = source.readLong();
        taskTitle = source.readString();
        taskDesc = source.readString();
        fromUserName = source.readString();
        fromUserId = source.readString();
        toUserName = source.readString();
        toUserId = source.readString();
        replyDesc = source.readString();
        status = source.readString();
        sourceType = source.readInt();

        // Only a positive time becomes a Date. For example, 1500000000000 gives a Date, while the
        // -1 written for a null date leaves taskCreateTime null. A Date at exactly epoch 0 also
        // comes back as null.
        long time = source.readLong();
        if (time > 0) {
            taskCreateTime = new Date(time);
        }

        time = source.readLong();
        if (time > 0) {
            taskEndTime = new Date(time);
        }

        time = source.readLong();
        if (time > 0) {
            replyTime = new Date(time);
        }

        // lastUpdateTime is a plain long, copied as-is with no -1 marker, so 0 stays 0.
        lastUpdateTime = source.readLong();
        companyId = source.readString();
    }

    /**
     * createTime and endTime fill taskCreateTime and taskEndTime. companyId is not a parameter and
     * stays null until setCompanyId is called.
     */
    public TaskModel(Long taskId, String taskTitle, String taskDesc, String fromUserName, String fromUserId, String toUserName, String toUserId
            , Date createTime, Date endTime, Date replyTime, long lastUpdateTime, String replyDesc, String status, int sourceType) {
        super();
        this.taskId = taskId;
        this.taskTitle = taskTitle;
        this.taskDesc = taskDesc;
        this.fromUserName = fromUserName;
        this.fromUserId = fromUserId;
        this.toUserName = toUserName;
        this.toUserId = toUserId;
        this.taskCreateTime = createTime;
        this.taskEndTime = endTime;
        this.lastUpdateTime = lastUpdateTime;
        this.replyTime = replyTime;
        this.replyDesc = replyDesc;
        this.status = status;
        this.sourceType = sourceType;
    }

    @Override
    public String toString() {
        return "TaskModel [taskId="
                + taskId
                + ", createTime="
                + taskCreateTime
                + ", taskEndTime="
                + taskEndTime
                + ", lastUpdateTime="
                + lastUpdateTime
                + ", replyTime="
                + replyTime
                + ", replyDesc="
                + replyDesc
                + ", status="
                + status
                + ", fromUserName="
                + fromUserName
                + ", fromUserId="
                + fromUserId
                + ", toUserName="
                + toUserName
                + ", toUserId="
                + toUserId
                + ", sourceType="
                + sourceType
                + ", taskTitle="
                + taskTitle
                + ", taskDesc="
                + taskDesc
                + "]";
    }


    /**
     * Hashes only taskId so that it agrees with equals. A null taskId gives 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((taskId == null) ? 0 : taskId.hashCode());
        return result;
    }

    /**
     * Two tasks are equal when both taskIds are null or both are equal Longs, whatever their other
     * fields. The getClass check means an instance of a subclass is never equal to a plain
     * TaskModel.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TaskModel other = (TaskModel) obj;
        if (taskId == null) {
            if (other.taskId != null)
                return false;
        } else if (!taskId.equals(other.taskId))
            return false;
        return true;
    }

    /**
     * No file descriptors are written, so there are no content flags to report.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeLong unboxes taskId, so taskId must be non-null before a TaskModel is parceled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(taskId);
        dest.writeString(taskTitle);
        dest.writeString(taskDesc);
        dest.writeString(fromUserName);
        dest.writeString(fromUserId);
        dest.writeString(toUserName);
        dest.writeString(toUserId);
        dest.writeString(replyDesc);
        dest.writeString(status);
        dest.writeInt(sourceType);

        // A null date is written as -1, so the reader still consumes exactly one long per date and
        // stays aligned with the fields that follow.
        if (taskCreateTime != null) {
            dest.writeLong(taskCreateTime.getTime());
        } else {
            dest.writeLong(-1);
        }

        if (taskEndTime != null) {
            dest.writeLong(taskEndTime.getTime());
        } else {
            dest.writeLong(-1);
        }

        if (replyTime != null) {
            dest.writeLong(replyTime.getTime());
        } else {
            dest.writeLong(-1);
        }

        // companyId goes last, matching the final read in the Parcel constructor.
        dest.writeLong(lastUpdateTime);
        dest.writeString(companyId);
    }

}
