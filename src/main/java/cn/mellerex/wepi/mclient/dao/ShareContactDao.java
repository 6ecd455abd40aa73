/*
 * Stores the companies shared with a user in SHARE_CONTACTS and reads them back sorted by their
 * numeric index. addSContactBat opens the database through DatabaseManager, optionally clears the
 * table, stamps each model with the given userId and writes it through save inside a transaction.
 * querySContactAllByUserId builds a raw SQL query and maps the rows to models with cursorToBean.
 * Both entry points log and swallow exceptions and close the database in their finally block.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.mellerex.wepi.mclient.model.db.ShareContactsModel;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareContactDao extends BaseDao<ShareContactsModel> {

	/**
	 * Log tag used for the exceptions the batch and query methods swallow.
	 */
	private String tag = "ShareContactDao----jordanLee";

	private DatabaseManager dbManager;

	public ShareContactDao(DatabaseManager dbManager) {
		super(dbManager);
		this.dbManager = dbManager;
	}

	@Override
	protected String getTableName() {
		return "SHARE_CONTACTS";
	}

	@Override
	public long save(ShareContactsModel entity) {
		// ID is not written here; cursorToBean reads it back from the table.
		ContentValues values = new ContentValues();
		values.put("COMPANY_ID", entity.companyId);
		values.put("COMPANY_INDEX", entity.companyIndex);
		values.put("COMPANY_NAME", entity.companyName);
		values.put("USER_ID", entity.userId);
		return insert(getTableName(), null, values);
	}

	@Override
	public int delete(int... ids) {
		return 0;
	}

	@Override
	public int update(ShareContactsModel entity) {
		return 0;
	}

	@Override
	public ShareContactsModel queryById(int id) {
		return null;
	}

	@Override
	public List<ShareContactsModel> queryList() {
		return null;
	}

	public void addSContactBat(List<ShareContactsModel> mModelList,
			String userId, boolean clearData) {
		SQLiteDatabase db = dbManager.openDatabase();
		try {
			db.beginTransaction();
			// The clear removes the rows of every user, not only those of userId.
			if (clearData) {
				db.delete(getTableName(), null, null);
			}
			if (mModelList != null && mModelList.size() > 0) {
				for (ShareContactsModel mModel : mModelList) {
					// Overwrites userId in place, so the caller's model objects are changed too.
					mModel.userId = userId;
					save(mModel);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(tag, e.toString());
		} finally {
			db.endTransaction();
			dbManager.closeDatabase();
		}
	}

	/**
	 * 通过UserId 查询企业
	 * 
	 * @param userId
	 * @return
	 */
	public List<ShareContactsModel> querySContactAllByUserId(String userId) {
		List<ShareContactsModel> mComList = null;
		SQLiteDatabase db = dbManager.openDatabase();
		try {
			db.beginTransaction();
			// cast(COMPANY_INDEX AS int) gives a numeric sort key named cid, so indexes stored as
			// text sort 2 before 10 instead of "10" before "2".
			String sql = " select *,cast(" + "COMPANY_INDEX"
					+ " AS int) cid from " + getTableName() + " ";
			String[] args = null;
			// With a null or empty userId no filter is added and the rows of all users are
			// returned.
			if (!StringUtils.isEmpty(userId)) {
				sql += " where USER_ID = ?";
				args = new String[] { userId };
			}
			sql += " order by " + "cid";
			sql += "  ";

			Cursor mCursor = db.rawQuery(sql, args);
			mComList = cursorToBean(mCursor);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(tag, e.toString());
		} finally {
			db.endTransaction();
			dbManager.closeDatabase();
		}
		return mComList;
	}

	/**
	 * 将数据转化为bean
	 * 
	 * @param mCursor
	 * @return
	 */
	private List<ShareContactsModel> cursorToBean(Cursor mCursor) {
		List<ShareContactsModel> mSCList = null;
		// A null cursor gives a null list; otherwise the list is empty when no rows match.
		if (mCursor == null) {
			return (ArrayList<ShareContactsModel>) mSCList;
		} else {
			mSCList = new ArrayList<ShareContactsModel>();
			while (mCursor.moveToNext()) {
				ShareContactsModel mModel = new ShareContactsModel();
				// Columns are looked up by name, so the extra cid column from the query is
				// ignored.
				mModel.userId = mCursor.getString(mCursor
						.getColumnIndex("USER_ID"));
				mModel.id = mCursor.getLong(mCursor.getColumnIndex("ID"));
				mModel.companyId = mCursor.getString(mCursor
						.getColumnIndex("COMPANY_ID"));
				mModel.companyName = mCursor.getString(mCursor
						.getColumnIndex("COMPANY_NAME"));
				mModel.companyIndex = mCursor.getString(mCursor
						.getColumnIndex("COMPANY_INDEX"));
				mSCList.add(mModel);
			}
			return (ArrayList<ShareContactsModel>) mSCList;
		}
	}
	
	/**
	 * The five columns that cursorToBean reads.
	 */
	private String[] getTableField(){
		return new String[] { "ID", "COMPANY_NAME", "COMPANY_ID", "COMPANY_INDEX",
                "USER_ID" };
	}

}
