/*
 * Ties the SQLite file to greenDAO at schema version 23. OpenHelper creates every entity table
 * when the file is new, and DevOpenHelper migrates an older file. The static helpers do the
 * per-table create and drop work for both. Building a DaoMaster on the opened database registers
 * the DAO classes, and newSession passes their configurations to a DaoSession. The helper must
 * therefore open the file before any DAO is used.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.mellerex.wepi.mclient.controller.home.AppListConfig;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 23): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
	/**
	 * Given to SQLiteOpenHelper and AbstractDaoMaster. Raising it makes Android call onUpgrade
	 * with the stored number as oldVersion, and without a matching branch there onUpgrade falls
	 * through to dropAllTables and onCreate.
	 */
	public static final int SCHEMA_VERSION = 23;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		MemoDao.createTable(db, ifNotExists);
		SiAppDao.createTable(db, ifNotExists);
		UserSiAppDao.createTable(db, ifNotExists);
		SubSiAppDao.createTable(db, ifNotExists);
		FastSubSiAppDao.createTable(db, ifNotExists);
		Mail189ContactsDao.createTable(db, ifNotExists);
		DiscoveryAppDao.createTable(db, ifNotExists);
		DiscoveryCategoryDao.createTable(db, ifNotExists);
		MailDao.createTable(db, ifNotExists);
		BannerDao.createTable(db, ifNotExists);
		WePiPrefsDao.createTable(db, ifNotExists);
		NewTaskDao.createTable(db, ifNotExists);
		NewTaskCategoryDao.createTable(db, ifNotExists);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		MemoDao.dropTable(db, ifExists);
		SiAppDao.dropTable(db, ifExists);
		UserSiAppDao.dropTable(db, ifExists);
		SubSiAppDao.dropTable(db, ifExists);
		FastSubSiAppDao.dropTable(db, ifExists);
		Mail189ContactsDao.dropTable(db, ifExists);
		MailDao.dropTable(db, ifExists);
		DiscoveryAppDao.dropTable(db, ifExists);
		BannerDao.dropTable(db, ifExists);
		NewTaskDao.dropTable(db, ifExists);
		NewTaskCategoryDao.dropTable(db, ifExists);
	}

	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// Tables that already exist are skipped, which matters because onUpgrade also calls
			// this right after dropAllTables.
			createAllTables(db, true);
		}
	}

	/** Applies known incremental upgrades; otherwise drops and recreates all tables. */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion);
			try {
				if (oldVersion < SCHEMA_VERSION) {
					// From 22 to 23, SI_APP is rebuilt empty. The return skips the full rebuild,
					// so the other tables keep their data.
					if (oldVersion == 22 && newVersion == 23) {
						SiAppDao.dropTable(db, true);
						SiAppDao.createTable(db, true);
						return;
					} else if (oldVersion == 21 && newVersion == 22) {
						NewTaskDao.createTable(db, true);
						NewTaskCategoryDao.createTable(db, true);

						db.execSQL("update SI_APP set APP_NO='" + AppListConfig.newtask.getAppNo() + "' , APP_TYPE='" + AppListConfig.newtask.getAppType() + "' where APP_NO='" + AppListConfig.task.getAppNo() + "'");
						return;
					} else {
						if (newVersion == 17) {
							DiscoveryAppDao.dropTable(db, true);
							DiscoveryAppDao.createTable(db, true);
						} else if (newVersion == 15) {
							BannerDao.dropTable(db, true);
							BannerDao.createTable(db, true);
							// Renames the row whose APP_NO is freewifi and zeroes its visable,
							// modified and position columns.
							db.execSQL("update SI_APP set APP_NAME='微WiFi', visable=0, modified=0, position=0  where APP_NO='freewifi'");
						}
					}

					// Only 14 to 15 escapes the full rebuild: it rebuilds BannerDao's table,
					// patches that row and adds DiscoveryCategoryDao's table. A move such as 16 to
					// 17 rebuilds DiscoveryAppDao's table, then still runs dropAllTables and
					// onCreate here.
					if (oldVersion == 14 && newVersion == 15) {
						DiscoveryCategoryDao.createTable(db, true);
					} else {
						dropAllTables(db, true);
						onCreate(db);
					}
				}
			} catch (Exception e) {
				// Any failure during migration falls back to dropAllTables and onCreate, so rows
				// in the dropped tables are lost but opening the database continues.
				Log.w("DevOpenHelper", "增量创建表出错", e);

				dropAllTables(db, true);
				onCreate(db);
			}
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(MemoDao.class);
		registerDaoClass(SiAppDao.class);
		registerDaoClass(UserSiAppDao.class);
		registerDaoClass(SubSiAppDao.class);
		registerDaoClass(FastSubSiAppDao.class);
		registerDaoClass(DiscoveryAppDao.class);
		registerDaoClass(DiscoveryCategoryDao.class);
		registerDaoClass(Mail189ContactsDao.class);
		registerDaoClass(MailDao.class);
		registerDaoClass(BannerDao.class);
		registerDaoClass(WePiPrefsDao.class);
		registerDaoClass(NewTaskDao.class);
		registerDaoClass(NewTaskCategoryDao.class);
	}

	@Override
	public DaoSession newSession() {
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

}
