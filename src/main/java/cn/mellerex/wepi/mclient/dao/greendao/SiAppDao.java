/*
 * Maps SiApp objects to rows of the SI_APP table for greenDAO: createTable and dropTable manage
 * the schema, bindValues copies an entity into a prepared insert or update statement, and readKey
 * and readEntity rebuild it from a query cursor. Three numberings must stay in step: the ordinal
 * in each Property, the column position in CREATE TABLE, and the indexes used when binding and
 * reading. Binding is one-based, so ordinal n binds at n+1, while reading adds n to the cursor
 * offset. Text and Long fields may be null, while the int and long fields map to NOT NULL columns
 * and are always bound.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table SI_APP.
 */
public class SiAppDao extends AbstractDao<SiApp, Long> {

    /**
     * Table name as used in the SQL below; it must match the quoted name in createTable and
     * dropTable.
     */
    public static final String TABLENAME = "SI_APP";

    /**
     * Properties of entity SiApp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag make this the key that greenDAO reads through readKey
         * and getKey; its column is named _id rather than ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AppNo = new Property(1, String.class, "appNo", false, "APP_NO");
        public final static Property AppName = new Property(2, String.class, "appName", false, "APP_NAME");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property UserId = new Property(4, String.class, "userId", false, "USER_ID");
        public final static Property Status = new Property(5, String.class, "status", false, "STATUS");
        public final static Property SiId = new Property(6, String.class, "siId", false, "SI_ID");
        public final static Property Vesition = new Property(7, String.class, "vesition", false, "VESITION");
        public final static Property FilePath = new Property(8, String.class, "filePath", false, "FILE_PATH");
        public final static Property SubDescription = new Property(9, String.class, "subDescription", false, "SUB_DESCRIPTION");
        public final static Property DuiJson = new Property(10, String.class, "duiJson", false, "DUI_JSON");
        public final static Property LastTime = new Property(11, String.class, "lastTime", false, "LAST_TIME");
        public final static Property IconUrl = new Property(12, String.class, "iconUrl", false, "ICON_URL");
        /**
         * Properties typed int.class or long.class map to NOT NULL columns in createTable and are
         * bound in bindValues without a null check.
         */
        public final static Property AppType = new Property(13, int.class, "appType", false, "APP_TYPE");
        public final static Property AppStatus = new Property(14, int.class, "appStatus", false, "APP_STATUS");
        public final static Property Number = new Property(15, int.class, "number", false, "NUMBER");
        public final static Property Trial = new Property(16, String.class, "trial", false, "TRIAL");
        /**
         * These last three columns are named in lower case, exactly as createTable declares them.
         */
        public final static Property Visable = new Property(17, int.class, "visable", false, "visable");
        public final static Property Modified = new Property(18, long.class, "modified", false, "modified");
        public final static Property Position = new Property(19, int.class, "position", false, "position");
    };


    public SiAppDao(DaoConfig config) {
        super(config);
    }
    
    public SiAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'SI_APP' (...),
        // so calling it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SI_APP' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'APP_NO' TEXT," + // 1: appNo
                "'APP_NAME' TEXT," + // 2: appName
                "'DESCRIPTION' TEXT," + // 3: description
                "'USER_ID' TEXT," + // 4: userId
                "'STATUS' TEXT," + // 5: status
                "'SI_ID' TEXT," + // 6: siId
                "'VESITION' TEXT," + // 7: vesition
                "'FILE_PATH' TEXT," + // 8: filePath
                "'SUB_DESCRIPTION' TEXT," + // 9: subDescription
                "'DUI_JSON' TEXT," + // 10: duiJson
                "'LAST_TIME' TEXT," + // 11: lastTime
                "'ICON_URL' TEXT," + // 12: iconUrl
                "'APP_TYPE' INTEGER NOT NULL ," + // 13: appType
                "'APP_STATUS' INTEGER NOT NULL ," + // 14: appStatus
                "'NUMBER' INTEGER NOT NULL ," + // 15: number
                "'TRIAL' TEXT," + // 16: trial
                "'visable' INTEGER NOT NULL ," + // 17: visable
                "'modified' INTEGER NOT NULL ," + // 18: modified
                "'position' INTEGER NOT NULL );"); // 19: position
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SI_APP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SiApp entity) {
        // Resets every parameter to NULL, so a field skipped below because it is null is stored as
        // NULL rather than keeping a value bound for an earlier entity on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, and SQLite then assigns the next rowid to the INTEGER
        // PRIMARY KEY column; updateKeyAfterInsert writes it back to the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String appNo = entity.getAppNo();
        if (appNo != null) {
            stmt.bindString(2, appNo);
        }
 
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(3, appName);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(5, userId);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(6, status);
        }
 
        String siId = entity.getSiId();
        if (siId != null) {
            stmt.bindString(7, siId);
        }
 
        String vesition = entity.getVesition();
        if (vesition != null) {
            stmt.bindString(8, vesition);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(9, filePath);
        }
 
        String subDescription = entity.getSubDescription();
        if (subDescription != null) {
            stmt.bindString(10, subDescription);
        }
 
        String duiJson = entity.getDuiJson();
        if (duiJson != null) {
            stmt.bindString(11, duiJson);
        }
 
        String lastTime = entity.getLastTime();
        if (lastTime != null) {
            stmt.bindString(12, lastTime);
        }
 
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(13, iconUrl);
        }
        // Parameters 14 to 16 hold the NOT NULL int columns, ordinals 13 to 15, and are bound
        // unconditionally.
        stmt.bindLong(14, entity.getAppType());
        stmt.bindLong(15, entity.getAppStatus());
        stmt.bindLong(16, entity.getNumber());
 
        String trial = entity.getTrial();
        if (trial != null) {
            stmt.bindString(17, trial);
        }
        // Ordinals 17 to 19 bind at 18 to 20; the last index, 20, equals the number of columns in
        // the table.
        stmt.bindLong(18, entity.getVisable());
        stmt.bindLong(19, entity.getModified());
        stmt.bindLong(20, entity.getPosition());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, which can be past column
        // 0 when a query selects other columns first; the key is at ordinal 0 from there.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SiApp readEntity(Cursor cursor, int offset) {
        // SiApp has no constructor taking the id, so the columns are read through the setters.
        SiApp entity = new SiApp();
        // Shares its column mapping with the three-argument readEntity, so a change to the column
        // order only has to be made there.
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SiApp entity, int offset) {
        // Nullable columns are tested with isNull so that a NULL becomes a Java null rather than
        // whatever getLong or getString returns for it.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSiId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVesition(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFilePath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSubDescription(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDuiJson(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLastTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIconUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // NOT NULL columns are read directly without an isNull test, each with the getter matching
        // its type in createTable; modified is read as a long.
        entity.setAppType(cursor.getInt(offset + 13));
        entity.setAppStatus(cursor.getInt(offset + 14));
        entity.setNumber(cursor.getInt(offset + 15));
        entity.setTrial(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setVisable(cursor.getInt(offset + 17));
        entity.setModified(cursor.getLong(offset + 18));
        entity.setPosition(cursor.getInt(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SiApp entity, long rowId) {
        // greenDAO calls this after an insert with the rowid SQLite assigned, which for this table
        // is the _id value; for example, inserting with a null id into an empty table gives rowId
        // 1, and the entity's id becomes 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SiApp entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update() on SiApp rows as well as insert and delete.
        return true;
    }
    
}
