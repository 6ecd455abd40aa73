package cn.evsario.im.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * IM本地数据库（每个登录用户一个库）和各表管理器的基类。
 * 切换用户时先 reset 各表管理器，再 init 打开新用户的库。
 */
public abstract class AbstractSQLManager {

    private static final int VERSION = 1;

    private static DatabaseHelper databaseHelper;

    /**
     * 管理器创建时所在用户的数据库
     */
    protected final SQLiteDatabase sqliteDB;

    protected AbstractSQLManager() {
        sqliteDB = databaseHelper.getWritableDatabase();
    }

    /**
     * 打开当前用户（WePiProfiles.userProfile）的数据库，之前打开的库先关闭
     */
    public static synchronized void init(Context context) {
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        databaseHelper = new DatabaseHelper(context, "ec_im_" + WePiProfiles.userProfile.userId + ".db");
    }

    /**
     * 是否已经初始化过数据库
     */
    public static boolean isInitialBefore() {
        return databaseHelper != null;
    }

    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context, String name) {
            super(context, name, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(ContactSqlManager.CREATE_TABLE);
            db.execSQL(GroupSqlManager.CREATE_TABLE);
            db.execSQL(IMessageSqlManager.CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
