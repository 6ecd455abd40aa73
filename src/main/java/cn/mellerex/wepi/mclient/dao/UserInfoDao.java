/*
 * Keeps local UserInfo rows keyed by the userId column, holding company images as blobs plus the
 * company name and id. insertOrupdate writes one from a LoginResultModel, getUserInofByuserId
 * reads it back into a UserInformResult, and deleteByUserId removes it. Each opens the shared
 * database through DatabaseManager and closes it in a finally block once opened.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import cn.mellerex.wepi.mclient.model.db.LoginResultModel;
import cn.mellerex.wepi.mclient.model.vo.UserInformResult;

/**
 * <p>
 * Description: 本地登录用户登录信息表操作类<br/>
 * </p>
 */
public class UserInfoDao {

	/**
	 * 根据user_id，查询个人资料
	 */
	public static UserInformResult getUserInofByuserId(String user_id) {
		Cursor cur = null;
		SQLiteDatabase db = null;
		UserInformResult model = null;
		try {

			DatabaseManager dbManger = DatabaseManager.getInstance();
			db = dbManger.openDatabase();
			cur = db.query("UserInfo", null, "userId=?", new String[] { user_id }, null, null, null);
			// With no rows or an exception, model stays null and null is returned.
			if (cur != null) {
				try {
					if (cur.moveToFirst()) {
						int CUSTOM_IMG = cur.getColumnIndex("companyCustomImage");
						int COMPANY_LOGO = cur.getColumnIndex("companyLogo");
						int COMPANY_BACK_LOGO = cur.getColumnIndex("companybacklogo");
						int COMPANY_NAME = cur.getColumnIndex("companyName");
						int COMPANY_ID = cur.getColumnIndex("companyId");
						int USER_ID = cur.getColumnIndex("userId");
						// Each pass replaces model, so if several rows share the userId, the last
						// one read is returned.
						do {
							model = new UserInformResult();
							// Images come back as the raw byte arrays that insertOrupdate stored
							// in these blob columns.
							byte[] customData = cur.getBlob(CUSTOM_IMG);
							byte[] logoData = cur.getBlob(COMPANY_LOGO);
							byte[] backData = cur.getBlob(COMPANY_BACK_LOGO);
							String company_name = cur.getString(COMPANY_NAME);
							String company_id = cur.getString(COMPANY_ID);
							String userid = cur.getString(USER_ID);
							model.setLogoData(logoData);
							model.setCustomData(customData);
							model.setCompanyName(company_name);
							model.setCompanyId(company_id);
							model.setBackData(backData);
							model.setUserId(userid);
						} while (cur.moveToNext());
						cur.close();
					}
				} finally {
					cur.close();
				}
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

	public static long insertOrupdate(LoginResultModel entity) {
		long rowId = 0;
		SQLiteDatabase db = null;
		try {
			DatabaseManager dbManger = DatabaseManager.getInstance();
			db = dbManger.openDatabase();
			// Only _id is fetched, to choose between update and insert. A rowId still 0 afterwards
			// is taken to mean no row exists for this userId.
			Cursor cursor = db.query("UserInfo", new String[] { "_id" }, "userId=?",
					new String[] { entity.getUserId() }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						rowId = cursor.getLong(0);
					}
				} finally {
					cursor.close();
				}
			}
			ContentValues values = new ContentValues();
			values.put("companyCustomImage", entity.getCustomData());
			values.put("companyLogo", entity.getLogoData());
			values.put("companybacklogo", entity.getBackData());

			// 公司名称
			if (entity.getCompanyNickname() != null && !entity.getCompanyNickname().equals("")) {
				values.put("companyName", new String(Base64.decode(entity.getCompanyNickname().getBytes(), Base64.NO_WRAP), "UTF-8"));
			} else {
				values.put("companyName", "");
			}

			values.put("companyId", entity.getCompanyId());
			// userId is put only on insert, since the update's where clause already pins it. The
			// result is the found _id on update, or the id from insert, where
			// SQLiteDatabase.insert gives -1 on failure.
			if (rowId == 0) {
				values.put("userId", entity.getUserId());
				rowId = db.insert("UserInfo", null, values);
			} else {
				db.update("UserInfo", values, "userId=?", new String[] { entity.getUserId() });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return rowId;
	}

	public static int deleteByUserId(String id) {
		int count = 0;
		SQLiteDatabase db = null;
		try {
			DatabaseManager dbManger = DatabaseManager.getInstance();
			db = dbManger.openDatabase();
			String selection = "userId=?";
			// Returns the number of rows deleted; any exception is swallowed and 0 returned.
			count = db.delete("UserInfo", selection, new String[] { id });
		} catch (Exception e) {
		} finally {
			if (db != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return count;
	}

}
