/*
 * Wipes the locally stored enterprise contacts: every row of the POSITION and ORG tables and the
 * USER rows whose TYPE is "E", all inside one SQLite transaction. init does nothing, and execute
 * returns null whether or not the deletes succeed.
 */
package cn.mellerex.wepi.mclient.service.functions;

import android.database.sqlite.SQLiteDatabase;

import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.DeptDao;
import cn.mellerex.wepi.mclient.dao.PositionDao;
import cn.mellerex.wepi.mclient.dao.UserDao;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.utils.logger.Log;

import java.util.Map;

public class ExitCompanyFun implements Function {

    DeptDao mDeptDao;
    UserDao mUserDao;
    PositionDao mPositionDao;

    @Override
    public void init(Map<String, String> params) {
    }

    @Override
    public Response execute(Request request) {
        mDeptDao = (DeptDao) DaoFactory.getInstance().getDao(DeptDao.class);
        mUserDao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
        mPositionDao = (PositionDao) DaoFactory.getInstance().getDao(PositionDao.class);
        // Only the department DAO's database manager is used to reach the database; the deletes
        // below address the tables directly.
        DatabaseManager mDatabase = mDeptDao.getDBManger();
        SQLiteDatabase db = mDatabase.openDatabase();
        try {
            db.beginTransaction();
            db.delete("POSITION", null, null);
            db.delete("USER", "TYPE = ? ", new String[]{"E"});
            db.delete("ORG", null, null);
            // Marking success before endTransaction in the finally block is what commits; if any
            // delete throws, this line is skipped and endTransaction rolls all three back.
            db.setTransactionSuccessful();
            Log.d("alexLin_contacts", "用户退出企业,清除职位表，用户表，部门表数据成功");
        } catch (Exception e) {
            Log.d("alexLin_contacts", "用户退出企业,清除职位表，用户表，部门表数据失败\n" + e.toString());
        } finally {
            db.endTransaction();
        }
        return null;
    }

}
