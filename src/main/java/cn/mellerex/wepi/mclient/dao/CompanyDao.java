/*
 * Keeps enterprise records in the ENTERPRISE table, converting between models and rows through
 * DbOperation. The generic BaseDao overrides here return 0 or null and touch no data; the work is
 * done by the custom add, query and delete methods. Writes run inside one transaction that is
 * marked successful only after every step, so an exception rolls back the whole call. Exceptions
 * are logged under the tag "strong" and swallowed.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.mellerex.wepi.mclient.controller.contacts.DbOperation;
import cn.mellerex.wepi.mclient.model.db.CompanyModel;

import java.util.ArrayList;
import java.util.List;

public class CompanyDao extends BaseDao<CompanyModel> {

	/**
	 * A second reference to the manager passed to super, used directly by this class to open and
	 * close the database.
	 */
	private DatabaseManager dbManager;

	public CompanyDao(DatabaseManager dbManager) {
		super(dbManager);
		this.dbManager = dbManager;
	}

	@Override
	protected String getTableName() {
		return "ENTERPRISE";
	}

	@Override
	public long save(CompanyModel entity) {
		return 0;
	}

	@Override
	public int delete(int... ids) {
		return 0;
	}

	@Override
	public int update(CompanyModel entity) {
		return 0;
	}

	@Override
	public CompanyModel queryById(int id) {
		return null;
	}

	@Override
	public List<CompanyModel> queryList() {
		return null;
	}

	/**
	 * With deleteBefore true, clearing the table and inserting the new row share one transaction,
	 * so a failed insert leaves the old rows in place.
	 */
	public <T> void addEnterpriseInform(T data, boolean deleteBefore) {
		if (available(dbManager)) {
			SQLiteDatabase mDb = dbManager.openDatabase();
			try {
				mDb.beginTransaction();
				if (deleteBefore)
					deleteCompany(mDb);
				ContentValues mValues = DbOperation.entModelToValues(data);
				insertValue(mValues, mDb);
				mDb.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d("strong", e.toString());
			} finally {
				mDb.endTransaction();
			}
		}
	}

	public <T> void addEnterpriseInform(List<T> data) {
		// A null or empty list returns before the database is opened.
		if (data == null || data.size() <= 0) {
			return;
		} else {
			if (available(dbManager)) {
				SQLiteDatabase mDb = dbManager.openDatabase();
				try {
					mDb.beginTransaction();
					// The whole batch is one transaction: an exception on any element rolls back
					// every insert made earlier in the loop.
					for (int i = 0; i < data.size(); i++) {
						ContentValues mValues = DbOperation.entModelToValues(data.get(i));
						insertValue(mValues, mDb);
					}
					mDb.setTransactionSuccessful();
				} catch (Exception e) {
					Log.d("strong", e.toString());
				} finally {
					mDb.endTransaction();
				}
			}
		}
	}

	public List<CompanyModel> queryCompany() {
		List<CompanyModel> dataSource = null;
		CompanyModel mModel = null;
		Cursor mCuror = null;
		SQLiteDatabase mDb = dbManager.openDatabase();
		try {
			mDb.beginTransaction();
			// Selecting "*" returns all columns, so DbOperation.EntCursorToModel sees the full
			// row.
			mCuror = mDb.query("ENTERPRISE", new String[] { "*" }, null, null, null, null, null);
			mDb.setTransactionSuccessful();
			while (mCuror.moveToNext()) {
				mModel = DbOperation.EntCursorToModel(mCuror);
				if (mModel == null) {
					continue;
				}
				// The list is created lazily, so the result is null when there are no rows or
				// every conversion returned null.
				if (dataSource == null)
					dataSource = new ArrayList<CompanyModel>();
				dataSource.add(mModel);
			}
		} catch (Exception e) {
			Log.d("strong", e.toString());
		} finally {
			if (mCuror != null) {
				mCuror.close();
			}
			mDb.endTransaction();
			dbManager.closeDatabase();
		}
		return dataSource;
	}

	/**
	 * 删除企业表数据
	 */
	public void deleteCompany() {
		SQLiteDatabase db = dbManager.openDatabase();
		try {
			db.beginTransaction();
			deleteCompany(db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("strong", e.toString());
		} finally {
			db.endTransaction();
		}
	}

	public List<CompanyModel> queryEntInform(String companyId, String orderBy) {
		List<CompanyModel> dataSource = null;
		if (available(dbManager)) {
			String selection = null;
			String[] selectionArgs = null;
			// A null or empty companyId applies no filter, so every enterprise row is returned.
			if (companyId != null && !companyId.equals("")) {
				selection = "ORG_ID = ? ";
				selectionArgs = new String[] { companyId };
			}
			Cursor mCuror = null;
			SQLiteDatabase mDb = dbManager.openDatabase();
			try {
				mDb.beginTransaction();
				// Only these seven columns are read; orderBy is passed through as-is, and null
				// leaves the order to SQLite.
				mCuror = mDb.query("ENTERPRISE",
						new String[] { "LAST_UPDATE_TIME", "ORG_ID", "ORG_NAME", "STATUS",
								"SUB_ORG_COUNT", "USER_COUNT", "USER_ID" },
						selection, selectionArgs, null, null, orderBy);
				while (mCuror.moveToNext()) {
					// Unlike queryCompany, the list is created before the null check, so a result
					// in which every row converts to null is an empty list, not null.
					if (dataSource == null)
						dataSource = new ArrayList<CompanyModel>();
					CompanyModel mModel = DbOperation.EntCursorToModel(mCuror);
					if (mModel == null) {
						continue;
					}
					dataSource.add(mModel);
				}
				mDb.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d("strong", e.toString());
			} finally {
				if (mCuror != null) {
					mCuror.close();
				}
				mDb.endTransaction();
			}

		}
		return dataSource;
	}

	private void deleteCompanyById(String companyId, SQLiteDatabase db) {
		String whereClause = "ORG_ID = ? ";
		String[] whereArgs = { companyId };
		db.delete("ENTERPRISE", whereClause, whereArgs);
	}

	/**
	 * 删除企业表
	 * 
	 * @param db
	 */
	private void deleteCompany(SQLiteDatabase db) {
		// Null where clause and arguments remove every row.
		db.delete("ENTERPRISE", null, null);
	}

	private void insertValue(ContentValues mValues, SQLiteDatabase mDb) {
		mDb.insert("ENTERPRISE", null, mValues);
	}

	/**
	 * Availability only means the manager reference is non-null.
	 */
	private boolean available(DatabaseManager dbManager) {
		return dbManager != null;
	}
}
