/*
 * Static helpers that keep banner records in the BANNER table through the shared DatabaseManager
 * singleton. Each method opens the database, runs one query, insert, update or delete, and in its
 * finally block calls closeDatabase only if the open succeeded, so every close is paired with an
 * open. The binary payload is stored as Base64 text: insert and update encode it, and both
 * getAllBanners variants decode it back into bytes. Exceptions are caught inside each method, so
 * callers get 0 or null rather than a thrown error.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.mellerex.wepi.mclient.model.vo.BannerModel;
import cn.mellerex.wepi.mclient.utils.Base64;

import java.util.ArrayList;

public class BannerDao {
	/**
	 * 获取个数
	 * 
	 * @return
	 */
	public static int getBannerCount() {
		// db stays null if openDatabase throws, and the finally check relies on that to skip a
		// close that has no matching open.
		SQLiteDatabase db = null;
		try {
			DatabaseManager mDatabaseManager = DatabaseManager.getInstance();
			db = mDatabaseManager.openDatabase();
			String selection = null;
			String[] selectionArgs = null;
			// A null selection with null arguments matches every row, so the count is the size of
			// the whole table.
			Cursor cursor = db.query("BANNER", null, selection, selectionArgs, null, null, null);
			int count = cursor.getCount();
			cursor.close();
			return count;

		} catch (Exception ex) {

		} finally {
			if (db != null)
				DatabaseManager.getInstance().closeDatabase();
		}
		// Reached only after an exception was swallowed, so a failure and an empty table both
		// return 0.
		return 0;
	}

	/**
	 * 清空banner
	 */
	public static void deleteAllBanner( ) {
		SQLiteDatabase db = null;
		try {
			DatabaseManager mDatabaseManager = DatabaseManager.getInstance();
			db = mDatabaseManager.openDatabase();
			String where = null;
			String[] whereArgs = null;
			// A null where clause deletes every row in the table.
			db.delete("BANNER", where, whereArgs);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * 按名称更新一条记录
	 * 
	 * @return
	 */
	public static long update(BannerModel modle) {
		SQLiteDatabase db = null;
		long count = 0;
		try {
			DatabaseManager mDatabaseManager = DatabaseManager.getInstance();
			db = mDatabaseManager.openDatabase();
			// Every row with this name is changed, not just the first, and the returned count says
			// how many; type and location are never touched by an update.
			String where = "name=?";
			ContentValues cv = new ContentValues();
			// A null payload is written as an empty string rather than SQL NULL, so it overwrites
			// any stored data.
			String encodedData = "";
			if (modle.getData() != null) {
				encodedData = Base64.encodeString(modle.getData());
			}
			cv.put("data", encodedData);
			cv.put("version", modle.getVersion());
			cv.put("image_url", modle.getImageurl());
			count = db.update("BANNER", cv, where,
					new String[] { modle.getName() });
			return count;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				DatabaseManager.getInstance().closeDatabase();
		}
		return count;
	}

	/**
	 * 插入一条新记录
	 * 
	 * @return
	 */
	public static long insertBannerDao(BannerModel modle) {
		SQLiteDatabase db = null;
		// Keeps 0 if an exception occurs before the insert runs; SQLiteDatabase.insert itself
		// returns the new row id, or -1 on error.
		long _id = 0;
		try {
			DatabaseManager mDatabaseManager = DatabaseManager.getInstance();
			db = mDatabaseManager.openDatabase();
			String table = "BANNER";
			String nullColumnHack = null;
			ContentValues cv = new ContentValues();
			String encodedData = "";
			if (modle.getData() != null) {
				encodedData = Base64.encodeString(modle.getData());
			}

			cv.put("image_url", modle.getImageurl());
			cv.put("location", modle.getLocation());
			cv.put("data", encodedData);
			cv.put("type", modle.getType());
			cv.put("name", modle.getName());
			cv.put("version", modle.getVersion());

			_id = db.insert(table, nullColumnHack, cv);
			return _id;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				DatabaseManager.getInstance().closeDatabase();
		}
		return _id;
	}

	/**
	 * Returns the rows whose type equals selecttype in ascending _id order, or null (not an empty
	 * list) when none match or the query fails.
	 */
	public static ArrayList<BannerModel> getAllBanners(String selecttype) {
		SQLiteDatabase db = null;
		ArrayList<BannerModel> mData = null;
		try {
			DatabaseManager mDatabaseManager = DatabaseManager.getInstance();
			db = mDatabaseManager.openDatabase();
			String selection = "type=?  ";
			Cursor cursor = db.query("BANNER", null,
					selection, new String[] { selecttype }, null, null,
					"_id ASC ", null);
			// moveToFirst is false for an empty result, which leaves mData null.
			if (cursor != null && cursor.moveToFirst()) {
				mData = new ArrayList<BannerModel>();
				// Column indexes are looked up once, before the loop, instead of once per row.
				int TYPE = cursor.getColumnIndex("type");
				int IMAGE_URL = cursor.getColumnIndex("image_url");
				int LOCATION = cursor.getColumnIndex("location");
				int NAME = cursor.getColumnIndex("name");
				int DATA = cursor.getColumnIndex("data");
				int VERSION = cursor.getColumnIndex("version");
				do {
					BannerModel model = new BannerModel();
					String type = cursor.getString(TYPE);
					String url = cursor.getString(IMAGE_URL);
					String location = cursor.getString(LOCATION);
					String name = cursor.getString(NAME);
					String encodedData = cursor.getString(DATA);
					String version = cursor.getString(VERSION);
					byte[] data = null;
					// A NULL data column leaves the model's data null; any stored string,
					// including the empty one written for a null payload, goes to Base64.decode.
					if (encodedData != null) {
						data = Base64.decode(encodedData);
					}

					model.setType(type);
					model.setImageurl(url);
					model.setLocation(location);
					model.setName(name);
					model.setData(data);
					model.setVersion(version);

					mData.add(model);
				} while (cursor.moveToNext());
				cursor.close();
				return mData;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				DatabaseManager.getInstance().closeDatabase();
		}
		return mData;
	}

	/**
	 * Same row mapping as the filtered overload, but every banner type is read.
	 */
	public static ArrayList<BannerModel> getAllBanners() {
		SQLiteDatabase db = null;
		ArrayList<BannerModel> mData = null;
		try {
			DatabaseManager mDatabaseManager = DatabaseManager.getInstance();
			db = mDatabaseManager.openDatabase();
			Cursor cursor = db
					.query("BANNER", null, null, null, null,
							null, "_id ASC ", null);
			if (cursor != null && cursor.moveToFirst()) {
				mData = new ArrayList<BannerModel>();
				int TYPE = cursor.getColumnIndex("type");
				int IMAGE_URL = cursor.getColumnIndex("image_url");
				int LOCATION = cursor.getColumnIndex("location");
				int NAME = cursor.getColumnIndex("name");
				int DATA = cursor.getColumnIndex("data");
				int VERSION = cursor.getColumnIndex("version");
				do {
					BannerModel model = new BannerModel();
					String type = cursor.getString(TYPE);
					String url = cursor.getString(IMAGE_URL);
					String location = cursor.getString(LOCATION);
					String name = cursor.getString(NAME);
					String encodedData = cursor.getString(DATA);
					String version = cursor.getString(VERSION);
					byte[] data = null;
					if (encodedData != null) {
						data = Base64.decode(encodedData);
					}

					model.setType(type);
					model.setImageurl(url);
					model.setLocation(location);
					model.setName(name);
					model.setData(data);
					model.setVersion(version);

					mData.add(model);
				} while (cursor.moveToNext());
				cursor.close();
				return mData;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				DatabaseManager.getInstance().closeDatabase();
		}
		return mData;
	}
}
