/*
 * Maps DiscoveryCategory entities to DISCOVERY_CATEGORY rows for greenDAO's AbstractDao.
 * bindValues writes rows, readEntity and readKey read them, and updateKeyAfterInsert stores the id
 * SQLite generates. DiscoveryAppDao builds its join from this TABLENAME and the APP_NO, CATEGORY
 * and ORDER_NUM column names in Properties, so renaming one of these columns here changes that
 * query as well.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DISCOVERY_CATEGORY.
 */
public class DiscoveryCategoryDao extends AbstractDao<DiscoveryCategory, Long> {

    public static final String TABLENAME = "DISCOVERY_CATEGORY";

    /**
     * Properties of entity DiscoveryCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is declared INTEGER PRIMARY KEY, which in SQLite makes it the rowid, so a null id on
         * insert gets a fresh value.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Category = new Property(1, String.class, "category", false, "CATEGORY");
        /**
         * No foreign key ties this column to DISCOVERY_APP, so deleting apps leaves these rows in
         * place.
         */
        public final static Property AppNo = new Property(2, String.class, "appNo", false, "APP_NO");
        public final static Property OrderNum = new Property(3, Integer.class, "orderNum", false, "ORDER_NUM");
        public final static Property CreateTime = new Property(4, java.util.Date.class, "createTime", false, "CREATE_TIME");
    };


    public DiscoveryCategoryDao(DaoConfig config) {
        super(config);
    }
    
    public DiscoveryCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DISCOVERY_CATEGORY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CATEGORY' TEXT," + // 1: category
                "'APP_NO' TEXT," + // 2: appNo
                "'ORDER_NUM' INTEGER," + // 3: orderNum
                "'CREATE_TIME' INTEGER);"); // 4: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DISCOVERY_CATEGORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DiscoveryCategory entity) {
        // Clearing the reused statement makes every field skipped as null bind as NULL. A null id
        // thereby lets SQLite pick the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(2, category);
        }
 
        String appNo = entity.getAppNo();
        if (appNo != null) {
            stmt.bindString(3, appNo);
        }
 
        Integer orderNum = entity.getOrderNum();
        if (orderNum != null) {
            stmt.bindLong(4, orderNum);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Stored as getTime(), the milliseconds since the epoch; readEntity rebuilds a Date
            // from that number.
            stmt.bindLong(5, createTime.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DiscoveryCategory readEntity(Cursor cursor, int offset) {
        DiscoveryCategory entity = new DiscoveryCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // category
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // appNo
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // orderNum
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // createTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DiscoveryCategory entity, int offset) {
        // Same columns and null checks as the constructor form, but writes into an existing
        // instance in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategory(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOrderNum(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCreateTime(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DiscoveryCategory entity, long rowId) {
        // Writing rowId back gives the caller's instance its key after insert; an insert that
        // SQLite assigns rowid 7 leaves getId() returning 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DiscoveryCategory entity) {
        // Null both for a null entity and for one not yet inserted.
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
