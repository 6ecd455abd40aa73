/*
 * Pulls incremental contact changes for the current company from the server and applies them to
 * the local ORG, USER and POSITION tables in one SQLite transaction. execute first loads the DAOs
 * and the logged-in user id. getUpdateData then posts the company's last update time, and
 * getDepInform, addUser and addPosition flatten the reply into three instance lists of
 * departments, users and positions. handleGetData sorts the user and position lists, then walks
 * each list, replacing enabled entries and deleting disabled ones. These steps share the lists and
 * DAOs as instance fields, so getUpdateData must finish before handleGetData runs.
 */
package cn.mellerex.wepi.mclient.service.functions;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.contacts.DbOperation;
import cn.mellerex.wepi.mclient.dao.ConstContactDao;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.DeptDao;
import cn.mellerex.wepi.mclient.dao.PositionDao;
import cn.mellerex.wepi.mclient.dao.UserDao;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.CompanyModel;
import cn.mellerex.wepi.mclient.model.db.EntDepModel;
import cn.mellerex.wepi.mclient.model.db.OrgInformModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.model.vo.ContactsResponseModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AdditionUpdateContactFun implements Function {
    ConstContactDao mConstContactDao;
    DeptDao mDeptDao;
    UserDao mUserDao;
    PositionDao mPositionDao;
    private String userId;
    private BaseSharedPreferences sp;
    /**
     * Each update list is created only when the first item of its kind is parsed, so it stays null
     * when the reply holds nothing; every later step checks for null before use.
     */
    List<EntDepModel> mUpdateDepList;
    List<UserModel> mUpdateUserList;
    List<OrgInformModel> mUpdatePosList;


    @Override
    public void init(Map<String, String> map) {

    }

    @Override
    public Response execute(Request request) {

        // The preferences and user id are read before getUpdateData, which stores the pulled
        // version under this user id.
        sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
        userId = sp.getString(SPConfig.LOG_USER_ID, "");
        mDeptDao = (DeptDao) DaoFactory.getInstance().getDao(DeptDao.class);
        mUserDao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
        mPositionDao = (PositionDao) DaoFactory.getInstance().getDao(PositionDao.class);
        // All DAOs must be set here first, because addUser calls mConstContactDao while parsing
        // and the write steps use the rest.
        mConstContactDao = (ConstContactDao) DaoFactory.getInstance().getDao(ConstContactDao.class);
        getUpdateData(mDeptDao);
        handleGetData();
        // Callers get null; the result lives only in the database and preferences.
        return null;
    }

    private void handleGetData() {

        DatabaseManager mDatabaseManager = mDeptDao.getDBManger();
        SQLiteDatabase db = mDatabaseManager.openDatabase();
        try {
            Log.d("strongkaka", "start");
            // Sorting before the transaction puts disabled entries first, so deletes run before
            // the replace-inserts within the same list.
            sortUser(mUpdateUserList);
            sortPos(mUpdatePosList);
            db.beginTransaction(); // 手动设置开始事务
            dbContactOperation(db);
            // Orgs are handled before positions, so the user cleanup in deleteOrg finds users
            // through the POSITION rows as they were before this update.
            dbOrgOperation(db);
            dbPositionOperation(db);
            // 设置事务处理成功，不设置会自动回滚不提交
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Any exception is only logged. setTransactionSuccessful is then skipped, so
            // endTransaction rolls back every change from all three steps.
            Log.d("strong", e.toString());
        } finally {
            db.endTransaction(); // 处理完成
        }
        Log.d("strongkaka", "end");
    }

    /**
     * Orders positions with disabled entries ahead of enabled ones; Collections.sort is stable, so
     * order inside each group is kept. Example: if the same ORG_ID and USER_ID pair arrives as
     * enabled and then as disabled, sorting runs the delete first, and the later
     * delete-plus-insert leaves the row present; unsorted, the row would end up deleted.
     */
    public void sortPos(List<OrgInformModel> mUpdatePosList) {
        if (mUpdatePosList != null) {
            if (mUpdatePosList.size() > 0) {
                // 未启用的排在前面
                Collections.sort(mUpdatePosList, new Comparator<OrgInformModel>() {

                    @Override
                    public int compare(OrgInformModel arg0, OrgInformModel arg1) {
                        if (arg0.isEnable()) {
                            if (!arg1.isEnable()) {
                                return 1;
                            }
                        } else {
                            if (arg1.isEnable()) {
                                return -1;
                            }
                        }
                        return 0;
                    }
                });
            }
        }
    }

    /**
     * Same ordering rule as sortPos, applied to isEnabled: disabled users come first and order
     * within each group is kept, so a USER_ID listed both ways ends up stored.
     */
    public void sortUser(List<UserModel> mUpdateUserList) {
        if (mUpdateUserList != null) {
            if (mUpdateUserList.size() > 0) {
                // 未启用的排在前面
                Collections.sort(mUpdateUserList, new Comparator<UserModel>() {

                    @Override
                    public int compare(UserModel arg0, UserModel arg1) {

                        if (arg0.isEnabled()) {
                            if (!arg1.isEnabled()) {
                                return 1;
                            }
                        } else {
                            if (arg1.isEnabled()) {
                                return -1;
                            }
                        }
                        return 0;
                    }
                });
            }
        }
    }

    /**
     * Each position is applied according to its own enable flag, which addPosition copied from the
     * owning user.
     */
    public void dbPositionOperation(SQLiteDatabase db) {

        if (mUpdatePosList != null) {
            if (mUpdatePosList.size() > 0) {
                for (int i = 0; i < mUpdatePosList.size(); i++) {
                    OrgInformModel mModel = mUpdatePosList.get(i);
                    if (mModel.isEnable()) {
                        updatePostion(db, mModel);
                    } else {
                        deletePostion(db, mModel);
                    }
                }
            }
        }
    }

    public void updatePostion(SQLiteDatabase db, OrgInformModel mModel) {

        // Replacement is keyed on the ORG_ID and USER_ID pair, so the same user's row under
        // another org is left alone.
        db.delete("POSITION", "ORG_ID = ? and USER_ID = ? ", new String[]{mModel.getOrgId(), mModel.getUserId()});
        mPositionDao.insertPostion(mModel, db);

    }

    public void deletePostion(SQLiteDatabase db, OrgInformModel mModel) {
        db.delete("POSITION", "ORG_ID = ? and USER_ID = ? ", new String[]{mModel.getOrgId(), mModel.getUserId()});
    }

    public void dbContactOperation(SQLiteDatabase db) {

        if (mUpdateUserList != null) {
            if (mUpdateUserList.size() > 0) {
                for (int i = 0; i < mUpdateUserList.size(); i++) {
                    UserModel mUser = mUpdateUserList.get(i);
                    if (mUser.isEnabled()) {
                        // Enabled users pass through DbOperation.UserModelToUserModel with type E
                        // before the write; disabled ones are only removed.
                        updateUser(db, DbOperation.UserModelToUserModel(mUser, "E"));
                    } else {
                        deleteUser(db, mUser);
                    }
                }

            }
        }

    }

    /**
     * 更新本地联系人信息。
     *
     * @param mUser
     */
    private void updateUser(SQLiteDatabase db, UserModel mUser) {
        // Delete then insert acts as an upsert on USER_ID, so a user already stored is replaced
        // rather than duplicated.
        db.delete("USER", "USER_ID = ? ", new String[]{mUser.getUserId()});
        mUserDao.insertUser(mUser, db);
    }

    private void deleteUser(SQLiteDatabase db, UserModel mUser) {
        db.delete("USER", "USER_ID = ? ", new String[]{mUser.getUserId()});
    }


    /**
     * 更新企业部门信息
     *
     * @param db
     */
    private void dbOrgOperation(SQLiteDatabase db) {

        if (mUpdateDepList != null) {
            if (mUpdateDepList.size() > 0) {

                for (int i = 0; i < mUpdateDepList.size(); i++) {
                    EntDepModel mEntDep = mUpdateDepList.get(i);
                    // Departments follow the same rule: enabled ones are replaced, and disabled
                    // ones are removed together with their users and positions.
                    if (mEntDep.getEnabled()) {
                        updateOrg(db, mEntDep);
                    } else {
                        deleteOrg(db, mEntDep);
                    }

                }


            }
        }
    }

    /**
     * 组织增加
     *
     * @param db
     * @param mEntDep
     */
    private void updateOrg(SQLiteDatabase db, EntDepModel mEntDep) {
        // Removing the old ORG row by ORG_ID first keeps one row per org after insertDepValue.
        db.delete("ORG", "ORG_ID = ? ", new String[]{mEntDep.getOrgId()});
        mDeptDao.insertDepValue(mEntDep, db);

    }

    /**
     * 组织删除
     *
     * @param db
     * @param mEntDep
     */
    private void deleteOrg(SQLiteDatabase db, EntDepModel mEntDep) {
        db.delete("ORG", "ORG_ID = ? ", new String[]{mEntDep.getOrgId()});

        // The USER delete must run before the POSITION delete, because its subquery finds the
        // org's users through the POSITION rows that the next statement removes.
        db.execSQL(" delete from USER where USER_ID in ( select USER_ID from POSITION where ORG_ID = ? )", new Object[]{mEntDep.getOrgId()});
        db.execSQL(" delete from POSITION where ORG_ID = ?", new Object[]{mEntDep.getOrgId()});
    }

    public void getUpdateData(DeptDao mDeptDao) {

        EntDepModel mDepModel = mDeptDao.queryCom();
        CompanyModel mCompayModel = new CompanyModel();
        // The request carries only the org id and last update time of the company row returned by
        // queryCom.
        mCompayModel.setOrgId(mDepModel.getOrgId());
        mCompayModel.setLastUpdateTime(mDepModel.getLastUpdateTime());
        Request mRequest = new Request();
        mRequest.putParam(mCompayModel);
        NetworkServiceHelper helper = new NetworkServiceHelper();
        helper.setBodyAction("26");
        helper.setHeadTo("S2003");
        helper.setHeadType("2003");
        // doSyncPost2 takes no reply class; the body is read below as the content extend string.
        Response mResponse = helper.doSyncPost2(mRequest);
        if (mResponse != null) {
            // Unless the response is non-null, has result code Config.WEPI_HTTP_STATUS and carries
            // a non-empty content string, the update lists are left unchanged.
            if (mResponse.getResultCode() == Config.WEPI_HTTP_STATUS) {
                Gson mgson = new Gson();
                String value = mResponse.getExtend("content");
                if (value != null && !value.equals("")) {
                    ContactsResponseModel model = mgson.fromJson(value.toString(), ContactsResponseModel.class);
                    // 保存本次联系人拉取的版本。
                    sp.setStringByUserId(userId, "CONTACTS_TYPE_BIG", model.local);
                    getDepInform(model.orgs, mgson);
                }
            }
        }

    }

    public void getDepInform(JsonElement jsonElement, Gson mgson) {

        if (jsonElement != null) {
            if (mgson != null) {
                // orgs must be a JSON array, since Gson's getAsJsonArray throws
                // IllegalStateException otherwise. That exception escapes execute, because this
                // parsing runs outside the try in handleGetData.
                JsonArray mArray = jsonElement.getAsJsonArray();
                for (JsonElement je : mArray) {
                    EntDepModel baseModel = mgson.fromJson(je.toString(), EntDepModel.class);
                    if (baseModel != null) {
                        if (mUpdateDepList == null) {
                            mUpdateDepList = new ArrayList<EntDepModel>();
                        }
                        mUpdateDepList.add(baseModel);
                        // Each department is queued before its users, and addUser queues each
                        // user's position in turn, so one reply fills all three lists in a single
                        // pass.
                        addUser(baseModel, mgson);
                    }
                }
            }
        }
    }

    public void addUser(EntDepModel mDepModel, Gson mgson) {
        if (mDepModel != null) {
            if (mgson != null) {
                if (mDepModel.getSecUserVo() != null) {
                    if (!mDepModel.getSecUserVo().equals("[]")) {
                        if (mDepModel.getSecUserVo().getAsJsonArray().size() > 0) {
                            JsonArray mArray = mDepModel.getSecUserVo().getAsJsonArray();
                            String orgId = mDepModel.getOrgId();
                            for (JsonElement je : mArray) {
                                UserModel baseModel = mgson.fromJson(je.toString(), UserModel.class);
                                if (baseModel != null) {
                                    // Users inherit the org id of the department they were listed
                                    // under, and addPosition reuses that id for the placeholder
                                    // case.
                                    baseModel.setOrgId(orgId);
                                    if (baseModel != null) {
                                        if (mUpdateUserList == null) {
                                            mUpdateUserList = new ArrayList<UserModel>();
                                        }
                                    }
                                    // Every parsed user gets type E; users that ConstContactDao
                                    // recognises also get isConstUser 3 before being queued.
                                    baseModel.setType("E");
                                    boolean isConst = mConstContactDao.isConstContact(baseModel);
                                    if (isConst) {
                                        baseModel.setIsConstUser(3);
                                    }

                                    mUpdateUserList.add(baseModel);
                                    addPosition(baseModel, mgson, orgId);

                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * 保存岗位信息
     */
    public void addPosition(UserModel baseModel, Gson mgson, String orgId) {

        // Each user yields one position entry: the first element of a non-empty position array, or
        // else a placeholder.
        if (baseModel != null && mgson != null && baseModel.getPosition() != null
                && !baseModel.getPosition().equals("[]") && baseModel.getPosition().getAsJsonArray().size() > 0) {

            // Only element 0 of the position array is kept. The user id and enabled flag are
            // copied from the user, so the position is deleted or replaced together with it.
            OrgInformModel mModel = mgson.fromJson(baseModel.getPosition().getAsJsonArray().get(0).toString(), OrgInformModel.class);
            mModel.setUserId(baseModel.getUserId());
            mModel.setEnable(baseModel.isEnabled());
            if (mUpdatePosList == null) {
                mUpdatePosList = new ArrayList<OrgInformModel>();
            }
            mUpdatePosList.add(mModel);
        } else {

            // The placeholder has an empty position string under the department's org id, so
            // dbPositionOperation still clears that user's row for the org and re-inserts it when
            // the user is enabled.
            OrgInformModel emptyPosition = new OrgInformModel();
            emptyPosition.setOrgId(orgId);
            emptyPosition.setPosition("");
            emptyPosition.setUserId(baseModel.getUserId());
            emptyPosition.setEnable(baseModel.isEnabled());
            if (mUpdatePosList == null) {
                mUpdatePosList = new ArrayList<OrgInformModel>();
            }
            mUpdatePosList.add(emptyPosition);
        }

    }

}
