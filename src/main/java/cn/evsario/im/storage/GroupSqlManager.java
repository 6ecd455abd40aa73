package cn.evsario.im.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yuntongxun.ecsdk.ECGroup;

import java.util.List;

/**
 * IM群组表：群组编号、群组名称
 */
public class GroupSqlManager extends AbstractSQLManager {

    static final String TABLE_NAME = "im_groups";

    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "group_id TEXT UNIQUE ON CONFLICT REPLACE, "
            + "name TEXT)";

    private static GroupSqlManager sInstance;

    private static synchronized GroupSqlManager getInstance() {
        if (sInstance == null) {
            sInstance = new GroupSqlManager();
        }
        return sInstance;
    }

    /**
     * 全部群组（列 _id、group_id、name），按名称排序
     */
    public static Cursor getGroupCursor() {
        return getInstance().sqliteDB.query(TABLE_NAME, new String[]{"_id", "group_id", "name"},
                null, null, null, null, "name");
    }

    /**
     * 群组名称，没有该群组或数据库未初始化时为null
     */
    public static String getGroupName(String groupId) {
        if (!isInitialBefore()) {
            return null;
        }
        Cursor cursor = getInstance().sqliteDB.query(TABLE_NAME, new String[]{"name"},
                "group_id = ?", new String[]{groupId}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 用IM服务端的群组替换本地群组表
     */
    public static void replaceGroups(List<ECGroup> groups) {
        if (!isInitialBefore()) {
            return;
        }
        SQLiteDatabase db = getInstance().sqliteDB;
        db.beginTransaction();
        try {
            db.delete(TABLE_NAME, null, null);
            for (ECGroup group : groups) {
                ContentValues values = new ContentValues();
                values.put("group_id", group.getGroupId());
                values.put("name", group.getName());
                db.insert(TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static synchronized void reset() {
        sInstance = null;
    }
}
