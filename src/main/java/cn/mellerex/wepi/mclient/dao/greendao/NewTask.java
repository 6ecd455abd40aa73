/*
 * Holds one NEW_TASK row as a plain Serializable bean, plus a lazily resolved list of its sub
 * tasks. Fields are filled either through the all-fields constructor, whose argument order follows
 * the table's columns, or through setters. The DAO hands this entity a session via
 * __setDaoSession. getSubTasks needs that session the first time it queries rows whose ptid equals
 * this task's id. addSubTask and resetSubTasks work on the same cached list.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table NEW_TASK. A sub task is a row whose ptid is the id of its parent task;
 * subTasks is the to-many relation resolved over ptid.
 */
public class NewTask implements Serializable {

    /**
     * The primary key stays null until the caller sets it or the DAO writes back the SQLite row id
     * after an insert.
     */
    private Long id;
    private String title;
    private String desc;
    private java.util.Date createTime;
    private java.util.Date endTime;
    private String fromUserId;
    private String fromUserName;
    private Integer status;
    private Boolean isMyTask;
    private Integer unReadCount;
    /**
     * Id of the parent task. getSubTasks on the parent matches rows whose ptid equals the parent's
     * id.
     */
    private Long ptid;
    private String companyId;
    private String cmpUserId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NewTaskDao myDao;

    /**
     * Cache of sub tasks, where null means not yet resolved. Unlike the session fields it is not
     * transient, so a filled list is carried along when the object is serialized.
     */
    private List<NewTask> subTasks;

    public NewTask() {
    }

    public NewTask(Long id) {
        this.id = id;
    }

    public NewTask(Long id, String title, String desc, java.util.Date createTime, java.util.Date endTime, String fromUserId, String fromUserName, Integer status, Boolean isMyTask, Integer unReadCount, Long ptid, String companyId, String cmpUserId) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.createTime = createTime;
        this.endTime = endTime;
        this.fromUserId = fromUserId;
        this.fromUserName = fromUserName;
        this.status = status;
        this.isMyTask = isMyTask;
        this.unReadCount = unReadCount;
        this.ptid = ptid;
        this.companyId = companyId;
        this.cmpUserId = cmpUserId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: both the session and the derived DAO become null, and
        // getSubTasks then throws unless the list is already cached.
        myDao = daoSession != null ? daoSession.getNewTaskDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public java.util.Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }

    public java.util.Date getEndTime() {
        return endTime;
    }

    public void setEndTime(java.util.Date endTime) {
        this.endTime = endTime;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Boolean getIsMyTask() {
        return isMyTask;
    }

    public void setIsMyTask(Boolean isMyTask) {
        this.isMyTask = isMyTask;
    }

    public Integer getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(Integer unReadCount) {
        this.unReadCount = unReadCount;
    }

    public Long getPtid() {
        return ptid;
    }

    public void setPtid(Long ptid) {
        this.ptid = ptid;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCmpUserId() {
        return cmpUserId;
    }

    public void setCmpUserId(String cmpUserId) {
        this.cmpUserId = cmpUserId;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<NewTask> getSubTasks() {
        if (subTasks == null) {
            // The session fields are transient, so after deserialization the session is null and
            // an unresolved list cannot be loaded.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NewTaskDao targetDao = daoSession.getNewTaskDao();
            // The query runs outside the lock, so two threads can both query on first access. The
            // check inside the lock keeps whichever result was stored first, and both calls return
            // that stored list.
            List<NewTask> subTasksNew = targetDao._queryNewTask_SubTasks(id);
            synchronized (this) {
                if(subTasks == null) {
                    subTasks = subTasksNew;
                }
            }
        }
        return subTasks;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSubTasks() {
        // This only clears the cache. The next getSubTasks call queries again and drops anything
        // that addSubTask attached in memory.
        subTasks = null;
    }

    /**
     * 在内存中挂上子任务（不写库），用于把服务端返回的详情转为实体
     */
    public void addSubTask(NewTask subTask) {
        // Creating the list here means a later getSubTasks call returns this in-memory list
        // without touching the database or needing a session.
        if (subTasks == null) {
            subTasks = new ArrayList<NewTask>();
        }
        subTasks.add(subTask);
    }

}
