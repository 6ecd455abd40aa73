/*
 * Maps Memo entities to rows of the MEMO table for greenDAO's AbstractDao, which drives reads and
 * writes through the hooks defined here. Writes go through bindValues, which puts each entity
 * field into a prepared statement at position ordinal plus one. Reads go through readKey and the
 * two readEntity overloads, which pull the same fields back from a cursor starting at a given
 * offset. The column order in createTable, the Properties ordinals, the bind positions and the
 * cursor offsets must all agree, so adding or moving a column means changing all four together.
 * Dates are stored as epoch milliseconds and the boolean as 0 or 1.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MEMO. The key is the caller-supplied memoId.
 */
public class MemoDao extends AbstractDao<Memo, String> {

    public static final String TABLENAME = "MEMO";

    /**
     * Properties of entity Memo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark memoId as the primary key. Each Property's ordinal is
         * the cursor offset that readEntity uses, and it is one less than its bind position in
         * bindValues.
         */
        public final static Property MemoId = new Property(0, String.class, "memoId", true, "MEMO_ID");
        public final static Property NewTime = new Property(1, java.util.Date.class, "newTime", false, "NEW_TIME");
        public final static Property MemoDate = new Property(2, java.util.Date.class, "memoDate", false, "MEMO_DATE");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property StartTime = new Property(4, java.util.Date.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(5, java.util.Date.class, "endTime", false, "END_TIME");
        public final static Property RemindTime = new Property(6, java.util.Date.class, "remindTime", false, "REMIND_TIME");
        public final static Property Address = new Property(7, String.class, "address", false, "ADDRESS");
        public final static Property Remark = new Property(8, String.class, "remark", false, "REMARK");
        public final static Property UserAccount = new Property(9, String.class, "userAccount", false, "USER_ACCOUNT");
        /**
         * This is the only primitive field and the only data column declared NOT NULL, so it has
         * no null state to store.
         */
        public final static Property IsRemind = new Property(10, boolean.class, "isRemind", false, "IS_REMIND");
        public final static Property Comeon = new Property(11, String.class, "comeon", false, "COMEON");
        public final static Property Appid = new Property(12, String.class, "appid", false, "APPID");
        public final static Property Siid = new Property(13, String.class, "siid", false, "SIID");
    };


    public MemoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Neither constructor keeps the session in this class, because nothing here resolves relations
     * from it.
     */
    public MemoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'MEMO' (...), so
        // calling it on an existing schema does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Properties ordinals; the trailing comments give
        // each column's ordinal.
        db.execSQL("CREATE TABLE " + constraint + "'MEMO' (" + //
                "'MEMO_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: memoId
                "'NEW_TIME' INTEGER," + // 1: newTime
                "'MEMO_DATE' INTEGER," + // 2: memoDate
                "'TITLE' TEXT," + // 3: title
                "'START_TIME' INTEGER," + // 4: startTime
                "'END_TIME' INTEGER," + // 5: endTime
                "'REMIND_TIME' INTEGER," + // 6: remindTime
                "'ADDRESS' TEXT," + // 7: address
                "'REMARK' TEXT," + // 8: remark
                "'USER_ACCOUNT' TEXT," + // 9: userAccount
                "'IS_REMIND' INTEGER NOT NULL ," + // 10: isRemind
                "'COMEON' TEXT," + // 11: comeon
                "'APPID' TEXT," + // 12: appid
                "'SIID' TEXT);"); // 13: siid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEMO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Memo entity) {
        // The statement is reused across entities, so it is cleared first. Every slot skipped by a
        // null check below then becomes NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null memoId leaves slot 1 NULL, and the NOT NULL primary key on MEMO_ID rejects that.
        // Callers must therefore set the id before inserting.
        String memoId = entity.getMemoId();
        if (memoId != null) {
            stmt.bindString(1, memoId);
        }
 
        java.util.Date newTime = entity.getNewTime();
        if (newTime != null) {
            // Dates are stored as epoch milliseconds. A Date one second after the epoch binds
            // 1000, and readEntity rebuilds it with new Date(1000).
            stmt.bindLong(2, newTime.getTime());
        }
 
        java.util.Date memoDate = entity.getMemoDate();
        if (memoDate != null) {
            stmt.bindLong(3, memoDate.getTime());
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        java.util.Date startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(5, startTime.getTime());
        }
 
        java.util.Date endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(6, endTime.getTime());
        }
 
        java.util.Date remindTime = entity.getRemindTime();
        if (remindTime != null) {
            stmt.bindLong(7, remindTime.getTime());
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(8, address);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(9, remark);
        }
 
        String userAccount = entity.getUserAccount();
        if (userAccount != null) {
            stmt.bindString(10, userAccount);
        }
        // This is bound without a null check because the getter returns a primitive; true binds 1
        // and false binds 0.
        stmt.bindLong(11, entity.getIsRemind() ? 1l: 0l);
 
        String comeon = entity.getComeon();
        if (comeon != null) {
            stmt.bindString(12, comeon);
        }
 
        String appid = entity.getAppid();
        if (appid != null) {
            stmt.bindString(13, appid);
        }
 
        String siid = entity.getSiid();
        if (siid != null) {
            stmt.bindString(14, siid);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the text in the first column of the row at offset, or null when that column
        // is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Memo readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow the column ordinals. For a query that selects extra
        // columns before MEMO's, offset shifts every index: with offset 3, memoId is read from
        // column 3 and siid from column 16.
        Memo entity = new Memo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // memoId
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // newTime
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // memoDate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // startTime
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // endTime
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // remindTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // address
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // remark
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // userAccount
            cursor.getShort(offset + 10) != 0, // isRemind
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // comeon
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // appid
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // siid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Memo entity, int offset) {
        // This overload fills an existing instance in place, using the same mapping as the
        // constructor path, so the two overloads must change together.
        entity.setMemoId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setNewTime(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setMemoDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStartTime(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setEndTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setRemindTime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setAddress(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRemark(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUserAccount(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // IS_REMIND is read with getShort, and any nonzero value counts as true. There is no
        // isNull check because the column is NOT NULL.
        entity.setIsRemind(cursor.getShort(offset + 10) != 0);
        entity.setComeon(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAppid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSiid(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Memo entity, long rowId) {
        // The primary key is text supplied by the caller, so SQLite's rowId is ignored and the key
        // stays the entity's memoId.
        return entity.getMemoId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Memo entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getMemoId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
