/*
 * Stores string preferences as rows of WE_PI_PREFS, each found by the pair of prefKey and owner,
 * on top of the usual greenDAO mapping. setStringValue and getStringValue both find the row
 * through findPrefs. Saving inserts a new row or overwrites the found one, and stamps modified
 * with the current time. Reading returns the default when there is no row or value, or when the
 * stamp is older than the allowed age. The mapping methods keep Property ordinals, CREATE TABLE
 * order, bind indexes (ordinal + 1) and read offsets in step, and every column after _id, MODIFIED
 * included, is nullable.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table WE_PI_PREFS, a small key/value store for app preferences.
 */
public class WePiPrefsDao extends AbstractDao<WePiPrefs, Long> {

    public static final String TABLENAME = "WE_PI_PREFS";

    /**
     * Properties of entity WePiPrefs.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PrefKey = new Property(1, String.class, "prefKey", false, "PREF_KEY");
        public final static Property PrefValue = new Property(2, String.class, "prefValue", false, "PREF_VALUE");
        public final static Property Owner = new Property(3, String.class, "owner", false, "OWNER");
        /**
         * Unlike the other properties this is a Long, kept in the nullable MODIFIED INTEGER column
         * as a millisecond timestamp.
         */
        public final static Property Modified = new Property(4, Long.class, "modified", false, "MODIFIED");
    };


    public WePiPrefsDao(DaoConfig config) {
        super(config);
    }
    
    public WePiPrefsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'WE_PI_PREFS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PREF_KEY' TEXT," + // 1: prefKey
                "'PREF_VALUE' TEXT," + // 2: prefValue
                "'OWNER' TEXT," + // 3: owner
                "'MODIFIED' INTEGER);"); // 4: modified
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'WE_PI_PREFS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WePiPrefs entity) {
        // Clears old parameters, so a null prefValue or modified is written as NULL instead of as
        // a previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String prefKey = entity.getPrefKey();
        if (prefKey != null) {
            stmt.bindString(2, prefKey);
        }
 
        String prefValue = entity.getPrefValue();
        if (prefValue != null) {
            stmt.bindString(3, prefValue);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(4, owner);
        }
 
        Long modified = entity.getModified();
        // Bound only when present, since the column allows NULL and a null Long cannot be unboxed
        // for bindLong.
        if (modified != null) {
            stmt.bindLong(5, modified);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WePiPrefs readEntity(Cursor cursor, int offset) {
        WePiPrefs entity = new WePiPrefs( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // prefKey
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // prefValue
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // owner
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // modified
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WePiPrefs entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPrefKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPrefValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOwner(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setModified(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(WePiPrefs entity, long rowId) {
        // Copies the rowid SQLite assigned into id; for example, rowId 5 makes getId() return 5.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WePiPrefs entity) {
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

    /**
     * 读取偏好值
     *
     * @param key          偏好名
     * @param validMillis  值的有效时长（毫秒），0或负数表示一直有效；过期按未设置处理
     * @param owner        所属者，如用户ID，""表示全局
     * @param defaultValue 未设置时的返回值
     */
    public String getStringValue(String key, Long validMillis, String owner, String defaultValue) {
        // A missing row and a row whose value is NULL both return defaultValue.
        WePiPrefs prefs = findPrefs(key, owner);
        if (prefs == null || prefs.getPrefValue() == null) {
            return defaultValue;
        }
        // Expiry applies only when validMillis is positive and modified is set. For example,
        // validMillis 60000, modified 1000000 and a current time of 1070000 give an age of 70000,
        // which is more than 60000, so the default is returned; an age of exactly 60000 still
        // returns the stored value.
        if (validMillis != null && validMillis > 0 && prefs.getModified() != null
                && System.currentTimeMillis() - prefs.getModified() > validMillis) {
            return defaultValue;
        }
        return prefs.getPrefValue();
    }

    /**
     * 保存偏好值，已存在则覆盖
     */
    public void setStringValue(String key, String owner, String value) {
        // Looks up the existing row first, so a key and owner pair that already has a row is
        // overwritten instead of gaining a second row.
        WePiPrefs prefs = findPrefs(key, owner);
        if (prefs == null) {
            // A new row starts with a null id, so SQLite assigns the rowid on insert.
            prefs = new WePiPrefs(null, key, value, owner, System.currentTimeMillis());
            insert(prefs);
        } else {
            prefs.setPrefValue(value);
            // Refreshing the timestamp on overwrite restarts the validity period that
            // getStringValue checks.
            prefs.setModified(System.currentTimeMillis());
            update(prefs);
        }
    }

    private WePiPrefs findPrefs(String key, String owner) {
        // limit(1) caps the result at one row, so unique() returns that row or null; the query has
        // no ordering, so if several rows match, which one comes back is not defined.
        return queryBuilder().where(Properties.PrefKey.eq(key), Properties.Owner.eq(owner)).limit(1).unique();
    }
    
}
