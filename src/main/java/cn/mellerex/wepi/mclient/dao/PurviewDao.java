/*
 * Maps PurviewModel app-permission entries to the Purview table through the inherited BaseDao
 * helpers, using the table name from getTableName. save and update build the same nine-column
 * ContentValues from the entity's getters; update matches rows by appno, while delete and
 * queryById match by id. The query methods return one new PurviewModel for each row found.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cn.mellerex.wepi.mclient.model.db.PurviewModel;

import java.util.ArrayList;
import java.util.List;

public class PurviewDao extends BaseDao<PurviewModel> {
	public PurviewDao(DatabaseManager dbManager) {
		super(dbManager);
	}

	@Override
	protected String getTableName() {
		return "Purview";
	}

	@Override
	public long save(PurviewModel entity) {
		ContentValues values = new ContentValues();
		values.put("appname", entity.getAppName());
		values.put("appno", entity.getAppNo());
		values.put("description", entity.getDescription());
		values.put("iconurl", entity.getIconUrl());
		values.put("role", entity.getRole());
		values.put("siid", entity.getSiId());
		values.put("status", entity.getStatus());
		values.put("userid", entity.getUserId());
		values.put("version", entity.getVersion());
		return insert(getTableName(), null, values);
	}

	@Override
	public int delete(int... ids) {
		int count = 0;
		// An empty id array skips the statement and returns 0.
		if (ids.length > 0) {
			// Builds one placeholder per id. For example, ids {3, 7} give "?,?," which is trimmed
			// to "?,?", producing the clause "id in(?,?)" with the arguments {"3", "7"}.
			StringBuffer sbf = new StringBuffer();
			String[] strId = new String[ids.length];
			for (int i = 0; i < strId.length; i++) {
				sbf.append('?').append(',');
				strId[i] = String.valueOf(ids[i]);
			}
			sbf.deleteCharAt(sbf.length() - 1);
			count = delete(getTableName(), "id in(" + sbf.toString() + ")",
					strId);
		}
		return count;
	}

	@Override
	public int update(PurviewModel entity) {
		ContentValues values = new ContentValues();
		values.put("appname", entity.getAppName());
		values.put("appno", entity.getAppNo());
		values.put("description", entity.getDescription());
		values.put("iconurl", entity.getIconUrl());
		values.put("role", entity.getRole());
		values.put("siid", entity.getSiId());
		values.put("status", entity.getStatus());
		values.put("userid", entity.getUserId());
		values.put("version", entity.getVersion());
		// Rows are matched by appno, not id, so every row that shares the entity's appno receives
		// the new values.
		return update(getTableName(), values, "appno=?",
				new String[] { String.valueOf(entity.getAppNo()) });
	}

	@Override
	public PurviewModel queryById(int id) {
		PurviewModel model = null;
		Cursor cursor = getSQLiteDatabase().query(getTableName(), null,
				"id=?", new String[] { String.valueOf(id) }, null, null, null);
		// Returns null when no row has the id; only the first matching row is considered.
		if (cursor.moveToNext()) {
			model = new PurviewModel();
			cursor.close();
		}
		return model;
	}

	@Override
	public List<PurviewModel> queryList() {
		List<PurviewModel> list = new ArrayList<PurviewModel>();
		// Returns an empty list, never null, when the cursor is null or the table has no rows.
		Cursor cursor = query("select * from " + getTableName(), null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				PurviewModel entity = new PurviewModel();
				list.add(entity);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return list;
	}
}
