/*
 * Maps NewTask entities to the NEW_TASK table for greenDAO and resolves their sub task relation.
 * Binding and cursor reads depend on the column order in createTable matching the Properties
 * ordinals. Entities attached through this DAO receive its session in attachEntity, and
 * getSubTasks later uses that session to reach _queryNewTask_SubTasks. saveWithNewTaskListResponse
 * turns server list items into rows inside one transaction; their numbers arrive as text and are
 * parsed by parseLong. Each item is merged into any row already stored under the same id.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.mellerex.wepi.mclient.model.vo.newtask.NewTaskListResponse;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table NEW_TASK, keyed by the server task id.
 */
public class NewTaskDao extends AbstractDao<NewTask, Long> {

    public static final String TABLENAME = "NEW_TASK";

    /**
     * Properties of entity NewTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The id maps to SQLite's _id column. Because that column is declared INTEGER PRIMARY KEY
         * it is the table's row id, which is why updateKeyAfterInsert can take the key from rowId.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Desc = new Property(2, String.class, "desc", false, "DESC");
        public final static Property CreateTime = new Property(3, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property EndTime = new Property(4, java.util.Date.class, "endTime", false, "END_TIME");
        public final static Property FromUserId = new Property(5, String.class, "fromUserId", false, "FROM_USER_ID");
        public final static Property FromUserName = new Property(6, String.class, "fromUserName", false, "FROM_USER_NAME");
        public final static Property Status = new Property(7, Integer.class, "status", false, "STATUS");
        public final static Property IsMyTask = new Property(8, Boolean.class, "isMyTask", false, "IS_MY_TASK");
        public final static Property UnReadCount = new Property(9, Integer.class, "unReadCount", false, "UN_READ_COUNT");
        /**
         * Parent task id; the subTasks relation filters on this column.
         */
        public final static Property Ptid = new Property(10, Long.class, "ptid", false, "PTID");
        public final static Property CompanyId = new Property(11, String.class, "companyId", false, "COMPANY_ID");
        public final static Property CmpUserId = new Property(12, String.class, "cmpUserId", false, "CMP_USER_ID");
    };

    /**
     * Only the two-argument constructor sets this. With the single-argument constructor it stays
     * null, and attached entities cannot resolve subTasks.
     */
    private DaoSession daoSession;

    /**
     * Built lazily once and then reused; each call takes a per-thread copy before setting its
     * parameter.
     */
    private Query<NewTask> newTask_SubTasksQuery;

    public NewTaskDao(DaoConfig config) {
        super(config);
    }
    
    public NewTaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' has no NOT NULL, so inserting a task with a null id lets SQLite pick the row id.
        db.execSQL("CREATE TABLE " + constraint + "'NEW_TASK' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'DESC' TEXT," + // 2: desc
                "'CREATE_TIME' INTEGER," + // 3: createTime
                "'END_TIME' INTEGER," + // 4: endTime
                "'FROM_USER_ID' TEXT," + // 5: fromUserId
                "'FROM_USER_NAME' TEXT," + // 6: fromUserName
                "'STATUS' INTEGER," + // 7: status
                "'IS_MY_TASK' INTEGER," + // 8: isMyTask
                "'UN_READ_COUNT' INTEGER," + // 9: unReadCount
                "'PTID' INTEGER," + // 10: ptid
                "'COMPANY_ID' TEXT," + // 11: companyId
                "'CMP_USER_ID' TEXT);"); // 12: cmpUserId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NEW_TASK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NewTask entity) {
        // Clearing first makes every slot skipped by a null check below NULL, instead of a value
        // left from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(3, desc);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime.getTime());
        }
 
        java.util.Date endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(5, endTime.getTime());
        }
 
        String fromUserId = entity.getFromUserId();
        if (fromUserId != null) {
            stmt.bindString(6, fromUserId);
        }
 
        String fromUserName = entity.getFromUserName();
        if (fromUserName != null) {
            stmt.bindString(7, fromUserName);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(8, status);
        }
 
        Boolean isMyTask = entity.getIsMyTask();
        if (isMyTask != null) {
            // The Boolean is nullable: null leaves IS_MY_TASK NULL, true binds 1 and false binds
            // 0. readEntity restores all three states.
            stmt.bindLong(9, isMyTask ? 1l: 0l);
        }
 
        Integer unReadCount = entity.getUnReadCount();
        if (unReadCount != null) {
            stmt.bindLong(10, unReadCount);
        }
 
        Long ptid = entity.getPtid();
        if (ptid != null) {
            stmt.bindLong(11, ptid);
        }
 
        String companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindString(12, companyId);
        }
 
        String cmpUserId = entity.getCmpUserId();
        if (cmpUserId != null) {
            stmt.bindString(13, cmpUserId);
        }
    }

    @Override
    protected void attachEntity(NewTask entity) {
        // The base attach runs first, then the session is handed to the entity so that getSubTasks
        // can query. If daoSession is null, the entity is left detached.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NewTask readEntity(Cursor cursor, int offset) {
        // Offsets follow the Properties ordinals. Every column, the boolean included, is
        // null-checked because none is declared NOT NULL.
        NewTask entity = new NewTask( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // desc
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // createTime
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // endTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fromUserId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fromUserName
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // status
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isMyTask
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // unReadCount
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // ptid
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // companyId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // cmpUserId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NewTask entity, int offset) {
        // This applies the same mapping as the constructor overload, in place, so keep the two in
        // step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDesc(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setEndTime(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setFromUserId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFromUserName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setIsMyTask(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setUnReadCount(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setPtid(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setCompanyId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCmpUserId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NewTask entity, long rowId) {
        // Writes the SQLite row id back into the entity, so a task inserted with a null id gets
        // the generated one. If SQLite assigns row id 5, getId() then returns 5 and 5 is returned
        // as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NewTask entity) {
        // Returns null for a null entity, and also for an entity whose id has not been set yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "subTasks" to-many relationship of NewTask. */
    public List<NewTask> _queryNewTask_SubTasks(Long ptid) {
        // The lock only guards building the shared query, so it is built once even when several
        // threads ask at the same time.
        synchronized (this) {
            if (newTask_SubTasksQuery == null) {
                QueryBuilder<NewTask> queryBuilder = queryBuilder();
                // The eq(null) value is only a placeholder for parameter 0; the real parent id is
                // set on each call below.
                queryBuilder.where(Properties.Ptid.eq(null));
                newTask_SubTasksQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for this thread, so setting the parameter does
        // not disturb a concurrent call on another thread.
        Query<NewTask> query = newTask_SubTasksQuery.forCurrentThread();
        query.setParameter(0, ptid);
        return query.list();
    }

    /**
     * 任务列表存入本地：按任务id覆盖已有记录，已缓存的详情字段（子任务关系、父任务）保持不变
     */
    public void saveWithNewTaskListResponse(final List<NewTaskListResponse> modelList, final String cmpUserId, final String companyId) {
        // A null or empty list returns before any transaction is opened.
        if (modelList == null || modelList.isEmpty()) {
            return;
        }
        // runInTx wraps all writes in one transaction. An exception thrown for any item rolls back
        // the items already written in this call.
        getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (NewTaskListResponse model : modelList) {
                    Long id = parseLong(model.id);
                    // Items whose id is missing, blank or not numeric are skipped rather than
                    // stored.
                    if (id == null) {
                        continue;
                    }
                    // Loading the existing row keeps fields this method never sets, such as ptid,
                    // when insertOrReplace later rewrites the whole row. A task created here
                    // starts with ptid null.
                    NewTask task = load(id);
                    if (task == null) {
                        task = new NewTask(id);
                    }
                    task.setTitle(model.title);
                    task.setDesc(model.desc);
                    Long createTime = parseLong(model.createTime);
                    // createTime is taken as epoch milliseconds, so the text "1000" becomes a Date
                    // one second after the epoch. Unparseable text clears the field to null
                    // instead of keeping the old value.
                    task.setCreateTime(createTime == null ? null : new java.util.Date(createTime));
                    Long endTime = parseLong(model.endTime);
                    task.setEndTime(endTime == null ? null : new java.util.Date(endTime));
                    task.setFromUserId(model.fromUserId);
                    task.setFromUserName(model.fromUserName);
                    Long status = parseLong(model.status);
                    // A blank or non-numeric status clears the stored value to null rather than
                    // keeping the previous one; unReadCount below is handled the same way.
                    task.setStatus(status == null ? null : status.intValue());
                    task.setIsMyTask(model.isMyTask());
                    Long unReadCount = parseLong(model.unReadCount);
                    task.setUnReadCount(unReadCount == null ? null : unReadCount.intValue());
                    // Every task in the batch gets the same company and user ids that were passed
                    // in, whatever it held before.
                    task.setCompanyId(companyId);
                    task.setCmpUserId(cmpUserId);
                    // insertOrReplace writes the row whether or not it already existed, replacing
                    // all columns with the entity's current values.
                    insertOrReplace(task);
                }
            }
        });
    }

    /** 服务端的数字以文本传来，空或格式不对时返回null */
    private static Long parseLong(String value) {
        // Leading and trailing spaces are trimmed, so " 42 " gives 42. Input such as "", "abc" or
        // "4.5" throws NumberFormatException inside and comes back as null.
        if (value == null) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
    
}
