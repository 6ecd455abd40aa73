/*
 * Stores and reads rows of the VEPI_TOGETHER_REPLY table through static methods that open the
 * shared database from DatabaseManager and run one query, insert or delete each. Every method
 * scopes rows by a composite key: the caller's userId, a space, and the company id read from
 * BaseSharedPreferences under LOG_USER_COMPANY_ID. Rows written under one company therefore stop
 * matching once the stored company id changes. Rows that doTogetherReply inserts are later found
 * by that same key in the getters and delete methods. Exceptions are printed and turned into a
 * null, zero or no-op result.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.model.vo.TogetherReplyModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;

import java.util.ArrayList;

public class TogetherReplyDao {

	/**
	 * 根据userId查询邀请
	 */
	public static ArrayList<TogetherReplyModel> getAllTogether(String userId){
		ArrayList<TogetherReplyModel> mData = null;
		Cursor cur = null;
		SQLiteDatabase db = null;
		TogetherReplyModel model = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			String companyId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
			// The argument is built as userId, one space, companyId. For userId "u1" and company
			// "c9" it matches a stored userId of "u1 c9". With no stored company, the default ""
			// gives "u1 " with a trailing space.
			cur = db.query("VEPI_TOGETHER_REPLY", null, "userId=?", new String[] { userId + " " + companyId }, null, null, null);
			// mData is created only once a first row exists, so the caller gets null, not an empty
			// list, when nothing matches or the query throws.
			if (cur != null && cur.moveToFirst()) {
				mData = new ArrayList<TogetherReplyModel>();
				// Column indexes are looked up once before the loop and reused for every row.
				int SERVER_ID = cur.getColumnIndex("server_id");
				int REPLY_ID = cur.getColumnIndex("reply_id");
				int TITLE = cur.getColumnIndex("title");
				int NAME = cur.getColumnIndex("name");
				int STATUS = cur.getColumnIndex("status");
				int USER_ID = cur.getColumnIndex("userId");
				do {
					model = new TogetherReplyModel();
					String server_id = cur.getString(SERVER_ID);
					String reply_id = cur.getString(REPLY_ID);
					String title = cur.getString(TITLE);
					String name = cur.getString(NAME);
					String status = cur.getString(STATUS);
					// This is the stored composite value with the company suffix, not the plain
					// userId passed in.
					String userid = cur.getString(USER_ID);
					
					model.setUserId(userid);
					model.setServer_id(server_id);
					model.setReply_id(reply_id);
					model.setTitle(title);
					model.setName(name);
					model.setStatus(status);
					mData.add(model);
				} while (cur.moveToNext());
				cur.close();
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

	//获取回复的数量
	public static int getTogetherCount(String userId) {
		int count = 0;
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			String companyId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
			db = DatabaseManager.getInstance().openDatabase();
			cur = db.query("VEPI_TOGETHER_REPLY", null, "userId=?", new String[] { userId + " " + companyId }, null, null, null);
			if (cur != null && cur.moveToFirst()) {
				// getCount gives the whole result size, and the moveToFirst guard leaves count at
				// 0 for an empty result.
				count = cur.getCount();
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return count;
	}
	
	/*
	 * 空实现，固定返回0
	 */
	public static int deleteAll() {
		return 0;
	}
	
	//根据SERVER_ID删除会议邀请
	public static int deleteTogetherBySERVER_ID(String server_id, String userId) {
		int count = 0;
		SQLiteDatabase db = null;
		try {
			String companyId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
			db = DatabaseManager.getInstance().openDatabase();
			// Both conditions must match, so only that server_id under the current user and
			// company is removed. The return is the number of rows deleted.
			count = db.delete("VEPI_TOGETHER_REPLY", "server_id=? AND userId=?", new String[]{server_id, userId + " " + companyId});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return count;
	}
	
	//根据userId删除会议邀请
	public static int deleteAllTogetherByUserId(String userId) {
		int count = 0;
		SQLiteDatabase db = null;
		try {
			String companyId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
			db = DatabaseManager.getInstance().openDatabase();
			// Removes the user's rows for the current company only; rows saved under another
			// company carry a different suffix and stay.
			count = db.delete("VEPI_TOGETHER_REPLY", "userId=?", new String[]{userId + " " + companyId});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return count;
	}
	
	/**
	 * 根据userId 和  会议Id 删除回复结果
	 */
	public static int deleteTogetherReplyByUserIdAndTogetherId(String userId, String server_id) {
		int count = 0;
		SQLiteDatabase db = null;
		try {
			String companyId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
			db = DatabaseManager.getInstance().openDatabase();
			count = db.delete("VEPI_TOGETHER_REPLY", "userId=? AND server_id=?", new String[]{userId + " " + companyId ,server_id});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return count;
	}
	
	//处理会议
	public static void doTogetherReply(String server_id, String name, String title, int status, String userId) {
		try {
			String companyId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			ContentValues cv = new ContentValues();
			cv.put("server_id", server_id);
			cv.put("name", name);
			cv.put("title", title);
			cv.put("status", status);
			cv.put("status", status);
			// Uses the same userId-space-companyId key as the readers and deletes, so the row is
			// visible only while the same company id stays stored.
			cv.put("userId", userId + " " + companyId);
			db.insert("VEPI_TOGETHER_REPLY", null, cv);
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
