/*
 * Reads and writes announcement rows in the ANNOUNCEMENT table through helper methods inherited
 * from BaseDao. save and getAnnouncementModel are the two halves of the column mapping, and every
 * query turns cursor rows back into models through getAnnouncementModel. List queries sort by
 * CREATE_TIME, newest first, optionally filtered by USER_ID. Deletes work by a list of local ids,
 * by user, or on the whole table.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cn.mellerex.wepi.mclient.model.db.AnnouncementModel;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementDao extends BaseDao<AnnouncementModel> {
	public AnnouncementDao(DatabaseManager dbManager) {
		super(dbManager);
	}

	public String getTableName() {
		return "ANNOUNCEMENT";
	}

    @Override
    public long save(AnnouncementModel entity) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ANNOUNCEMENT_TITLE", entity.getAnnouncementTitle());
        contentValues.put("ANNOUNCEMENT_CONTENT", entity.getAnnouncementContent());

        contentValues.put("ANNOUNCEMENT_ID", entity.getAnnouncementId());
        contentValues.put("COMPANY_ID", entity.getCompanyId());
        contentValues.put("COMPANY_NAME", entity.getCompanyName());
        contentValues.put("USER_ACCOUNT_ID", entity.getUserAccountId());
        contentValues.put("USER_ID", entity.getUserId());
        contentValues.put("USER_NAME", entity.getUserName());
        contentValues.put("CREATE_TIME", entity.getCreateTime());
        contentValues.put("LAST_UPDATE_TIME", entity.getLastUpdateTime());
        contentValues.put("STATUS", entity.getStatus());
        contentValues.put("COUNT_SENT", entity.getCountSent());
        contentValues.put("COUNT_RECEIVED", entity.getCountReceived());
        contentValues.put("READ_STATUS", entity.getReadStatus());
        contentValues.put("ATTACHMENT", entity.getAttachment());

        return insert(getTableName(), null, contentValues);
    }

	/**
	 * Deletes rows whose local id is in the given list, binding each id as a parameter. For ids 3
	 * and 7 the loop builds "?,?,", the trailing comma is dropped, and the clause becomes id
	 * in(?,?) with arguments "3" and "7". With no ids it returns 0 without touching the database.
	 */
	public int delete(int... ids) {
		if (ids.length > 0) {
			StringBuffer sb = new StringBuffer();
			String[] strIds = new String[ids.length];
			for (int i = 0; i < strIds.length; i++) {
				sb.append('?').append(',');
				strIds[i] = String.valueOf(ids[i]);
			}
			sb.deleteCharAt(sb.length() - 1);
			return delete(getTableName(), "id in(" + sb.toString() + ")", strIds);
		}
		return 0;
	}

	/**
	 * Changes only the title and content of the row matching the model's local id; other columns
	 * are left as stored.
	 */
	public int update(AnnouncementModel entity) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("ANNOUNCEMENT_TITLE", entity.getAnnouncementTitle());
		contentValues.put("ANNOUNCEMENT_CONTENT", entity.getAnnouncementContent());
		return update(getTableName(), contentValues, "id=?",
				new String[] { String.valueOf(entity.getId()) });
	}

	/**
	 * Returns null when no row has this id; only the first matching row is read.
	 */
	public AnnouncementModel queryById(int id) {
		AnnouncementModel model = null;
		Cursor cursor = getSQLiteDatabase().query(getTableName(),
				null, "id=?",
				new String[] { String.valueOf(id) }, null, null, null);
		if (cursor.moveToNext()) {
			model = getAnnouncementModel(cursor);
		}
		cursor.close();
		return model;
	}

    @Override
    public List<AnnouncementModel> queryList() {
        List<AnnouncementModel> list = new ArrayList<AnnouncementModel>();
        // Returns announcements for all users; selectByUserId is the filtered form of the same
        // query.
        String sql = "select * from " + getTableName() + " order by CREATE_TIME DESC";
        Cursor cursor = query(sql, null);

        while (cursor.moveToNext()) {
            AnnouncementModel entity = getAnnouncementModel(cursor);

            list.add(entity);
        }
        cursor.close();
        return list;
    }

	public void deleteAll() {
		execSQL("delete from " + getTableName());
	}

	/**
	 * Removes all announcements stored for one user, leaving other users' rows.
	 */
	public void deleteByUserId(String userId) {
		delete(getTableName(), "USER_ID = ?", new String[] { String.valueOf(userId) });
	}

    /**
     * Saves each model in turn as a separate insert; a null or empty announcement id is first
     * replaced by the model's local id as text, so the model is changed in place before saving.
     */
    public void saveAnnouncementList(List<AnnouncementModel> announcementModelList) {

        for (AnnouncementModel announcementModel : announcementModelList) {
            if (announcementModel.getAnnouncementId() == null || "".equalsIgnoreCase(announcementModel.getAnnouncementId())) {
                announcementModel.setAnnouncementId(announcementModel.getId().toString());
            }
            save(announcementModel);
        }
    }

    public List<AnnouncementModel> selectByUserId(String userId) {
        List<AnnouncementModel> list = new ArrayList<AnnouncementModel>();
        String sql = "select * from " + getTableName() + " where USER_ID = ? order by CREATE_TIME DESC";
        Cursor cursor = query(sql, new String[] { String.valueOf(userId) });
        while (cursor.moveToNext()) {
            AnnouncementModel entity = getAnnouncementModel(cursor);

            list.add(entity);
        }
        cursor.close();
        return list;
    }

    /**
     * Maps one cursor row back to a model by column name, the inverse of save plus the local id;
     * id is read as a long and STATUS as an int, while the other fields are read as strings.
     */
    private AnnouncementModel getAnnouncementModel(Cursor cursor) {
        AnnouncementModel entity = new AnnouncementModel();
        entity.setId(cursor.getLong(cursor.getColumnIndex("id")));

        entity.setAnnouncementId(cursor.getString(cursor.getColumnIndex("ANNOUNCEMENT_ID")));

        entity.setCompanyId(cursor.getString(cursor.getColumnIndex("COMPANY_ID")));
        entity.setCompanyName(cursor.getString(cursor.getColumnIndex("COMPANY_NAME")));
        entity.setUserAccountId(cursor.getString(cursor.getColumnIndex("USER_ACCOUNT_ID")));
        entity.setUserId(cursor.getString(cursor.getColumnIndex("USER_ID")));
        entity.setUserName(cursor.getString(cursor.getColumnIndex("USER_NAME")));

        entity.setAnnouncementTitle(cursor.getString(cursor.getColumnIndex("ANNOUNCEMENT_TITLE")));
        entity.setAnnouncementContent(cursor.getString(cursor.getColumnIndex("ANNOUNCEMENT_CONTENT")));

        entity.setCreateTime(cursor.getString(cursor.getColumnIndex("CREATE_TIME")));
        entity.setLastUpdateTime(cursor.getString(cursor.getColumnIndex("LAST_UPDATE_TIME")));
        entity.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));
        entity.setCountSent(cursor.getString(cursor.getColumnIndex("COUNT_SENT")));
        entity.setCountReceived(cursor.getString(cursor.getColumnIndex("COUNT_RECEIVED")));
        entity.setReadStatus(cursor.getString(cursor.getColumnIndex("READ_STATUS")));
        entity.setAttachment(cursor.getString(cursor.getColumnIndex("ATTACHMENT")));
        return entity;
    }
}
