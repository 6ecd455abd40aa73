/*
 * Process-wide holder of the database. init opens the file through DeployOpenHelper, which runs
 * creation or upgrade, and wraps it in a DaoMaster. init must come before getDB or getDaoSession.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {

	private DaoMaster.OpenHelper helper;
	private DaoMaster mDaoMaster = null;
	private DaoSession mDaoSession = null;
	private static DatabaseManager mInstance = new DatabaseManager();

	private DatabaseManager() {
	}

	public synchronized static DatabaseManager getInstance() {
		return mInstance;
	}

	public synchronized void init(Context context, String name) {
        helper = new DeployOpenHelper(context, name, null);
        SQLiteDatabase db = helper.getWritableDatabase();
		mDaoMaster = new DaoMaster(db);
	}

	public SQLiteDatabase getDB(){
		return helper.getWritableDatabase();
	}

	/**
	 * Built once on the first call and then kept, so later init calls do not replace it.
	 */
	public synchronized DaoSession getDaoSession() {
		if (mDaoSession == null) {
			mDaoSession = mDaoMaster.newSession();
		}
		return mDaoSession;
	}
}
