/*
 * Reads and writes notice records in the ENTNOTICE table through the BaseDao helpers query,
 * insert, update and execSQL, mapping cursor columns to EntNoticeModel and back. Rows are found
 * either by numeric ID or by REQUEST_ID, and by REQUEST_ID together with USER_ID in
 * updateByRequestId. beanToDB builds the ContentValues for save and the update variants, and
 * callers can pass column names to exclude so stored values for those columns are kept. The list
 * queries filter by USER_ID. queryNoticeListByUserId and queryUnReadNoticeList also leave out
 * invalid statuses, each with its own test, while queryNoticeListByRequestId applies no status
 * filter.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.model.db.EntNoticeModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 通知通告数据访问
 */
public class NoticeDao extends BaseDao<EntNoticeModel> {

    public NoticeDao(DatabaseManager dbManager) {
        super(dbManager);
    }

    @Override
    public String getTableName() {
        return "ENTNOTICE";
    }

    /**
     * 查询某个用户的所有数据
     *
     * @param userId
     * @return
     */
    public List<EntNoticeModel> queryNoticeListByUserIdAscUpdateTime(String userId) {
        // Ascending order puts the notice with the oldest LAST_UPDATE_TIME first.
        return queryNoticeListByUserId(userId, "LAST_UPDATE_TIME asc");
    }

    /**
     * 查询某个用户的所有数据
     *
     * @param userId
     * @param order  排序
     * @return
     */
    public List<EntNoticeModel> queryNoticeListByUserId(String userId, String order) {
        List<EntNoticeModel> list = new ArrayList<EntNoticeModel>();
        StringBuilder sqlBd = new StringBuilder();
        // The LIKE '%INVALID%' test drops any status that contains INVALID anywhere, not only an
        // exact match, and SQLite's LIKE ignores ASCII case by default.
        sqlBd.append(
                "select ID,USER_ID,USER_NAME,COMPANY_NAME,COMPANY_ID,LAST_UPDATE_TIME,STATUS,CURRENT_STAUS,APPLY_TYPE,HAS_SEE,REQUEST_ID,REA_SON, CURRENT_CMP_ID,RELEVANT_USER_ID from ")
                .append(getTableName()).append(" where USER_ID = ? and  STATUS not like '%INVALID%' ");
        // order is appended verbatim after "order by", so it must be a valid clause such as
        // "LAST_UPDATE_TIME asc"; null or empty leaves the row order unspecified, and the debug
        // log is written only when an order is given.
        if (!StringUtils.isEmpty(order)) {
            sqlBd.append(" order by ").append(order);
            if (Config.DEBUG)
                Log.d(getTableName(), "查询通知语句：" + sqlBd.toString());
        }
        String sql = sqlBd.toString();
        BaseSharedPreferences.getInstance(WepiApp.getInstance()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
        String[] para = new String[1];
        para[0] = userId;
        // userId is bound to the single placeholder rather than concatenated into the SQL.
        Cursor cursor = query(sql, para);
        // moveToNext starts before the first row, so an empty result skips the loop and returns an
        // empty list.
        while (cursor.moveToNext()) {
            EntNoticeModel model = new EntNoticeModel();
            model.setId(cursor.getLong(cursor.getColumnIndex("ID")));
            model.setUserName(cursor.getString(cursor.getColumnIndex("USER_NAME")));
            model.setUserId(cursor.getString(cursor.getColumnIndex("USER_ID")));
            model.setCompanyName(cursor.getString(cursor.getColumnIndex("COMPANY_NAME")));
            model.setLastUpdateTime(cursor.getString(cursor.getColumnIndex("LAST_UPDATE_TIME")));
            model.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
            model.setCurrentStaus(cursor.getString(cursor.getColumnIndex("CURRENT_STAUS")));
            model.setApplyType(cursor.getInt(cursor.getColumnIndex("APPLY_TYPE")));
            model.setHasSee(cursor.getString(cursor.getColumnIndex("HAS_SEE")));
            model.setRequestId(cursor.getString(cursor.getColumnIndex("REQUEST_ID")));
            model.setReason(cursor.getString(cursor.getColumnIndex("REA_SON")));
            model.setCurrentCmpId(cursor.getString(cursor.getColumnIndex("CURRENT_CMP_ID")));
            model.setRelevantUserId(cursor.getString(cursor.getColumnIndex("RELEVANT_USER_ID")));
            model.setCompanyId(cursor.getString(cursor.getColumnIndex("COMPANY_ID")));
            list.add(model);
        }
        cursor.close();

        return list;
    }

    /**
     * 查找具体通告
     *
     * @param requestId
     * @param userId    该通告的状态有可能被修改爲取消、永不、重新申请，故添加参数UserId
     * @return
     */
    public List<EntNoticeModel> queryNoticeListByRequestId(String requestId, String userId) {
        List<EntNoticeModel> list = new ArrayList<EntNoticeModel>();
        // Fewer columns are selected than in queryNoticeListByUserId: USER_ID, USER_NAME and
        // COMPANY_ID are not read, so those model fields stay unset, and no STATUS filter is
        // applied.
        String sql = " select ID,COMPANY_NAME,LAST_UPDATE_TIME,STATUS,CURRENT_STAUS,APPLY_TYPE,HAS_SEE,REQUEST_ID,REA_SON,CURRENT_CMP_ID ,RELEVANT_USER_ID from "
                + getTableName() + " where REQUEST_ID = ? and USER_ID=? ";
        String[] para = new String[2];
        para[0] = requestId;
        para[1] = userId;
        Cursor cursor = query(sql, para);
        while (cursor.moveToNext()) {
            EntNoticeModel model = new EntNoticeModel();
            model.setId(cursor.getLong(cursor.getColumnIndex("ID")));
            model.setCompanyName(cursor.getString(cursor.getColumnIndex("COMPANY_NAME")));
            model.setLastUpdateTime(cursor.getString(cursor.getColumnIndex("LAST_UPDATE_TIME")));
            model.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
            model.setCurrentStaus(cursor.getString(cursor.getColumnIndex("CURRENT_STAUS")));
            model.setApplyType(cursor.getInt(cursor.getColumnIndex("APPLY_TYPE")));
            model.setHasSee(cursor.getString(cursor.getColumnIndex("HAS_SEE")));
            model.setRequestId(cursor.getString(cursor.getColumnIndex("REQUEST_ID")));
            model.setReason(cursor.getString(cursor.getColumnIndex("REA_SON")));
            model.setRelevantUserId(cursor.getString(cursor.getColumnIndex("RELEVANT_USER_ID")));
            list.add(model);
        }
        cursor.close();

        return list;
    }

    /**
     * 查询已读或未读的通知通告
     *
     * @return
     */
    public List<EntNoticeModel> queryUnReadNoticeList(String hasSeen, String userId) {
        // A lower bound of 0 keeps every matching notice whose LAST_UPDATE_TIME is above 0.
        return queryUnReadNoticeList(hasSeen, userId, 0);
    }

    /**
     * 查询已读或未读的通知通告
     *
     * @param ignoredEarlyTime 时间 返回此时间之后的通告，不含此时间点
     * @return
     */
    public List<EntNoticeModel> queryUnReadNoticeList(String hasSeen, String userId, long ignoredEarlyTime) {
        List<EntNoticeModel> list = new ArrayList<EntNoticeModel>();
        // Results are newest first and exclude only a STATUS exactly equal to INVALID.
        String sql = " select ID,COMPANY_NAME,LAST_UPDATE_TIME,STATUS,CURRENT_STAUS,APPLY_TYPE,HAS_SEE,REQUEST_ID,REA_SON, CURRENT_CMP_ID ,RELEVANT_USER_ID from "
                + getTableName()
                + " where HAS_SEE = ?  and USER_ID"
                + "=?"
                + " and STATUS!='INVALID' and LAST_UPDATE_TIME > ? order by LAST_UPDATE_TIME desc";

        String[] para = new String[3];
        para[0] = hasSeen;
        para[1] = userId;
        // The long is bound as its decimal string, for example 1500 becomes "1500"; a notice
        // updated exactly at that time is left out because the comparison is strict.
        para[2] = ignoredEarlyTime + "";
        Cursor cursor = query(sql, para);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    EntNoticeModel model = new EntNoticeModel();
                    model.setId(cursor.getLong(cursor.getColumnIndex("ID")));
                    model.setCompanyName(cursor.getString(cursor.getColumnIndex("COMPANY_NAME")));
                    model.setLastUpdateTime(cursor.getString(cursor.getColumnIndex("LAST_UPDATE_TIME")));
                    model.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
                    model.setCurrentStaus(cursor.getString(cursor.getColumnIndex("CURRENT_STAUS")));
                    model.setApplyType(cursor.getInt(cursor.getColumnIndex("APPLY_TYPE")));
                    model.setHasSee(cursor.getString(cursor.getColumnIndex("HAS_SEE")));
                    model.setRequestId(cursor.getString(cursor.getColumnIndex("REQUEST_ID")));
                    model.setReason(cursor.getString(cursor.getColumnIndex("REA_SON")));
                    model.setRelevantUserId(cursor.getString(cursor.getColumnIndex("RELEVANT_USER_ID")));
                    model.setCurrentCmpId(cursor.getString(cursor.getColumnIndex("CURRENT_CMP_ID")));
                    list.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 更新已读标志
     */
    public int updateNoticeRead(EntNoticeModel entity) {
        ContentValues cv = new ContentValues();
        cv.put("HAS_SEE", entity.getHasSee());
        // Only HAS_SEE changes, and the row is picked by the numeric ID placed directly into the
        // where clause.
        return update(getTableName(), cv, "ID=" + entity.getId(), null);
    }

    /**
     * 更新当前状态，status不变
     */
    public int updateNoticeCurrentStaus(EntNoticeModel entity) {
        ContentValues cv = new ContentValues();
        // The entity's STATUS value is written into the CURRENT_STAUS column and STATUS is left
        // alone; every row with this REQUEST_ID is changed, for any user.
        cv.put("CURRENT_STAUS", entity.getStatus());
        return update(getTableName(), cv, " REQUEST_ID=? ", new String[]{entity.getRequestId()});
    }

    /**
     * 更新当前状态和Status，
     */
    public int updateNoticeStaus(EntNoticeModel entity) {
        ContentValues cv = new ContentValues();
        cv.put("CURRENT_STAUS", entity.getCurrentStaus());
        cv.put("STATUS", entity.getStatus());
        cv.put("LAST_UPDATE_TIME", entity.getLastUpdateTime());
        // Sets both status columns and the update time on every row sharing this REQUEST_ID, for
        // any user.
        return update(getTableName(), cv, " REQUEST_ID=? ", new String[]{entity.getRequestId()});
    }

    /**
     * 插入数据
     *
     * @param entity
     */
    @Override
    public long save(EntNoticeModel entity) {
        // No excludes are passed, so every column that beanToDB maps is written; ID is not among
        // them.
        return insert(getTableName(), null, beanToDB(entity));
    }

    @Override
    public int delete(int... ids) {
        return 0;
    }

    @Override
    public int update(EntNoticeModel entity) {
        ContentValues values = beanToDB(entity);
        // All mapped columns are overwritten on the row whose id matches the entity's ID.
        return update(getTableName(), values, "id=?", new String[]{String.valueOf(entity.getId())});
    }

    /**
     * Excludes can name LAST_UPDATE_TIME, STATUS, CURRENT_STAUS, HAS_SEE or CURRENT_CMP_ID to keep
     * their stored values; any other name has no effect.
     */
    public int update(EntNoticeModel entity, String... excludes) {
        ContentValues values = beanToDB(entity, excludes);
        return update(getTableName(), values, "id=?", new String[]{String.valueOf(entity.getId())});
    }

    public int updateByRequestId(EntNoticeModel entity, String... excludes) {
        ContentValues values = beanToDB(entity, excludes);
        // Matches on request and user together, so the same request stored for other users is left
        // unchanged.
        return update(getTableName(), values, "REQUEST_ID=? and USER_ID=? ",
                new String[]{String.valueOf(entity.getRequestId()), String.valueOf(entity.getUserId())});
    }

    @Override
    public EntNoticeModel queryById(int id) {
        return null;
    }

    @Override
    public List<EntNoticeModel> queryList() {
        return null;
    }

    /**
     * 根据申请ID删除通知通告记录
     *
     * @param requestId
     */
    public void deleteByRequestId(String requestId) {
        // 转义单引号，避免拼接的SQL被注入
        execSQL("delete from " + getTableName() + " where REQUEST_ID = '"
                + String.valueOf(requestId).replace("'", "''") + "'");
    }

    /**
     * 将POJO转换为ContentValues，用于数据库插入
     *
     * @param entity
     * @param excludes 排除不插入的列
     * @return
     */
    public ContentValues beanToDB(EntNoticeModel entity, String... excludes) {
        ContentValues cv = new ContentValues();
        // An empty list by default lets the contains checks below run when no excludes are passed.
        List<String> excludesFields = Collections.emptyList();
        if (null != excludes && excludes.length > 0) {
            excludesFields = Arrays.asList(excludes);
        }

        // These columns are always written, whatever the excludes say.
        cv.put("REQUEST_ID", entity.getRequestId());
        cv.put("USER_ID", entity.getUserId());
        cv.put("COMPANY_ID", entity.getCompanyId());
        cv.put("USER_NAME", entity.getUserName());
        cv.put("COMPANY_NAME", entity.getCompanyName());
        cv.put("ORG_ID", entity.getOrgId());
        cv.put("ORG_NAME", entity.getOrgName());
        cv.put("MOBILE", entity.getMobile());
        cv.put("RELEVANT_USER_ID", entity.getRelevantUserId());
        // For example, update(entity, "HAS_SEE") keeps the stored read flag while the other
        // columns are overwritten.
        if (!excludesFields.contains("LAST_UPDATE_TIME")) {
            cv.put("LAST_UPDATE_TIME", entity.getLastUpdateTime());
        }
        if (!excludesFields.contains("STATUS")) {
            cv.put("STATUS", entity.getStatus());
        }
        if (!excludesFields.contains("CURRENT_STAUS")) {
            cv.put("CURRENT_STAUS", entity.getCurrentStaus());
        }
        cv.put("REGISTER_TIME", entity.getRegisterTime());
        cv.put("APPLY_TYPE", entity.getApplyType());
        if (!excludesFields.contains("HAS_SEE")) {
            cv.put("HAS_SEE", entity.getHasSee());
        }
        cv.put("REA_SON", entity.getReason());
        if (!excludesFields.contains("CURRENT_CMP_ID")) {
            cv.put("CURRENT_CMP_ID", entity.getCurrentCmpId());
        }
        return cv;
    }

    /**
     * 通知最大的修改时间
     */
    public String queryLastUpdateNoticeByCompanyId(String userId, String companyId) {
        // Returned unchanged as "0" when no notice matches this user and company.
        String lastUpdateTime = "0";
        String sql = "select LAST_UPDATE_TIME from " + getTableName()
                + " where USER_ID=? and COMPANY_ID=?  order by LAST_UPDATE_TIME desc limit 1 ";
        Cursor cursor = query(sql, new String[]{userId, companyId});
        try {
            while (cursor.moveToNext()) {
                // Column 0 is LAST_UPDATE_TIME, read as a long and turned back into a string, so a
                // stored 1500 is returned as "1500".
                long ts = cursor.getLong(0);
                lastUpdateTime = ts + "";
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading the row throws.
            if (null != cursor) {
                cursor.close();
            }
        }
        return lastUpdateTime;
    }

}
