/*
 * Maps Banner rows to the BANNER table through greenDAO's AbstractDao and adds type-scoped helpers
 * on top. The generated part creates and drops the table, binds an entity's fields into statements
 * and reads them back from cursors, using the column order fixed in Properties. The helpers query,
 * delete and save all rows of one TYPE value, converting between Banner entities and BannerModel
 * objects on the way. Replacing a list means calling the matching delete before the save, because
 * saving only adds rows.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.mellerex.wepi.mclient.model.vo.BannerModel;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table BANNER. Home page banners, discovery banners and discovery topics share the table
 * and are told apart by the TYPE column.
 */
public class BannerDao extends AbstractDao<Banner, Long> {

    public static final String TABLENAME = "BANNER";

    /** 首页轮播图 */
    private static final String TYPE_HOME_PAGE = "homePage";
    /** 发现页轮播图 */
    private static final String TYPE_DISCOVERY_BANNER = "discoveryBanner";

    /**
     * Properties of entity Banner.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each property's ordinal equals its column index in the table, so offset plus ordinal in
         * readEntity and ordinal plus one in bindValues address the same column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Imageurl = new Property(3, String.class, "imageurl", false, "IMAGEURL");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property Location = new Property(5, String.class, "location", false, "LOCATION");
        public final static Property Version = new Property(6, String.class, "version", false, "VERSION");
    };


    public BannerDao(DaoConfig config) {
        super(config);
    }
    
    public BannerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists is skipped instead of
        // failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'BANNER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TYPE' TEXT," + // 1: type
                "'NAME' TEXT," + // 2: name
                "'IMAGEURL' TEXT," + // 3: imageurl
                "'URL' TEXT," + // 4: url
                "'LOCATION' TEXT," + // 5: location
                "'VERSION' TEXT);"); // 6: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BANNER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Banner entity) {
        // Clearing first makes every field left unbound by the null checks below go in as NULL,
        // rather than as a value left over from an earlier bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Binding no id lets SQLite assign one, since _id is an INTEGER PRIMARY KEY.
            stmt.bindLong(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String imageurl = entity.getImageurl();
        if (imageurl != null) {
            stmt.bindString(4, imageurl);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(6, location);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(7, version);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields null rather than the 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Banner readEntity(Cursor cursor, int offset) {
        Banner entity = new Banner( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageurl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // location
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // version
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Banner entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageurl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocation(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVersion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Banner entity, long rowId) {
        // Writes the id SQLite assigned back into the entity, so the same object can later be
        // updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Banner entity) {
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

    /** 删除首页的全部banner */
    public void deleteAllInHomePage() {
        // Only rows typed homePage are removed; discovery banners and topics stay.
        deleteAllByType(TYPE_HOME_PAGE);
    }

    /** 按类型查询，按插入顺序返回；没有数据时返回空列表 */
    public List<BannerModel> findAllModelByType(String type) {
        List<Banner> items = queryBuilder().where(Properties.Type.eq(type)).orderAsc(Properties.Id).list();
        return toModels(items);
    }

    /** 发现页轮播图 */
    public List<BannerModel> findAllDiscoveryBanner() {
        return findAllModelByType(TYPE_DISCOVERY_BANNER);
    }

    public void deleteAllDiscoveryBanner() {
        deleteAllByType(TYPE_DISCOVERY_BANNER);
    }

    public void saveDiscoveryBanners(List<BannerModel> banners) {
        saveAllWithType(banners, TYPE_DISCOVERY_BANNER);
    }

    /** 发现页专题，topic为专题分类名，如hotTopic */
    public List<BannerModel> findAllDiscoveryTopic(String topic) {
        // Topic rows use the topic name itself as their TYPE, so a topic named discoveryBanner or
        // homePage would share rows with those lists.
        return findAllModelByType(topic);
    }

    public void deleteAllDiscoveryTopic(String topic) {
        deleteAllByType(topic);
    }

    public void saveDiscoveryTopic(List<BannerModel> topics, String topic) {
        saveAllWithType(topics, topic);
    }

    private void deleteAllByType(String type) {
        // Matching rows are loaded first because deleteInTx takes entities, and they are then
        // removed in one transaction.
        List<Banner> items = queryBuilder().where(Properties.Type.eq(type)).list();
        deleteInTx(items);
    }

    /** 新插入的行由数据库分配id，列表中的顺序即显示顺序 */
    private void saveAllWithType(List<BannerModel> models, String type) {
        // A null or empty list inserts nothing, so after a delete the type's list stays empty.
        if (models == null || models.isEmpty()) {
            return;
        }
        List<Banner> entities = new ArrayList<Banner>();
        for (BannerModel model : models) {
            Banner entity = model.convertToEntity();
            // Dropping the id discards any id the model carried, so each row gets a fresh key
            // instead of colliding with or overwriting an existing row.
            entity.setId(null);
            // The type argument overwrites whatever the model held, so rows always land in the
            // list being saved.
            entity.setType(type);
            entities.add(entity);
        }
        // insertInTx writes all rows in one transaction and sets each entity's new id through
        // updateKeyAfterInsert.
        insertInTx(entities);
    }

    private List<BannerModel> toModels(List<Banner> items) {
        // Copies every column into a fresh BannerModel, id included, keeping the query order. An
        // empty input gives an empty list.
        List<BannerModel> models = new ArrayList<BannerModel>();
        for (Banner item : items) {
            BannerModel model = new BannerModel();
            model.setId(item.getId());
            model.setType(item.getType());
            model.setName(item.getName());
            model.setImageurl(item.getImageurl());
            model.setUrl(item.getUrl());
            model.setLocation(item.getLocation());
            model.setVersion(item.getVersion());
            models.add(model);
        }
        return models;
    }
    
}
