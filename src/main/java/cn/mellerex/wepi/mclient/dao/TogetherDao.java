/*
 * Stores together items in the VEPI_TOGETHER table, partly through BaseDao's insert, update and
 * query helpers and partly through static methods that open the database directly via
 * DatabaseManager. A row belongs to an account through its userId column, which holds the
 * logged-in user id and company id joined by one space, read from shared preferences on each call.
 * Reads map cursor columns back into DoTogetherResultModel and parse the stored submitter and
 * participant text back into models. The isRead column tracks whether an item has been seen.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherParticipateModel;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherResultModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TogetherDao extends BaseDao<DoTogetherResultModel> {
	/**
	 * Orders items by ascending getTime() parsed as a long. A time that is not a numeric string
	 * makes Long.valueOf throw NumberFormatException. For example, times "100" and "250" compare
	 * as -1.
	 */
	private static Comparator<DoTogetherResultModel> comparator = new Comparator<DoTogetherResultModel>() {
		@Override
		public int compare(DoTogetherResultModel thisObj,
				DoTogetherResultModel anotherObj) {
			long thisTime = Long.valueOf(thisObj.getTime());
			long anotherTime = Long.valueOf(anotherObj.getTime());
			return (thisTime < anotherTime ? -1
					: (thisTime == anotherTime ? 0 : 1));
		}
	};

	/**
	 * A second reference to the manager kept by this class, so getUnReadCount can call
	 * closeDatabase on it.
	 */
	DatabaseManager dbManager;

	public TogetherDao(DatabaseManager dbManager) {
		super(dbManager);
		this.dbManager = dbManager;
	}

	@Override
	protected String getTableName() {
		return "VEPI_TOGETHER";
	}

	@Override
	public long save(DoTogetherResultModel entity) {
		// Both ids come from BaseSharedPreferences with empty defaults, so with nothing stored the
		// account key is a single space.
		String userId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_ID, "");
        String companyId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
		ContentValues contentValues = new ContentValues();
		contentValues.put( "title", entity.getTitle());
		contentValues.put("remark", entity.getRemark());
		contentValues.put("address", entity.getAddress());
		// Submitter and participants are stored as their toString() text, or as an empty string
		// when absent. queryList parses them back with valueOfJSONObject and valueOfJSONArray.
		contentValues.put("submitUserId", (entity.getSubmitUser()) != null ? entity.getSubmitUser().toString() : "");
		contentValues.put("participateUserIds", (entity.getParticipateUser()) != null ? entity.getParticipateUser().toString() : "");
		contentValues.put("beginTime", entity.getBeginTime());
		contentValues.put("endTime", entity.getEndTime());
		contentValues.put("ctime", entity.getCreateTime());
		contentValues.put("status", entity.getStatus());
		contentValues.put("replyCount",entity.getReplyCount());
		// isRead is written only when isNew is positive, so a zero or negative value leaves the
		// column unset by this insert.
		if (entity.getIsNew() > 0) {
			contentValues.put("isRead",entity.getIsNew());
		}
		contentValues.put("unRead",entity.getUnRead());
		contentValues.put("server_id", entity.getId());
		// Builds the account key; for example, user "u1" in company "c9" gives "u1 c9". Every read
		// and update must build exactly the same string to match these rows.
		contentValues.put("userId", userId+" "+companyId);

		return insert(getTableName(), null, contentValues);
	}

	/**
	 * Deletes nothing and reports 0 rows for any ids.
	 */
	@Override
	public int delete(int... id) {

		return 0;
	}

	/**
	 * Overwrites the stored fields of the row with this server id under the current account, and
	 * returns the number of rows changed. isRead is not in the values, so the read state survives
	 * a refresh of the other fields.
	 */
	@Override
	public int update(DoTogetherResultModel entity) {
		ContentValues contentValues = new ContentValues();
		String userId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_ID, "");
        String companyId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
		contentValues.put("title",
				entity.getTitle());
		contentValues.put("remark",
				entity.getRemark());
		contentValues.put("address",
				entity.getAddress());
		contentValues.put(
				"submitUserId", (entity.getSubmitUser()) != null ? entity
						.getSubmitUser().toString() : "");
		contentValues.put(
				"participateUserIds",  (entity.getParticipateUser()) != null ? entity
						.getParticipateUser().toString() : "");
		contentValues.put(
				"beginTime",
				entity.getBeginTime());
		contentValues.put("endTime",
				entity.getEndTime());
		contentValues.put("ctime",
				entity.getCreateTime());
		contentValues.put("status",
				entity.getStatus());
		contentValues.put(
				"replyCount",
				entity.getReplyCount());
		
		contentValues.put("unRead",
				entity.getUnRead());
		WepiApp.getInstance().getSharedPreferences(
				WepiApp.getInstance().getPackageName(), Context.MODE_PRIVATE);
		String whereCaluse = "server_id"
				+ "=? AND " + "userId" +"=?";
		return update(getTableName(), contentValues, whereCaluse,
				new String[] { entity.getId(), userId+" "+companyId });
	}

	/**
	 * 更新所有未读消息为已读
	 */
	public int updateAllReadStatus() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("isRead", 1);
		// A null where clause marks every row read, whatever account it belongs to. The static
		// updateAllReadstatus instead filters by the account key.
		return update(getTableName(), contentValues, null, null);
	}

	/**
	 * Returns every row of the current account and never returns null: the result is an empty list
	 * when nothing matches. Unlike save, it reads the user-id half of the key from the
	 * SharedPreferences file named after the package, while the company id still comes from
	 * BaseSharedPreferences.
	 */
	@Override
	public List<DoTogetherResultModel> queryList() {
		SharedPreferences shareds = WepiApp.getInstance()
				.getSharedPreferences(WepiApp.getInstance().getPackageName(),
						Context.MODE_PRIVATE);
		String userId = shareds.getString(SPConfig.LOG_USER_ID, "");
		String companyId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
		List<DoTogetherResultModel> list = new ArrayList<DoTogetherResultModel>();
		String sql = "select * from " + getTableName() + " WHERE "
				+ "userId" + "=?";
		Cursor c = query(sql, new String[] {userId +" "+companyId});
		if (c != null && c.moveToFirst()) {
			final int COLUMN_LOC_ID = c.getColumnIndex("_id");
			final int COLUMN_SERVER_ID = c.getColumnIndex("server_id");
			final int COLUMN_TITLE = c.getColumnIndex("title");
			final int COLUMN_REMARK = c.getColumnIndex("remark");
			final int COLUMN_ADDRESS = c.getColumnIndex("address");
			final int COLUMN_SUBMITUSERID = c
					.getColumnIndex("submitUserId");
			final int COLUMN_PARTICIPATEUSERIDS = c
					.getColumnIndex("participateUserIds");
			final int COLUMN_BEGINTIME = c
					.getColumnIndex("beginTime");
            final int COLUMN_ENDTIME = c
					.getColumnIndex("endTime");
			final int COLUMN_READ = c.getColumnIndex("isRead");
			final int COLUMN_STATUS = c.getColumnIndex("status");
			// ctime feeds both createTime and time on the model, and time is the value the
			// comparator orders by.
			final int COLUMN_TIME = c.getColumnIndex("ctime");
			final int COLUMN_replyCount = c.getColumnIndex("replyCount");
			final int COLUMN_unRead = c.getColumnIndex("unRead");
			do {
				DoTogetherResultModel modle = new DoTogetherResultModel();
				long locid = c.getLong(COLUMN_LOC_ID);
				String server_id = c.getString(COLUMN_SERVER_ID);
				String title = c.getString(COLUMN_TITLE);
				String remark = c.getString(COLUMN_REMARK);
				String address = c.getString(COLUMN_ADDRESS);
				String submituserid = c.getString(COLUMN_SUBMITUSERID);
				String participateuserids = c.getString(COLUMN_PARTICIPATEUSERIDS);
				String begintime = c.getString(COLUMN_BEGINTIME);
				String endtime = c.getString(COLUMN_ENDTIME);
				String time = c.getString(COLUMN_TIME);
				String status = c.getString(COLUMN_STATUS);
				// isRead maps back into isNew, the reverse of save, which writes isNew into
				// isRead.
				int isread = c.getInt(COLUMN_READ);
				int replyCount = c.getInt(COLUMN_replyCount);
				int unReadcount = c.getInt(COLUMN_unRead);
				modle.setStatus(status);
				modle.setIsNew(isread);
				modle.setReplyCount(replyCount);
				modle.setUnRead(unReadcount);
				modle.setTitle(title);
				modle.setRemark(remark);
				modle.setAddress(address);
				modle.setCreateTime(time);
				modle.setSubmitUser(DoTogetherParticipateModel
						.valueOfJSONObject(submituserid));
				modle.setParticipateUser(DoTogetherParticipateModel
						.valueOfJSONArray(participateuserids));
				modle.setBeginTime(begintime);
				modle.setEndTime(endtime);
				// locid carries the local _id, which is the id that queryById(String) matches on.
				modle.setLocid(locid);
				modle.setId(server_id);
				modle.setTime(time);
				list.add(modle);
			} while ( c != null && c.moveToNext());
			c.close();
		}
		return list;
	}

	/**
	 * Capacity is length times 1.1 plus 5, for example 10 elements give 16.
	 */
	public <E> ArrayList<E> newArrayList(E... elements) {
	    // Integer division truncates: 3 elements give 330 / 100 = 3, plus 5 makes 8, and no
	    // elements give a capacity of 5.
	    int capacity = (elements.length * 110) / 100 + 5;
	    ArrayList<E> list = new ArrayList<E>(capacity);
	    Collections.addAll(list, elements);
	    return list;
	  }
	/**
	 * Counts the rows whose isRead is 0.
	 */
	public int getUnReadCount() {

		// The selection has no userId condition, so rows of every account are counted. Rows whose
		// isRead is NULL are not counted, because NULL == 0 is not true in SQLite.
		String selection = "isRead"
				+ " == 0";
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.query(getTableName(), null, selection, null, null,
				null, null);
		// The count is taken from the cursor before closeDatabase is called.
		int count = cursor.getCount();
		this.dbManager.closeDatabase();
		return count;

	}
	/**
	 * Marks all rows of the current account read and returns the number of rows changed, or 0 when
	 * an exception is caught. The account key is rebuilt from shared preferences; user_id is not
	 * bound into the query.
	 */
	public static long  updateAllReadstatus(String user_id) {
		long count = 0;
		SQLiteDatabase db = null;

		DatabaseManager dbManger = DatabaseManager.getInstance();
		db = dbManger.openDatabase();

		try {

			String whereClause = "userId" + "=?";
			SharedPreferences shareds = WepiApp.getInstance()
					.getSharedPreferences(
							WepiApp.getInstance().getPackageName(),
							Context.MODE_PRIVATE);
			String userId = shareds.getString(SPConfig.LOG_USER_ID, "");
			String companyId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
			ContentValues contentValues = new ContentValues();
			contentValues.put("isRead", 1);
			count = db.update("VEPI_TOGETHER", contentValues,
					whereClause, new String[] {  userId+" "+companyId });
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
	 * Marks the item with this server id read within the current account. Returns the number of
	 * rows changed, which is 0 when the item is absent or an exception is caught.
	 */
	public static long  updateReadByServerid(String serverid,String user_id) {
		long count = 0;
		SQLiteDatabase db = null;

		DatabaseManager dbManger = DatabaseManager.getInstance();
		db = dbManger.openDatabase();

		try {
			SharedPreferences shareds = WepiApp.getInstance()
					.getSharedPreferences(
							WepiApp.getInstance().getPackageName(),
							Context.MODE_PRIVATE);
			String userId = shareds.getString(SPConfig.LOG_USER_ID, "");
			String companyId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
			String whereClause = "server_id" + "=? AND "
					+ "userId" +"=?";
		
			ContentValues contentValues = new ContentValues();
			contentValues.put("isRead", 1);
			count = db.update("VEPI_TOGETHER", contentValues,
					whereClause, new String[] { serverid,  userId+" "+companyId });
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
	 * Deletes nothing and always returns 0.
	 */
	public static int deleteAll() {
        return 0;
	}

	/**
	 * Looks up a row by its local _id, the locid set when reading, within the current account.
	 * Returns null when no row matches. When several match, it returns the last, because each pass
	 * replaces modle.
	 */
	public DoTogetherResultModel queryById(String id) {
		SharedPreferences shareds = WepiApp.getInstance()
				.getSharedPreferences(WepiApp.getInstance().getPackageName(),
						Context.MODE_PRIVATE);
		String userId = shareds.getString(SPConfig.LOG_USER_ID, "");
		String companyId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
		DoTogetherResultModel modle = null;
		String sql = "select * from " + getTableName() + " WHERE "
				+ "userId" + "=? AND "+"_id"+"=?";
		// The arguments bind in clause order: the account key first, then the local id.
		Cursor c = query(sql, new String[] {userId+" "+companyId,id});
		if (c != null && c.moveToFirst()) {
			final int COLUMN_LOC_ID = c.getColumnIndex("_id");
			final int COLUMN_SERVER_ID = c.getColumnIndex("server_id");
			final int COLUMN_TITLE = c.getColumnIndex("title");
			final int COLUMN_REMARK = c.getColumnIndex("remark");
			final int COLUMN_ADDRESS = c.getColumnIndex("address");
			final int COLUMN_SUBMITUSERID = c.getColumnIndex("submitUserId");
			final int COLUMN_PARTICIPATEUSERIDS = c.getColumnIndex("participateUserIds");
			final int COLUMN_BEGINTIME = c.getColumnIndex("beginTime");
            final int COLUMN_ENDTIME = c.getColumnIndex("endTime");
			final int COLUMN_READ = c.getColumnIndex("isRead");
			final int COLUMN_STATUS = c.getColumnIndex("status");
			final int COLUMN_TIME = c.getColumnIndex("ctime");
			final int COLUMN_replyCount = c.getColumnIndex("replyCount");
			final int COLUMN_unRead = c.getColumnIndex("unRead");
			do {
				modle = new DoTogetherResultModel();
				long locid = c.getLong(COLUMN_LOC_ID);
				String server_id = c.getString(COLUMN_SERVER_ID);
				String title = c.getString(COLUMN_TITLE);
				String remark = c.getString(COLUMN_REMARK);
				String address = c.getString(COLUMN_ADDRESS);
				String submituserid = c.getString(COLUMN_SUBMITUSERID);
				String participateuserids = c.getString(COLUMN_PARTICIPATEUSERIDS);
				String begintime = c.getString(COLUMN_BEGINTIME);
                String endtime = c.getString(COLUMN_ENDTIME);
				String time = c.getString(COLUMN_TIME);
				String status = c.getString(COLUMN_STATUS);
				int isread = c.getInt(COLUMN_READ);
				int replyCount = c.getInt(COLUMN_replyCount);
				int unReadcount = c.getInt(COLUMN_unRead);
				modle.setStatus(status);
				modle.setIsNew(isread);
				modle.setReplyCount(replyCount);
				modle.setUnRead(unReadcount);
				modle.setTitle(title);
				modle.setRemark(remark);
				modle.setAddress(address);
				modle.setCreateTime(time);
				modle.setSubmitUser(DoTogetherParticipateModel
						.valueOfJSONObject(submituserid));
				modle.setParticipateUser(DoTogetherParticipateModel
						.valueOfJSONArray(participateuserids));
				modle.setBeginTime(begintime);
				modle.setEndTime(endtime);
				modle.setLocid(locid);
				modle.setId(server_id);
                modle.setTime(time);
			} while ( c != null && c.moveToNext());
			c.close();
		}
		return modle;
	}

	/**
	 * The int overload ignores its id and returns null.
	 */
	@Override
	public DoTogetherResultModel queryById(int id) {
		return null;
	}

}
