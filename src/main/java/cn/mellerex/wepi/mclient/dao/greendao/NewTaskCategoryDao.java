/*
 * Stores per-user task catalog summaries in NEW_TASK_CATEGORY through greenDAO and converts them
 * to and from NewTaskCatalogResponse objects. Besides the mapping methods greenDAO calls, it adds
 * methods scoped to one company id and user id pair. getAllWithParameters reads that pair's rows;
 * saveAll builds an entity from each response and passes it to save, which keeps one row per
 * catalog id within the pair by deleting a match before inserting. Two delete methods remove one
 * catalog or all of them for the pair.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.mellerex.wepi.mclient.model.vo.NewTaskCatalogResponse;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The id column is INTEGER PRIMARY KEY, which SQLite treats as the row id, so a row inserted with
 * a null id gets a fresh value.
 */
public class NewTaskCategoryDao extends AbstractDao<NewTaskCategory, Long> {

    public static final String TABLENAME = "NEW_TASK_CATEGORY";

    /**
     * Properties of entity NewTaskCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key; readKey and readEntity rely on it being the first column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property CatalogId = new Property(1, Integer.class, "catalogId", false, "CATALOG_ID");
        public final static Property CatalogName = new Property(2, String.class, "catalogName", false, "CATALOG_NAME");
        public final static Property Count = new Property(3, String.class, "count", false, "COUNT");
        public final static Property UnReadCount = new Property(4, Integer.class, "unReadCount", false, "UN_READ_COUNT");
        public final static Property CompanyId = new Property(5, String.class, "companyId", false, "COMPANY_ID");
        public final static Property CmpUserId = new Property(6, String.class, "cmpUserId", false, "CMP_USER_ID");
    }


    public NewTaskCategoryDao(DaoConfig config) {
        super(config);
    }

    public NewTaskCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'NEW_TASK_CATEGORY' (" + //
                "'id' INTEGER PRIMARY KEY ," + // 0: id
                "'CATALOG_ID' INTEGER," + // 1: catalogId
                "'CATALOG_NAME' TEXT," + // 2: catalogName
                "'COUNT' TEXT," + // 3: count
                "'UN_READ_COUNT' INTEGER," + // 4: unReadCount
                "'COMPANY_ID' TEXT," + // 5: companyId
                "'CMP_USER_ID' TEXT);"); // 6: cmpUserId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NEW_TASK_CATEGORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NewTaskCategory entity) {
        // Cleared first so a null field stores NULL rather than the previous entity's value; a
        // null id thus lets SQLite assign one.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer catalogId = entity.getCatalogId();
        if (catalogId != null) {
            stmt.bindLong(2, catalogId);
        }
 
        String catalogName = entity.getCatalogName();
        if (catalogName != null) {
            stmt.bindString(3, catalogName);
        }
 
        String count = entity.getCount();
        if (count != null) {
            stmt.bindString(4, count);
        }
 
        Integer unReadCount = entity.getUnReadCount();
        if (unReadCount != null) {
            stmt.bindLong(5, unReadCount);
        }
 
        String companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindString(6, companyId);
        }
 
        String cmpUserId = entity.getCmpUserId();
        if (cmpUserId != null) {
            stmt.bindString(7, cmpUserId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NewTaskCategory readEntity(Cursor cursor, int offset) {
        NewTaskCategory entity = new NewTaskCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // catalogId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // catalogName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // count
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // unReadCount
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // companyId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // cmpUserId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NewTaskCategory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCatalogId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setCatalogName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCount(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUnReadCount(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCompanyId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCmpUserId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NewTaskCategory entity, long rowId) {
        // Because id aliases the row id, the insert's rowId is the new id; writing it back means a
        // row inserted as row 5 reports getId() of 5 right away.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NewTaskCategory entity) {
        // A null entity gives a null key instead of an exception.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** 分类索引获取 所有 */
    public List<NewTaskCatalogResponse> getAllWithParameters(String cmpUserId, String companyId) {
        // Only rows matching both the company and the user are returned, sorted by the integer
        // catalogId.
        List<NewTaskCategory> list = queryBuilder().where(
                NewTaskCategoryDao.Properties.CompanyId.eq(companyId),
                NewTaskCategoryDao.Properties.CmpUserId.eq(cmpUserId)).orderAsc(Properties.CatalogId).build().list();

        List<NewTaskCatalogResponse> modelList = new ArrayList<NewTaskCatalogResponse>();
        // An empty result yields an empty list, never null.
        if (list != null && list.size() > 0) {
            for (NewTaskCategory newTaskCategory : list) {
                NewTaskCatalogResponse model = new NewTaskCatalogResponse();
                // String.valueOf on a null Integer gives the text "null", so a row with no catalog
                // id comes back with catalogId "null".
                model.catalogId = String.valueOf(newTaskCategory.getCatalogId());
                model.catalogName = newTaskCategory.getCatalogName();
                model.count = newTaskCategory.getCount();
                model.unReadCount = newTaskCategory.getUnReadCount();
                modelList.add(model);
            }
        }
        return modelList;
    }

    /** 分类索引存储 所有 */
    public void saveAll(List<NewTaskCatalogResponse> modelList, String cmpUserId, String companyId) {
        NewTaskCategory newTaskCategory = null;
        // A null modelList throws here; each model is saved separately, not in one transaction, so
        // a failure midway leaves earlier rows written.
        for (NewTaskCatalogResponse model : modelList) {
            // A fresh entity with a null id each time, so each save inserts a new row with a new
            // id; company and user come from the arguments, not the model.
            newTaskCategory = new NewTaskCategory();
            newTaskCategory.setCatalogId(StringUtils.getInteger(model.catalogId));
            newTaskCategory.setCatalogName(model.catalogName);
            newTaskCategory.setCount(model.count);
            newTaskCategory.setUnReadCount(model.unReadCount);
            newTaskCategory.setCompanyId(companyId);
            newTaskCategory.setCmpUserId(cmpUserId);

            save(newTaskCategory, cmpUserId, companyId);
        }
    }

    /** 分类索引存储 */
    public void save(NewTaskCategory newTaskCategory, String cmpUserId, String companyId) {
        // limit(1) keeps unique() from throwing when the triple already has several rows; it
        // returns null when there is none.
        NewTaskCategory n = queryBuilder().where(
                NewTaskCategoryDao.Properties.CatalogId.eq(newTaskCategory.getCatalogId()),
                NewTaskCategoryDao.Properties.CompanyId.eq(companyId),
                NewTaskCategoryDao.Properties.CmpUserId.eq(cmpUserId)).limit(1).unique();
        if (n == null) {
            insert(newTaskCategory);
        } else {
            // The query already matched both values, and SQL equality implies equality ignoring
            // case, so this holds for any row found and the old row is deleted by its id.
            if (n.getCompanyId().equalsIgnoreCase(companyId) && n.getCmpUserId().equalsIgnoreCase(cmpUserId)) {
                deleteByKey(n.getId());
            }
            // With a null id, as from saveAll, this inserts a new row; an entity that carries an
            // id replaces the row with that id.
            insertOrReplace(newTaskCategory);
        }
    }

    /** 分类索引删除 根据id */
    public void deleteWithParameters(String catalogId, String cmpUserId, String companyId) {
        // catalogId is text here; SQLite applies the column's integer affinity to it, so "3"
        // matches a stored 3.
        List<NewTaskCategory> items = queryBuilder().where(
                NewTaskCategoryDao.Properties.CatalogId.eq(catalogId),
                NewTaskCategoryDao.Properties.CompanyId.eq(companyId),
                NewTaskCategoryDao.Properties.CmpUserId.eq(cmpUserId)).list();
        // Deletes the matched entities in one transaction; an empty list deletes nothing.
        deleteInTx(items);
    }

    /** 分类索引删除 所有 */
    public void deleteAllWithParameters(String cmpUserId, String companyId) {
        // Selects every catalog row of this company and user pair, leaving other pairs untouched.
        List<NewTaskCategory> items = queryBuilder().where(
                NewTaskCategoryDao.Properties.CompanyId.eq(companyId),
                NewTaskCategoryDao.Properties.CmpUserId.eq(cmpUserId)).list();
        deleteInTx(items);
    }


}
