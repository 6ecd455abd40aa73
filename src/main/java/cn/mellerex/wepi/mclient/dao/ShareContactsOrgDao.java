/*
 * Keeps a shared company's organisation tree in SHARE_CONTACTS_ORG, where each row is linked to
 * its parent through PARENT_ID and tagged with a user and a company. addSCOrgBat optionally clears
 * the table, stamps each model with the given userId and companyId, and writes it through save
 * inside a transaction on the manager's database. The two queries select the getTableField columns
 * and turn the rows into models with cursorToBean. One query filters by user, company and parent
 * to fetch the children of one node; the other returns every row. Exceptions are logged and
 * swallowed, and each entry point closes the database in its finally block.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.mellerex.wepi.mclient.model.db.ShareContactsOrgModel;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareContactsOrgDao extends BaseDao<ShareContactsOrgModel> {
	/**
	 * Log tag for the exceptions the batch and query methods swallow.
	 */
	private String tag = "ShareContactsOrgDao----jordanLee";

	private DatabaseManager dbManager;

	public ShareContactsOrgDao(DatabaseManager dbManager) {
		super(dbManager);
		this.dbManager = dbManager;
	}

	@Override
	protected String getTableName() {
		return "SHARE_CONTACTS_ORG";
	}

	@Override
	public long save(ShareContactsOrgModel entity) {
		ContentValues values = new ContentValues();
		// ID is not written here; the ten columns set below are read back by cursorToBean along
		// with ID.
		values.put("ORG_ID", entity.orgId);
		values.put("ORG_NAME", entity.orgName);
		values.put("CHILD_ORG_COUNT", entity.childOrgCount);
		values.put("PARENT_ID", entity.parentId);
		values.put("STATUS", entity.status);
		values.put("ENABLED", entity.enabled);
		values.put("LAST_UPDATE_TIME", entity.lastUpdataTime);
		values.put("COMPANY_ID", entity.companyId);
		values.put("USER_ID", entity.userId);
		values.put("USER_COUNT", entity.userCount);
		return insert(getTableName(), null, values);
	}

	@Override
	public int delete(int... ids) {
		return 0;
	}

	@Override
	public int update(ShareContactsOrgModel entity) {
		return 0;
	}

	@Override
	public ShareContactsOrgModel queryById(int id) {
		return null;
	}

	@Override
	public List<ShareContactsOrgModel> queryList() {
		return null;
	}

	public void addSCOrgBat(List<ShareContactsOrgModel> mModelList,
			String userId, String companyId, boolean isDel) {
		SQLiteDatabase db = dbManager.openDatabase();
		try {
			db.beginTransaction();
			if (isDel) {
				// The clear removes the rows of every user and company, not just the given pair.
				db.delete(getTableName(), null, null);
			}
			if (mModelList != null && mModelList.size() > 0) {
				// Sets userId and companyId directly on the caller's model objects before saving
				// them.
				for (ShareContactsOrgModel mModel : mModelList) {
					mModel.userId = userId;
					mModel.companyId = companyId;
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
	 * 通过UserId、企业ID和上级ID查询组织
	 * 
	 * @param userId
	 * @param companyId
	 * @param parentId
	 * @return
	 */
	public List<ShareContactsOrgModel> queryScoByUserIdCompanyId(
			String userId, String companyId, String parentId) {
		List<ShareContactsOrgModel> mComList = null;
		SQLiteDatabase db = dbManager.openDatabase();
		try {
			db.beginTransaction();
			Cursor mCursor = null;
			String selection = "";
			if (!StringUtils.isEmpty(userId)) {
				// The user, company and parent conditions are added only when userId is non-empty;
				// otherwise the selection stays an empty string.
				selection += "USER_ID =? and COMPANY_ID =? and PARENT_ID =? ";
			}
			// The leading true requests SELECT DISTINCT over the getTableField columns. Rows are
			// returned with no ordering or limit.
			mCursor = db.query(true, getTableName(), getTableField(), selection,
					new String[] { userId, companyId, parentId }, null, null,
					null, null);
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
	 * 查询所有组织
	 * @return
	 */
	public List<ShareContactsOrgModel> queryScoOrg() {
		List<ShareContactsOrgModel> mOrgList = null;
		SQLiteDatabase db = dbManager.openDatabase();
		try {
			db.beginTransaction();
			// There is no selection and no order clause, so every organisation row is returned,
			// whichever user or company it belongs to.
			Cursor mCursor = db.query(getTableName(), getTableField(), null,
					null, null, null, null);
			mOrgList = cursorToBean(mCursor);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(tag, e.toString());
		} finally {
			db.endTransaction();
			dbManager.closeDatabase();
		}
		return mOrgList;
	}
	/**
	 * 将数据转化为bean
	 * 
	 * @param mCursor
	 * @return
	 */
	private List<ShareContactsOrgModel> cursorToBean(Cursor mCursor) {
		List<ShareContactsOrgModel> mSCList = null;
		// A null cursor gives a null list; otherwise the list is empty when no rows match.
		if (mCursor == null) {
			return (ArrayList<ShareContactsOrgModel>) mSCList;
		} else {
			mSCList = new ArrayList<ShareContactsOrgModel>();
			while (mCursor.moveToNext()) {
				ShareContactsOrgModel mModel = new ShareContactsOrgModel();
				// Columns are looked up by name, so each one must be among those selected by
				// getTableField; getColumnIndex returns -1 for a column that is not selected.
				mModel.id = mCursor.getLong(mCursor.getColumnIndex("ID"));
				mModel.orgId = mCursor.getString(mCursor
						.getColumnIndex("ORG_ID"));
				mModel.orgName = mCursor.getString(mCursor
						.getColumnIndex("ORG_NAME"));
				mModel.status = mCursor.getString(mCursor
						.getColumnIndex("STATUS"));
				mModel.enabled = mCursor.getString(mCursor
						.getColumnIndex("ENABLED"));
				mModel.parentId = mCursor.getString(mCursor
						.getColumnIndex("PARENT_ID"));
				mModel.lastUpdataTime = mCursor.getString(mCursor
						.getColumnIndex("LAST_UPDATE_TIME"));
				// childOrgCount and userCount are read as strings, whatever type they were stored
				// with.
				mModel.childOrgCount = mCursor.getString(mCursor
						.getColumnIndex("CHILD_ORG_COUNT"));
				mModel.userId = mCursor.getString(mCursor
						.getColumnIndex("USER_ID"));
				mModel.companyId = mCursor.getString(mCursor
						.getColumnIndex("COMPANY_ID"));
				mModel.userCount = mCursor.getString(mCursor
						.getColumnIndex("USER_COUNT"));
				mSCList.add(mModel);
			}
			return (ArrayList<ShareContactsOrgModel>) mSCList;
		}
	}
	/**
	 * Eleven columns: ID plus the ten that save writes. The trailing comma is legal in an array
	 * initializer and adds no element.
	 */
	private String[] getTableField(){
		return new String[] { "ID", "ORG_ID", "ORG_NAME",
                "PARENT_ID", "STATUS", "ENABLED", "LAST_UPDATE_TIME",
                "CHILD_ORG_COUNT", "COMPANY_ID", "USER_ID", "USER_COUNT",};
	}
}
