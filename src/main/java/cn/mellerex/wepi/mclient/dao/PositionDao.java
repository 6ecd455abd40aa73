/*
 * Stores and reads users' job-position rows in the POSITION table through a DatabaseManager that
 * hands out the SQLiteDatabase. Each public entry point opens the database, wraps its work in a
 * transaction, and sends every insert through insertPostion, which accepts either ready
 * ContentValues or an OrgInformModel converted by DbOperation. Exceptions are logged and
 * swallowed, so setTransactionSuccessful is skipped and endTransaction rolls the work back without
 * telling the caller. Bulk loads can first clear the table inside the same transaction, so the old
 * and new contents are swapped in one step.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.mellerex.wepi.mclient.controller.contacts.DbOperation;
import cn.mellerex.wepi.mclient.model.db.OrgInformModel;

import java.util.ArrayList;
import java.util.List;

public class PositionDao extends BaseDao<OrgInformModel> {
	/**
	 * The same manager given to BaseDao; the position methods use it to open and close the
	 * database themselves.
	 */
	private DatabaseManager dbManager;

	public PositionDao(DatabaseManager dbManager) {
		super(dbManager);
		this.dbManager = dbManager;
	}

	@Override
	protected String getTableName() {
		return null;
	}

	@Override
	public long save(OrgInformModel entity) {
		return 0;
	}

	@Override
	public int delete(int... ids) {
		return 0;
	}

	@Override
	public int update(OrgInformModel entity) {
		return 0;
	}

	@Override
	public OrgInformModel queryById(int id) {
		return null;
	}

	@Override
	public List<OrgInformModel> queryList() {

		return null;
	}

	/**
	 * 添加数据
	 * 
	 * @param mModel
	 */
	public void addPosition(OrgInformModel mModel) {
		// The single insert runs in its own transaction, so an exception from the conversion or
		// the insert is logged and the row is rolled back. closeDatabase comes after the finally
		// block and pairs with this openDatabase.
		SQLiteDatabase db = dbManager.openDatabase();
		try {
			db.beginTransaction();
			insertPostion(mModel, db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("strong", e.toString());
		} finally {
			db.endTransaction();
		}
		dbManager.closeDatabase();
	}

	/**
	 * 插入岗位信息
	 * 
	 * @param data
	 * @param db
	 */
	public <T> void insertPostion(T data, SQLiteDatabase db) {
		// ContentValues are inserted as given, and an OrgInformModel is converted by
		// DbOperation.OrgInformToContent first. Any other type, including null, is ignored without
		// notice. The caller owns the database handle and the transaction.
		if (data instanceof ContentValues) {
			db.insert("POSITION", null,
					(ContentValues) data);
		} else if (data instanceof OrgInformModel) {
			db.insert("POSITION", null,
					DbOperation.OrgInformToContent((OrgInformModel) data));
		}
	}

	/**
	 * 查询用户所有岗位信息
	 * 
	 * @param userId
	 * @return
	 */
	public List<OrgInformModel> queryUserPosById(String userId) {
		// The list is created only when the first convertible row arrives, so a user with no
		// positions, or a query that throws, yields null rather than an empty list.
		List<OrgInformModel> mPosList = null;
		SQLiteDatabase db = dbManager.openDatabase();
		Cursor mCursor = null;
		try {
			db.beginTransaction();
			// Selects all columns of the rows whose USER_ID equals userId; rows the converter
			// turns into null are skipped below.
			mCursor = db.query("POSITION",
					new String[] { "*" }, "USER_ID = ? ",
					new String[] { userId }, null, null, null);
			while (mCursor.moveToNext()) {
				OrgInformModel mModel = DbOperation.cursorToOrgInformModel(mCursor);
				if (mModel == null) {
					continue;
				}
				if (mPosList == null) {
					mPosList = new ArrayList<OrgInformModel>();
				}
				mPosList.add(mModel);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("strong", e.toString());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			db.endTransaction();
		}
		return mPosList;
	}

	/**
	 * 批量添加数据
	 * 
	 * @param mModelList
	 */
	public void addPosition(List<OrgInformModel> mModelList) {
		SQLiteDatabase db = dbManager.openDatabase();
		try {
			db.beginTransaction();
			// A null or empty list still commits an empty transaction and changes nothing. All
			// inserts share one transaction, so an exception part way through rolls back every row
			// added so far.
			if (mModelList != null && mModelList.size() > 0) {
				for (int i = 0; i < mModelList.size(); i++) {
					insertPostion(mModelList.get(i), db);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("strong13", e.toString());
		} finally {
			db.endTransaction();
		}
		dbManager.closeDatabase();
	}

	/**
	 * 批量添加数据，可先删除旧数据
	 * 
	 * @param mModelList
	 */
	public void addPosition(List<OrgInformModel> mModelList, boolean mDelbefore) {
		SQLiteDatabase db = dbManager.openDatabase();
		try {
			db.beginTransaction();
			// The delete runs inside the insert transaction, so old rows are removed only if the
			// new list is written without an exception. On failure the table keeps its previous
			// contents. Passing false behaves like addPosition(List).
			if (mDelbefore) {
				deleteDB(db);
			}
			if (mModelList != null && mModelList.size() > 0) {
				for (int i = 0; i < mModelList.size(); i++) {
					insertPostion(mModelList.get(i), db);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("strong13", e.toString());
		} finally {
			db.endTransaction();
		}
		dbManager.closeDatabase();
	}

	@Override
	public int getCount() {
		int mCount = 0;
		SQLiteDatabase db = dbManager.openDatabase();
		try {
			db.beginTransaction();
			// count(*) returns exactly one row, so the loop reads a single value; if the query
			// throws, 0 is returned.
			Cursor mCursor = db.query("POSITION",
					new String[] { "count(*)" }, null, null, null, null, null);
			while (mCursor.moveToNext()) {
				mCount = mCursor.getInt(0);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("strong", e.toString());
		} finally {
			db.endTransaction();
		}
		dbManager.closeDatabase();
		return mCount;
	}

	/**
	 * 删除表中所有数据
	 * 
	 * @param db
	 */
	public void deleteDB(SQLiteDatabase db) {
		// A null where clause deletes every row; this runs on the caller's database and inside the
		// caller's transaction.
		db.delete("POSITION", null, null);
	}

	/**
	 * 删除所有的旧数据
	 */
	public void remove() {
		// Clears the table in a transaction of its own; an exception leaves the rows in place.
		SQLiteDatabase db = dbManager.openDatabase();
		try {
			db.beginTransaction();
			deleteDB(db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("strong", e.toString());
		} finally {
			db.endTransaction();
		}
	}
}
