/*
 * Maps SubSiApp objects to the SUB_SI_APP table for greenDAO: createTable and dropTable handle the
 * schema, bindValues fills insert and update statements, and readKey and readEntity rebuild
 * objects from a cursor. Every column after _id is TEXT and nullable, so each field is bound only
 * when non-null and read through an isNull test. The Property ordinal, the CREATE TABLE position
 * and the read offset agree, and bind indexes are the ordinal plus one; for example, status has
 * ordinal 7, binds at 8 and is read at offset + 7.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table SUB_SI_APP.
 */
public class SubSiAppDao extends AbstractDao<SubSiApp, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "SUB_SI_APP";

    /**
     * Properties of entity SubSiApp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key property that greenDAO reads through readKey and getKey, stored in the _id
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AppNo = new Property(1, String.class, "appNo", false, "APP_NO");
        public final static Property Action = new Property(2, String.class, "action", false, "ACTION");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property IconUrl = new Property(4, String.class, "iconUrl", false, "ICON_URL");
        public final static Property UserId = new Property(5, String.class, "userId", false, "USER_ID");
        public final static Property Hot = new Property(6, String.class, "hot", false, "HOT");
        public final static Property Status = new Property(7, String.class, "status", false, "STATUS");
    };


    public SubSiAppDao(DaoConfig config) {
        super(config);
    }
    
    public SubSiAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement gains IF NOT EXISTS and does nothing when the table
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SUB_SI_APP' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'APP_NO' TEXT," + // 1: appNo
                "'ACTION' TEXT," + // 2: action
                "'NAME' TEXT," + // 3: name
                "'ICON_URL' TEXT," + // 4: iconUrl
                "'USER_ID' TEXT," + // 5: userId
                "'HOT' TEXT," + // 6: hot
                "'STATUS' TEXT);"); // 7: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SUB_SI_APP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SubSiApp entity) {
        // Clears earlier bindings, so each null field below ends up as NULL in the row rather than
        // as an older value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left NULL, letting SQLite pick the rowid, which updateKeyAfterInsert then
        // copies into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String appNo = entity.getAppNo();
        if (appNo != null) {
            stmt.bindString(2, appNo);
        }
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(3, action);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(5, iconUrl);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(6, userId);
        }
 
        String hot = entity.getHot();
        if (hot != null) {
            stmt.bindString(7, hot);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(8, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks the first column of this entity in the cursor row; the key sits at offset +
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SubSiApp readEntity(Cursor cursor, int offset) {
        // Builds the object in one step through the eight-argument constructor, whose parameter
        // order must match the column order.
        SubSiApp entity = new SubSiApp( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // appNo
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // action
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // iconUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // hot
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SubSiApp entity, int offset) {
        // Fills an existing object in place with the same mapping as the constructor path above,
        // so both must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAction(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIconUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHot(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SubSiApp entity, long rowId) {
        // Stores the rowid from the insert as the id; for example, rowId 42 makes getId() return
        // 42, and 42 is also returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SubSiApp entity) {
        // Returns null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true permits update() on SubSiApp rows.
        return true;
    }
    
}
