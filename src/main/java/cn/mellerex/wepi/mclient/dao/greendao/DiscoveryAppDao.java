/*
 * Maps DiscoveryApp entities to DISCOVERY_APP rows for greenDAO's AbstractDao. It calls bindValues
 * to write an entity, readEntity and readKey to rebuild one from a cursor, and getKey or
 * updateKeyAfterInsert to get its APP_NO key. Column positions must agree in three places: the
 * Properties ordinals, the createTable order, and the bind indexes (ordinal plus one) and cursor
 * offsets. The poster list crosses into the database as JSON text. On top of this mapping sit key
 * lookups, a category-ordered join with DISCOVERY_CATEGORY, and updates of order-related fields.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cn.mellerex.wepi.mclient.model.vo.PromoteSiAppModel;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.lang.reflect.Type;
import java.util.List;

/**
 * DAO for table DISCOVERY_APP, keyed by APP_NO. The poster list is kept as JSON array text.
 */
public class DiscoveryAppDao extends AbstractDao<DiscoveryApp, String> {

    public static final String TABLENAME = "DISCOVERY_APP";

    /**
     * Shared by bindValues and readPosterList, so the poster list is written and read with the
     * same Gson settings.
     */
    private static final Gson GSON = new Gson();
    /**
     * The anonymous TypeToken subclass keeps the generic type List<String>, which a class literal
     * would lose to erasure. This lets fromJson build a list of strings.
     */
    private static final Type POSTER_LIST_TYPE = new TypeToken<List<String>>() {
    }.getType();

    /**
     * Properties of entity DiscoveryApp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal equals the column position in createTable and the cursor offset used
         * in readEntity.
         */
        public final static Property AppNo = new Property(0, String.class, "appNo", true, "APP_NO");
        public final static Property AppName = new Property(1, String.class, "appName", false, "APP_NAME");
        public final static Property Status = new Property(2, String.class, "status", false, "STATUS");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Version = new Property(4, String.class, "version", false, "VERSION");
        public final static Property IconUrl = new Property(5, String.class, "iconUrl", false, "ICON_URL");
        /**
         * Declared as String because the column holds the list's JSON text. QueryBuilder
         * conditions on it therefore compare against text such as ["a.png","b.png"].
         */
        public final static Property PosterImageUrl = new Property(6, String.class, "posterImageUrl", false, "POSTER_IMAGE_URL");
        public final static Property DownloadCount = new Property(7, int.class, "downloadCount", false, "DOWNLOAD_COUNT");
        public final static Property Trial = new Property(8, int.class, "trial", false, "TRIAL");
        public final static Property Catalog = new Property(9, int.class, "catalog", false, "CATALOG");
        public final static Property Rate = new Property(10, Float.class, "rate", false, "RATE");
        public final static Property AppType = new Property(11, String.class, "appType", false, "APP_TYPE");
        public final static Property IsOrdered = new Property(12, Integer.class, "isOrdered", false, "IS_ORDERED");
        public final static Property PayMode = new Property(13, String.class, "payMode", false, "PAY_MODE");
        public final static Property IsValid = new Property(14, Integer.class, "isValid", false, "IS_VALID");
        public final static Property ValidTime = new Property(15, Long.class, "validTime", false, "VALID_TIME");
        public final static Property PayType = new Property(16, String.class, "payType", false, "PAY_TYPE");
        public final static Property AppMode = new Property(17, String.class, "appMode", false, "APP_MODE");
    };


    public DiscoveryAppDao(DaoConfig config) {
        super(config);
    }
    
    public DiscoveryAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS 'DISCOVERY_APP',
        // so repeating it on an existing table does nothing. With false, SQLite raises an error
        // when the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DISCOVERY_APP' (" + //
                "'APP_NO' TEXT PRIMARY KEY NOT NULL ," + // 0: appNo
                "'APP_NAME' TEXT," + // 1: appName
                "'STATUS' TEXT," + // 2: status
                "'DESCRIPTION' TEXT," + // 3: description
                "'VERSION' TEXT," + // 4: version
                "'ICON_URL' TEXT," + // 5: iconUrl
                "'POSTER_IMAGE_URL' TEXT," + // 6: posterImageUrl
                "'DOWNLOAD_COUNT' INTEGER NOT NULL ," + // 7: downloadCount
                "'TRIAL' INTEGER NOT NULL ," + // 8: trial
                "'CATALOG' INTEGER NOT NULL ," + // 9: catalog
                "'RATE' REAL," + // 10: rate
                "'APP_TYPE' TEXT," + // 11: appType
                "'IS_ORDERED' INTEGER," + // 12: isOrdered
                "'PAY_MODE' TEXT," + // 13: payMode
                "'IS_VALID' INTEGER," + // 14: isValid
                "'VALID_TIME' INTEGER," + // 15: validTime
                "'PAY_TYPE' TEXT," + // 16: payType
                "'APP_MODE' TEXT);"); // 17: appMode
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there raises an error from SQLite.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DISCOVERY_APP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DiscoveryApp entity) {
        // The statement is reused, so it is cleared first. Each field skipped below as null then
        // binds as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null appNo leaves parameter 1 as NULL, which the NOT NULL primary key APP_NO rejects
        // on insert.
        String appNo = entity.getAppNo();
        if (appNo != null) {
            stmt.bindString(1, appNo);
        }
 
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(2, appName);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(3, status);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(5, version);
        }
 
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(6, iconUrl);
        }
 
        List<String> posterImageUrl = entity.getPosterImageUrl();
        if (posterImageUrl != null) {
            // An empty list is written as "[]", not NULL, and reads back as an empty list. Only a
            // null list gives a NULL column.
            stmt.bindString(7, GSON.toJson(posterImageUrl, POSTER_LIST_TYPE));
        }
        // The three int fields are always bound, since their columns are NOT NULL and the entity
        // cannot hold null for them.
        stmt.bindLong(8, entity.getDownloadCount());
        stmt.bindLong(9, entity.getTrial());
        stmt.bindLong(10, entity.getCatalog());
 
        Float rate = entity.getRate();
        if (rate != null) {
            // The Float is widened to double for binding; readEntity narrows it back with
            // getFloat.
            stmt.bindDouble(11, rate);
        }
 
        String appType = entity.getAppType();
        if (appType != null) {
            stmt.bindString(12, appType);
        }
 
        Integer isOrdered = entity.getIsOrdered();
        if (isOrdered != null) {
            stmt.bindLong(13, isOrdered);
        }
 
        String payMode = entity.getPayMode();
        if (payMode != null) {
            stmt.bindString(14, payMode);
        }
 
        Integer isValid = entity.getIsValid();
        if (isValid != null) {
            stmt.bindLong(15, isValid);
        }
 
        Long validTime = entity.getValidTime();
        if (validTime != null) {
            stmt.bindLong(16, validTime);
        }
 
        String payType = entity.getPayType();
        if (payType != null) {
            stmt.bindString(17, payType);
        }
 
        String appMode = entity.getAppMode();
        if (appMode != null) {
            stmt.bindString(18, appMode);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DiscoveryApp readEntity(Cursor cursor, int offset) {
        // Values go positionally to the 18-argument constructor, so their order must match both
        // that constructor and the column order. Each nullable column is checked with isNull so
        // SQL NULL becomes a Java null. The three NOT NULL int columns at offsets 7 to 9 are read
        // without a check.
        DiscoveryApp entity = new DiscoveryApp( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // appNo
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // appName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // status
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // version
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // iconUrl
            cursor.isNull(offset + 6) ? null : readPosterList(cursor.getString(offset + 6)), // posterImageUrl
            cursor.getInt(offset + 7), // downloadCount
            cursor.getInt(offset + 8), // trial
            cursor.getInt(offset + 9), // catalog
            cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10), // rate
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // appType
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // isOrdered
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // payMode
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // isValid
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // validTime
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // payType
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // appMode
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DiscoveryApp entity, int offset) {
        // Overwrites every field of an existing instance in the same column order. A refreshed
        // entity keeps its identity but takes all its values from the row.
        entity.setAppNo(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAppName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVersion(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIconUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // readPosterList runs only for a non-null column; text that is not a JSON array of strings
        // makes Gson throw here.
        entity.setPosterImageUrl(cursor.isNull(offset + 6) ? null : readPosterList(cursor.getString(offset + 6)));
        entity.setDownloadCount(cursor.getInt(offset + 7));
        entity.setTrial(cursor.getInt(offset + 8));
        entity.setCatalog(cursor.getInt(offset + 9));
        entity.setRate(cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10));
        entity.setAppType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIsOrdered(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setPayMode(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIsValid(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setValidTime(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setPayType(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setAppMode(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DiscoveryApp entity, long rowId) {
        // The key is the entity's own appNo, so the SQLite rowId from the insert is not used.
        return entity.getAppNo();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(DiscoveryApp entity) {
        // Returns null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getAppNo();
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
     * Turns the stored JSON array text back into a List<String>. For example, ["a.png","b.png"]
     * gives a two-element list and "[]" gives an empty one.
     */
    private static List<String> readPosterList(String json) {
        return GSON.fromJson(json, POSTER_LIST_TYPE);
    }

    /**
     * Primary-key lookup through AbstractDao.load. It gives null when no row has this appNo, which
     * both update methods below test for.
     */
    public DiscoveryApp findByAppNo(String appNo) {
        return load(appNo);
    }

    /**
     * 按分类查询应用，顺序与分类表中的ORDER_NUM一致；offset、limit为负数时不做限制
     */
    public List<DiscoveryApp> findAllAppByCategory(String category, int offset, int limit) {
        // queryRaw puts the select of this DAO's columns in front, with T as the alias of
        // DISCOVERY_APP, so this clause adds only the join, filter, order and paging. The three ?
        // are bound in the order category, limit, offset. For example, offset 20 and limit 10 give
        // the 21st to 30th rows of the category by ascending ORDER_NUM. The inner join drops
        // category rows whose APP_NO has no app row, and an app listed twice in one category
        // appears twice.
        return queryRaw(" INNER JOIN " + DiscoveryCategoryDao.TABLENAME + " C ON T."
                        + Properties.AppNo.columnName + " = C." + DiscoveryCategoryDao.Properties.AppNo.columnName
                        + " WHERE C." + DiscoveryCategoryDao.Properties.Category.columnName + " = ?"
                        + " ORDER BY C." + DiscoveryCategoryDao.Properties.OrderNum.columnName + " ASC"
                        + " LIMIT ? OFFSET ?",
                category, String.valueOf(limit), String.valueOf(offset));
    }

    /**
     * 用服务端返回的订购状态更新本地应用记录；本地没有该应用时不做处理
     */
    public void updateOrderInfo(PromoteSiAppModel orderStatus) {
        // Loading the entity first means update writes its other columns back unchanged along with
        // the order fields.
        DiscoveryApp entity = findByAppNo(orderStatus.appNo);
        if (entity != null) {
            // The five order fields are copied from orderStatus without checks, replacing whatever
            // was stored.
            entity.setIsOrdered(orderStatus.isOrdered);
            entity.setPayMode(orderStatus.payMode);
            entity.setIsValid(orderStatus.isValid);
            entity.setValidTime(orderStatus.validTime);
            entity.setPayType(orderStatus.payType);
            // update finds the row by appNo, which the loaded entity carries.
            update(entity);
        }
    }

    /**
     * 更新应用的订购状态
     *
     * @return 本地存在该应用并已更新时返回true
     */
    public boolean updateOrderStatus(String appNo, String status) {
        // A missing app gives false and writes nothing.
        DiscoveryApp entity = findByAppNo(appNo);
        if (entity == null) {
            return false;
        }
        // Only status changes in memory, but update still rewrites every column of the row from
        // the entity.
        entity.setStatus(status);
        update(entity);
        return true;
    }

    /** 清空本地缓存的精选（推荐）应用 */
    public void deleteAllHandpick() {
        // deleteAll removes every row of DISCOVERY_APP whatever its category. Rows in
        // DISCOVERY_CATEGORY are left as they are.
        deleteAll();
    }
    
}
