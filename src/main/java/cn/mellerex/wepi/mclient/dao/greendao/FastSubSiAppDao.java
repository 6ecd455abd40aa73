/*
 * Maps FastSubSiApp entities to FAST_SUB_SI_APP rows for greenDAO's AbstractDao. bindValues writes
 * the three columns, both readEntity forms read them back at the same positions, and
 * updateKeyAfterInsert copies the generated row id into the entity. Apart from _id the table has
 * no uniqueness constraint, so the same user and app pair can be stored more than once.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table FAST_SUB_SI_APP.
 */
public class FastSubSiAppDao extends AbstractDao<FastSubSiApp, Long> {

    public static final String TABLENAME = "FAST_SUB_SI_APP";

    /**
     * Properties of entity FastSubSiApp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id INTEGER PRIMARY KEY is the SQLite rowid, so inserting with a null id lets SQLite
         * choose it.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property AppNo = new Property(2, String.class, "appNo", false, "APP_NO");
    };


    public FastSubSiAppDao(DaoConfig config) {
        super(config);
    }
    
    public FastSubSiAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'FAST_SUB_SI_APP' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT," + // 1: userId
                "'APP_NO' TEXT);"); // 2: appNo
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAST_SUB_SI_APP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FastSubSiApp entity) {
        // Clearing first keeps the previously bound entity's values out of columns skipped here as
        // null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String appNo = entity.getAppNo();
        if (appNo != null) {
            stmt.bindString(3, appNo);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 of this DAO's part of the cursor, read as null when the column is
        // NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FastSubSiApp readEntity(Cursor cursor, int offset) {
        FastSubSiApp entity = new FastSubSiApp( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // appNo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FastSubSiApp entity, int offset) {
        // Overwrites an existing instance in place, in the same order as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FastSubSiApp entity, long rowId) {
        // Sets the generated key on the caller's instance, so later update or delete calls on it
        // find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FastSubSiApp entity) {
        // Null for a null entity or for one not yet inserted.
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
    
}
