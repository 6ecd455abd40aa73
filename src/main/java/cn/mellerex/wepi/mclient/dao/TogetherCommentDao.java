/*
 * Keeps comments on together items in the VEPI_TOGETHER_COMMENT table, and uses a loginId column
 * to scope rows to one signed-in account. Every method takes the database from the DatabaseManager
 * singleton with openDatabase and hands it back with closeDatabase in a finally block, so each
 * open is matched by a close. The two reads map cursor columns into TogetherCommentModel objects.
 * insert writes loginId, while update matches rows on server_id, userId and togetherId instead.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.mellerex.wepi.mclient.model.vo.TogetherCommentModel;

import java.util.ArrayList;

public class TogetherCommentDao {
	    /**
	     * Returns null rather than an empty list when no row matches, because the list is only
	     * created after moveToFirst succeeds. An exception also leaves null, after its stack trace
	     * is printed.
	     */
	    public static ArrayList<TogetherCommentModel> getAllTogetherCommentModel(String user_id){
		SQLiteDatabase db = null;
		ArrayList<TogetherCommentModel> mData = null;
		String whereCaluse = "loginId=?";
		try {
			DatabaseManager dbManger = DatabaseManager.getInstance();
			db = dbManger.openDatabase();
			Cursor c = db.query("VEPI_TOGETHER_COMMENT", null,whereCaluse, new String[] {user_id}, null, null,
							null);
			if (c != null && c.moveToFirst()) {
				mData = new ArrayList<TogetherCommentModel>();
				// Column indexes are looked up once before the loop, so each row is read by index
				// only.
				final int SERVER_ID = c
						.getColumnIndex("server_id");
				final int USER_ID = c
						.getColumnIndex("userId");
				final int USER_NAME = c
						.getColumnIndex("userName");
				final int CONTENT = c
						.getColumnIndex("content");
				final int TIME = c
						.getColumnIndex("time");
				final int TOGETHER_ID = c
						.getColumnIndex("togetherId");

				do {
					// 封装接口model
					TogetherCommentModel model = new TogetherCommentModel();
					// 封装本地数据库model
					String  server_id = c.getString(SERVER_ID);
					String userId = c.getString(USER_ID);
					String userName = c.getString(USER_NAME);
					String content = c.getString(CONTENT);
					long time = c.getLong(TIME);
					String togetherId =c.getString(TOGETHER_ID);
					// The server_id column becomes the model id; the local _id is not copied into
					// the model.
					model.setId(server_id);
					model.setUserId(userId);
					model.setUserName(userName);
					model.setContent(content);
					model.setTime(time);
					model.setTogetherId(togetherId);
					mData.add(model);
				} while (c.moveToNext());
				
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return mData;
	}
	
	/**
	 * Matches on the local _id plus loginId. If several rows came back, the loop replaces model on
	 * each pass, so the last row wins. A null result means no match or a caught exception.
	 */
	public static TogetherCommentModel getTogetherCommentModelById(String id, String user_id) {
		SQLiteDatabase db = null;
		TogetherCommentModel model = null;
		String whereCaluse = "_id=? AND loginId=?";
		try {
			DatabaseManager dbManger = DatabaseManager.getInstance();
			db = dbManger.openDatabase();
			Cursor c = db.query("VEPI_TOGETHER_COMMENT", null, whereCaluse,
					new String[] { String.valueOf(id),user_id }, null, null, null);
			if (c != null && c.moveToFirst()) {

				final int SERVER_ID = c
						.getColumnIndex("server_id");
				final int USER_ID = c
						.getColumnIndex("userId");
				final int USER_NAME = c
						.getColumnIndex("userName");
				final int CONTENT = c
						.getColumnIndex("content");
				final int TIME = c
						.getColumnIndex("time");
				final int TOGETHER_ID = c
						.getColumnIndex("togetherId");

				do {
					// 封装接口model
					model = new TogetherCommentModel();
					// 封装本地数据库model
					String 	server_id = c.getString(SERVER_ID);
					
					String userId = c.getString(USER_ID);
					String userName = c.getString(USER_NAME);
					String content = c.getString(CONTENT);
					long time = c.getLong(TIME);
					String togetherId = c.getString(TOGETHER_ID);
					model.setId(server_id);
					model.setUserId(userId);
					model.setUserName(userName);
					model.setContent(content);
					model.setTime(time);
					model.setTogetherId(togetherId);
				} while (c.moveToNext());
				
				c.close();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return model;
	}
	/**
	 * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails. It stays 0
	 * only if an exception is thrown before insert returns.
	 */
	public static long insert(TogetherCommentModel model,String user_id){
		long rowId = 0;
		SQLiteDatabase db = null;

		DatabaseManager dbManger = DatabaseManager.getInstance();
		// openDatabase runs before the try, so a failure there reaches the caller instead of being
		// printed.
		db = dbManger.openDatabase();

		try {

			ContentValues initialValues = new ContentValues();
			initialValues.put("server_id",
					model.getId());
			initialValues.put(
					"userId",
					model.getUserId());
			initialValues.put(
					"userName",
					model.getUserName());
			initialValues.put(
					"content",
					model.getContent());
			initialValues.put(
					"time",
					model.getTime());
			initialValues.put(
					"togetherId",
					 model.getTogetherId());
			initialValues.put(
					"loginId",
					 user_id);
			
				rowId = db.insert(
						"VEPI_TOGETHER_COMMENT", null,
						initialValues);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return rowId;
	}
	/**
	 * Rewrites the content fields of rows matching server_id, userId and togetherId, and returns
	 * the number of rows changed: 0 when none match or an exception is caught. togetherId and
	 * loginId are not in the values, so they keep their stored values.
	 */
	public static  long update(TogetherCommentModel model,String user_id,String together_id){
		long count = 0;
		SQLiteDatabase db = null;

		DatabaseManager dbManger = DatabaseManager.getInstance();
		db = dbManger.openDatabase();

		try {

			String whereClause = "server_id"
					+ "=? AND " + "userId" + "=? AND "+ "togetherId" +"=?";
			ContentValues initialValues = new ContentValues();
			initialValues.put("server_id",
					model.getId());
			initialValues.put(
					"userId",
					model.getUserId());
			initialValues.put(
					"userName",
					model.getUserName());
			initialValues.put(
					"content",
					model.getContent());
			initialValues.put(
					"time",
					model.getTime());

			 // The bound arguments follow the where clause in order: the model id binds to
			 // server_id, user_id to userId, and together_id to togetherId.
			 count =  db.update("VEPI_TOGETHER_COMMENT",
					initialValues, whereClause, new String[] { model.getId() ,user_id, together_id});
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return count;
	}
	
	}
