/*
 * Adapts SQLiteOpenHelper for the local business database. Creation delegates to the subclass's
 * createTable with ifNotExists true, while a version upgrade only logs the old and new versions
 * and leaves the schema as it is.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.mellerex.wepi.mclient.utils.MyLog;

/**
 * 本地业务库的打开帮助类，子类通过createTable建表
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 建立所有表
     *
     * @param ifNotExists true时只建不存在的表
     */
    protected abstract void createTable(SQLiteDatabase db, boolean ifNotExists);

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 升级时删表后也会走这里，已存在的表保持不动
        createTable(db, true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        MyLog.debug(getClass(), "Upgrading database from version " + oldVersion + " to " + newVersion);
    }
}
