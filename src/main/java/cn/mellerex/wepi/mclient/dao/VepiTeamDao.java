/*
 * Maps WepiTeamModel objects to and from the VEPI_TEAM table, using insert, update and query
 * helpers inherited from BaseDao with the DatabaseManager given to the constructor. toValues is
 * the single model-to-columns mapping shared by save and update. The three list queries repeat one
 * cursor-to-model mapping and differ only in their where clause: by user and company space, by
 * user alone, or by unread state. HasRead is stored as 1 or 0. companyId is written only when
 * non-empty, which the company-aware query matches by looking for companyId is null.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cn.mellerex.wepi.mclient.model.db.WepiTeamModel;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class VepiTeamDao extends BaseDao<WepiTeamModel> {

	DatabaseManager dbManager;

	public VepiTeamDao(DatabaseManager dbManager) {
		super(dbManager);

		this.dbManager = dbManager;
	}

	@Override
	protected String getTableName() {
		return "VEPI_TEAM";
	}

	@Override
	public long save(WepiTeamModel model) {
		return insert(getTableName(), null, toValues(model));
	}

	/**
	 * Shared by save and update so both write the same columns. A null title becomes "", and the
	 * boolean HasRead becomes 1 or 0.
	 */
	private ContentValues toValues(WepiTeamModel model) {
		ContentValues values = new ContentValues();

		values.put("desc", model.getDesc());
		values.put("HasRead", model.getHasRead() ? 1 : 0);
		values.put("lastUpdateTime", model.getLastUpdateTime());
		values.put("title", model.getTitle() == null ? "" : model.getTitle());
		values.put("userId", model.getUserId());
        // An empty companyId is left out of the values, so an inserted row keeps the column
        // default and an update keeps whatever is stored.
        if (!StringUtils.isEmpty(model.getCompanyId())) {
            values.put("companyId",model.getCompanyId());
        }
		return values;
	}

	@Override
	public int delete(int... ids) {
		return 0;
	}

	/**
	 * Goes through toValues too, so an empty companyId on the model does not clear the stored one.
	 */
	@Override
	public int update(WepiTeamModel model) {
		// Only the row with the model's id is updated.
		return update(getTableName(), toValues(model), "_id=?", new String[] { String.valueOf(model.getId()) });
	}

	@Override
	public WepiTeamModel queryById(int id) {
		return null;
	}

	/**
	 * 更新为已读状态
	 */
	public int updateReadState(){
		ContentValues values = new ContentValues();
		values.put("HasRead", 1);
		return update(getTableName(), values, null, null);
	}

	@Override
	public List<WepiTeamModel> queryList() {
		List<WepiTeamModel> list = new ArrayList<WepiTeamModel>();
		return list;
	}

	/**
	 * @param companyId 传入tag命名为companyId，不是用户的当前企业对比，作企业空间判断用
	 */
	public List<WepiTeamModel> queryList(String userId, String companyId) {
		List<WepiTeamModel> list = new ArrayList<WepiTeamModel>();
		Cursor cursor = null;
		String[] selectionArgs;

		// Only the companyId condition varies. For companyId "" the SQL ends "userId=?  and
		// companyId is null" with one argument. For "c9" it ends "companyId=?" with the arguments
		// userId and "c9".
		StringBuilder sqlBuilder = new StringBuilder("select * from ").append(getTableName())
			.append(" where ").append("userId").append("=? ");
		if (StringUtils.isEmpty(companyId)) {
			sqlBuilder.append(" and ").append("companyId").append(" is null ");
			// String.valueOf turns a null userId into the text "null" rather than a null argument.
			selectionArgs = new String[] { String.valueOf(userId) };
		} else {
			sqlBuilder.append(" and ").append("companyId").append("=?");
			selectionArgs = new String[] { String.valueOf(userId), companyId };
		}

		cursor = query(sqlBuilder.toString(), selectionArgs);
		// A null cursor or an empty result returns an empty list, not null.
		if (cursor != null && cursor.moveToFirst()) {
			int index_id = cursor.getColumnIndex("_id");
			int index_userId = cursor.getColumnIndex("userId");
			int index_desc = cursor.getColumnIndex("desc");
			int index_lastUpdateTime = cursor.getColumnIndex("lastUpdateTime");
			int index_hasRead = cursor.getColumnIndex("HasRead");
			int index_title = cursor.getColumnIndex("title");
			int index_companyId = cursor.getColumnIndex("companyId");

			do {
				WepiTeamModel model = new WepiTeamModel();
				Long id = cursor.getLong(index_id);
				String userId_main = cursor.getString(index_userId);
				String desc = cursor.getString(index_desc);
				String lastUpdateTime = cursor.getString(index_lastUpdateTime);
				int hasRead = cursor.getInt(index_hasRead);
				String title = cursor.getString(index_title);

				model.setId(id);
				model.setDesc(desc);
				// Any HasRead value other than 1 reads back as unread.
				model.setHasRead(hasRead == 1);
				model.setLastUpdateTime(lastUpdateTime);
				model.setTitle(title);
				model.setUserId(userId_main);
				// companyId is read from the cursor, so personal rows come back with whatever the
				// column holds, null included.
				model.setCompanyId(cursor.getString(index_companyId));
				list.add(model);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return list;
	}
	
	
	/**
	 * Filters on userId alone, so the user's rows from every company space come back, unlike the
	 * two-argument overload.
	 */
	public List<WepiTeamModel> queryList(String userId) {
		List<WepiTeamModel> list = new ArrayList<WepiTeamModel>();

		StringBuilder sqlBuilder = new StringBuilder("select * from ").append(getTableName()).append(" where ").append("userId").append("=?");
		Cursor cursor = query(sqlBuilder.toString(), new String[] { String.valueOf(userId) });
		if (cursor != null && cursor.moveToFirst()) {
			int index_id = cursor.getColumnIndex("_id");
			int index_userId = cursor.getColumnIndex("userId");
			int index_desc = cursor.getColumnIndex("desc");
			int index_lastUpdateTime = cursor.getColumnIndex("lastUpdateTime");
			int index_hasRead = cursor.getColumnIndex("HasRead");
			int index_title = cursor.getColumnIndex("title");
			int index_companyId = cursor.getColumnIndex("companyId");
			do {
				WepiTeamModel model = new WepiTeamModel();
				Long id = cursor.getLong(index_id);
				String userId_main = cursor.getString(index_userId);
				String desc = cursor.getString(index_desc);
				String lastUpdateTime = cursor.getString(index_lastUpdateTime);
				int hasRead = cursor.getInt(index_hasRead);
				String title = cursor.getString(index_title);

				model.setId(id);
				model.setDesc(desc);
				model.setHasRead(hasRead == 1);
				model.setLastUpdateTime(lastUpdateTime);
				model.setTitle(title);
				model.setUserId(userId_main);
				model.setCompanyId(cursor.getString(index_companyId));
				list.add(model);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return list;
	}
	
	
	/**
	 * 获取未读数据
	 */
	public List<WepiTeamModel> queryUnReadList(){
		// There is no user filter: unread rows of all users and companies are returned. The
		// condition HasRead=0 is written into the SQL, so no selection arguments are passed.
		List<WepiTeamModel> list = new ArrayList<WepiTeamModel>();

		StringBuilder sqlBuilder = new StringBuilder("select * from ").append(getTableName())
				.append(" where ").append("HasRead").append("=0");
		Cursor cursor = query(sqlBuilder.toString(), null);
		if (cursor != null && cursor.moveToFirst()) {
			int index_id = cursor.getColumnIndex("_id");
			int index_userId = cursor.getColumnIndex("userId");
			int index_desc = cursor.getColumnIndex("desc");
			int index_lastUpdateTime = cursor.getColumnIndex("lastUpdateTime");
			int index_hasRead = cursor.getColumnIndex("HasRead");
			int index_title = cursor.getColumnIndex("title");
			int index_companyId = cursor.getColumnIndex("companyId");
			do {
				WepiTeamModel model = new WepiTeamModel();
				Long id = cursor.getLong(index_id);
				String userId_main = cursor.getString(index_userId);
				String desc = cursor.getString(index_desc);
				String lastUpdateTime = cursor.getString(index_lastUpdateTime);
				int hasRead = cursor.getInt(index_hasRead);
				String title = cursor.getString(index_title);

				model.setId(id);
				model.setDesc(desc);
				model.setHasRead(hasRead == 1);
				model.setLastUpdateTime(lastUpdateTime);
				model.setTitle(title);
				model.setUserId(userId_main);
				model.setCompanyId(cursor.getString(index_companyId));
				list.add(model);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return list;
	}

}
