/*
 * Opens the database with DevOpenHelper's create and upgrade rules unchanged, and DatabaseManager
 * uses it.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DeployOpenHelper extends DaoMaster.DevOpenHelper {

    public DeployOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }
}
