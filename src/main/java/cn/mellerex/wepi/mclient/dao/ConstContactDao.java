/*
 * Keeps a list of "constant" contacts in the CONST table, each identified by name, phone and type,
 * and maps them back to full USER rows. The BaseDao overrides here return 0 or null and touch no
 * data. Each public method opens the database, runs its work in one transaction that is committed
 * only if no exception occurs, then closes the database. Exceptions are logged under the tag
 * "strong" and swallowed.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.mellerex.wepi.mclient.controller.contacts.DbOperation;
import cn.mellerex.wepi.mclient.model.db.UserModel;

import java.util.ArrayList;
import java.util.List;

public class ConstContactDao extends BaseDao<UserModel> {

	/**
	 * Package-private copy of the manager passed to super, used directly for opening and closing.
	 */
	DatabaseManager dbManager;

	public ConstContactDao(DatabaseManager dbManager) {
		super(dbManager);
		this.dbManager = dbManager;
		
	}

	@Override
	protected String getTableName() {
		return null;
	}

	@Override
	public long save(UserModel entity) {
		return 0;
	}

	@Override
	public int delete(int... ids) {
		return 0;
	}

	@Override
	public int update(UserModel entity) {
		return 0;
	}

	@Override
	public UserModel queryById(int id) {
		return null;
	}

	@Override
	public List<UserModel> queryList() {
		return null;
	}

	public boolean isConstContact(UserModel mModel) {
		boolean mFlag = false;
		if (available(dbManager)) {
			SQLiteDatabase db = dbManager.openDatabase();
			try {
				db.beginTransaction();
				// A contact is in the list only if all three fields match, using the same mapping
				// insertValue writes: realname to NAME, account to PHONE, type to TYPE.
				String selection = "NAME = ? and PHONE = ? and TYPE = ? ";
				Cursor mCursor = db.query("CONST",
						new String[] { "NAME" },
						selection, new String[] { mModel.getRealname(),
								mModel.getAccount(), mModel.getType() }, null,
						null, null);
				// Any count above zero counts as a match, so duplicate CONST rows still give true.
				if (mCursor.getCount() > 0) {
					mFlag = true;
				}
				mCursor.close();
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d("strong", e.toString());
			} finally {
				db.endTransaction();
			}
			dbManager.closeDatabase();
		}
		return mFlag;
	}

	public List<UserModel> queryConstUser() {
		List<UserModel> modelList = null;
		if (available(dbManager)) {
			Cursor mCursor = null;
			SQLiteDatabase db = dbManager.openDatabase();
			try {
				db.beginTransaction();
				// The join returns full USER rows whose account, type and real name equal some
				// CONST row, sorted by FIRST_CHAR; a user matching two CONST rows appears twice.
				mCursor = db
						.rawQuery(
								" select USER.* from USER,CONST  where USER.ACCOUNT = CONST.PHONE and USER.TYPE = CONST.TYPE and USER.REAL_NAME = CONST.NAME  order by USER.FIRST_CHAR",
								null);
				while (mCursor.moveToNext()) {
					// Created on the first row, so the method returns null when the join is empty.
					if (modelList == null) {
						modelList = new ArrayList<UserModel>();
					}
					UserModel mModel = DbOperation.DBcontactToUserModel(mCursor);
					if (mModel != null) {
						modelList.add(mModel);
					}
				}
				db.setTransactionSuccessful();

			} catch (Exception e) {
				Log.d("strong", e.toString());
			} finally {
				// If the query throws, mCursor is null here and there is no cursor to close.
				if (mCursor != null) {
					mCursor.close();
				}
				db.endTransaction();
			}
			dbManager.closeDatabase();
		}
		return modelList;
	}

	public <T> void addConstContactList(List<T> dataList) {
		if (available(dbManager)) {
			SQLiteDatabase db = dbManager.openDatabase();
			try {
				db.beginTransaction();
				// A null or empty list still opens the database and commits an empty transaction.
				if (dataList != null && dataList.size() > 0) {
					for (int i = 0; i < dataList.size(); i++) {
						// Elements that are neither UserModel nor ContentValues are skipped inside
						// insertValue without error.
						insertValue(dataList.get(i), db);
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d("strong", e.toString());
			} finally {
				db.endTransaction();
			}
			dbManager.closeDatabase();
		}
	}

	public void RemoveUser(String id) {

		if (available(dbManager)) {
			SQLiteDatabase db = dbManager.openDatabase();
			try {
				db.beginTransaction();
				// Deletes by the ID column, which insertValue fills from the model's user id.
				delectById(id, db);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d("strong", e.toString());
			} finally {
				db.endTransaction();
			}
			dbManager.closeDatabase();
		}
	}

	/**
	 * 清空用户列表
	 */
	public void removeAllUser() {
		// Unlike the other methods there is no available check, so a null manager throws a
		// NullPointerException here, outside the try.
		SQLiteDatabase db = dbManager.openDatabase();
		try {

			db.beginTransaction();
			db.delete("CONST", null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("strong", e.toString());
		} finally {
			db.endTransaction();
		}
		dbManager.closeDatabase();
	}

	private void delectById(String id, SQLiteDatabase db) {
		String whereClause = "ID = ? ";
		String[] whereArgs = { id };
		db.delete("CONST", whereClause, whereArgs);
	}

	// 通过对象获取对象的值，存到数据库，
	private <T> void insertValue(T values, SQLiteDatabase db) {
		// A UserModel is mapped to the four CONST columns; a ContentValues is inserted unchanged,
		// so its keys must already be CONST column names.
		if (values instanceof UserModel) {
			UserModel mModel = (UserModel) values;
			ContentValues mValues = new ContentValues();
			mValues.put("ID",
					mModel.getUserId());
			mValues.put("NAME",
					mModel.getRealname());
			mValues.put("PHONE",
					mModel.getAccount());
			mValues.put("TYPE",
					mModel.getType());
			db.insert("CONST", null, mValues);
		} else if (values instanceof ContentValues) {
			db.insert("CONST", null,
					(ContentValues) values);
		}
	}

	/**
	 * Public, unlike CompanyDao's private equivalent; true only when the manager is non-null.
	 */
	public boolean available(DatabaseManager dbManager) {
		return dbManager != null;
	}
}
