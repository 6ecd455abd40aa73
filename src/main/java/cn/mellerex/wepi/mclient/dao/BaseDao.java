/*
 * Gives subclass DAOs a shared DatabaseManager and small helpers around SQLiteDatabase. Each write
 * helper and getCount opens the database through the manager and closes it in finally, which keeps
 * the manager's open counter balanced even when the statement throws. query is the exception: it
 * leaves the database open for the returned cursor.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

/**
 * 本地业务表DAO的基类，经由DatabaseManager取得数据库
 */
public abstract class BaseDao<T extends BaseModel> {

    private final DatabaseManager dbManager;

    public BaseDao(DatabaseManager dbManager) {
        this.dbManager = dbManager;
    }

    protected abstract String getTableName();

    public abstract long save(T entity);

    public abstract int delete(int... ids);

    public abstract int update(T entity);

    public abstract T queryById(int id);

    public abstract List<T> queryList();

    /**
     * 返回已打开的数据库
     */
    protected SQLiteDatabase getSQLiteDatabase() {
        // Each call counts as one open in the manager, and the connection stays open until a
        // matching close brings the counter back down.
        return dbManager.openDatabase();
    }

    protected long insert(String table, String nullColumnHack, ContentValues values) {
        SQLiteDatabase db = dbManager.openDatabase();
        try {
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
            return db.insert(table, nullColumnHack, values);
        } finally {
            dbManager.closeDatabase();
        }
    }

    protected int delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = dbManager.openDatabase();
        try {
            return db.delete(table, whereClause, whereArgs);
        } finally {
            dbManager.closeDatabase();
        }
    }

    protected int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = dbManager.openDatabase();
        try {
            return db.update(table, values, whereClause, whereArgs);
        } finally {
            dbManager.closeDatabase();
        }
    }

    protected void execSQL(String sql) {
        SQLiteDatabase db = dbManager.openDatabase();
        try {
            db.execSQL(sql);
        } finally {
            dbManager.closeDatabase();
        }
    }

    protected void execSQL(String sql, Object[] bindArgs) {
        SQLiteDatabase db = dbManager.openDatabase();
        try {
            db.execSQL(sql, bindArgs);
        } finally {
            dbManager.closeDatabase();
        }
    }

    /**
     * 表中的记录数
     */
    public int getCount() {
        SQLiteDatabase db = dbManager.openDatabase();
        Cursor cursor = null;
        try {
            // The table name goes into the SQL text as is, not as a bind argument.
            cursor = db.rawQuery("select count(*) from " + getTableName(), null);
            // count(*) yields one row. If the cursor is still empty, 0 is returned.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbManager.closeDatabase();
        }
    }

    /**
     * 返回的游标由调用者关闭，因此这里不关闭数据库
     */
    protected Cursor query(String sql, String[] selectionArgs) {
        return getSQLiteDatabase().rawQuery(sql, selectionArgs);
    }
}
