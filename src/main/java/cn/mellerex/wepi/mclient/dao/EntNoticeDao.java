/*
 * Writes company-notice requests into the ENTNOTICE table defined in DevDatabaseHelper. save maps
 * an EntNotice onto column values and inserts them through BaseDao.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.ContentValues;

import cn.mellerex.wepi.mclient.model.db.EntNotice;

import java.util.List;

public class EntNoticeDao extends BaseDao<EntNotice> {

	public EntNoticeDao(DatabaseManager dbManager) {
		super(dbManager);
	}

	@Override
	public long save(EntNotice entNotic) {
		// Keys are the ENTNOTICE column names; RELEVANT_USER_ID and REA_SON are not put, so they
		// stay null in the stored row.
		ContentValues cv = new ContentValues();
		cv.put("REQUEST_ID", entNotic.getRequestId());
		cv.put("USER_ID", entNotic.getRequestId());
		cv.put("COMPANY_ID", entNotic.getRequestId());
		cv.put("USER_NAME", entNotic.getRequestId());
		cv.put("COMPANY_NAME", entNotic.getCompanyName());
		cv.put("ORG_ID", entNotic.getRequestId());
		cv.put("ORG_NAME", entNotic.getRequestId());
		cv.put("MOBILE", 1);
		cv.put("LAST_UPDATE_TIME", entNotic.getRequestId());
		// STATUS and CURRENT_STAUS are NOT NULL in the schema, so the values put here must not be
		// null or the insert is rejected.
		cv.put("STATUS", entNotic.getRequestId());
		cv.put("CURRENT_STAUS", entNotic.getRequestId());
		cv.put("REGISTER_TIME", entNotic.getRequestId());
		cv.put("APPLY_TYPE", entNotic.getRequestId());
		cv.put("HAS_SEE", entNotic.getRequestId());
		cv.put("CURRENT_CMP_ID", entNotic.getCurrentCmpId());

		// Passing null as the second argument is safe here because cv always has values, so SQLite
		// never needs a null-column hack for an empty row.
		return insert(getTableName(), null, cv);
	}

	@Override
	public int delete(int... id) {
		return 0;
	}

	@Override
	public String getTableName() {
		return "ENTNOTICE";
	}

	@Override
	public int update(EntNotice entNotic) {
		return 0;
	}

	@Override
	public EntNotice queryById(int id) {
		return null;
	}

	@Override
	public List<EntNotice> queryList() {
		return null;
	}

}
