/*
 * Maps UserSiApp objects to the three-column USER_SI_APP table for greenDAO: bindValues fills
 * statements, readKey and readEntity rebuild objects from a cursor, and the static methods create
 * or drop the table. Ordinals 0 to 2 match the column order, the bind indexes 1 to 3 and the read
 * offsets offset + 0 to offset + 2; userId and role are nullable TEXT and are bound or read as
 * NULL when absent.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table USER_SI_APP.
 */
public class UserSiAppDao extends AbstractDao<UserSiApp, Long> {

    /**
     * Must match the table name in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "USER_SI_APP";

    /**
     * Properties of entity UserSiApp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Role = new Property(2, String.class, "role", false, "ROLE");
    };


    public UserSiAppDao(DaoConfig config) {
        super(config);
    }
    
    public UserSiAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it does
        // nothing when the table is already present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'USER_SI_APP' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT," + // 1: userId
                "'ROLE' TEXT);"); // 2: role
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_SI_APP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserSiApp entity) {
        // Clearing first makes any field skipped below bind as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With a null id SQLite assigns the rowid, and updateKeyAfterInsert then writes it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(3, role);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserSiApp readEntity(Cursor cursor, int offset) {
        UserSiApp entity = new UserSiApp( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // role
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserSiApp entity, int offset) {
        // Same mapping as the constructor path above, applied to an existing object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRole(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserSiApp entity, long rowId) {
        // Copies the assigned rowid into the entity; for example, the third row inserted with a
        // null id into a new table gets id 3.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserSiApp entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows update() for this entity.
        return true;
    }
    
}
