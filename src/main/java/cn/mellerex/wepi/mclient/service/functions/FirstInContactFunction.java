/*
 * Builds the local enterprise contacts for function number 12 and returns recommended contacts.
 * execute matches the stored company id against the local company rows, DownLoadAllEnt fetches
 * that company's departments, and addEnterprise, addUser and addPosition parse them into the
 * shared lists mAllDepModel, mAllUserModel and mAllOrgInformModel before bulk-inserting them.
 * addUser also keeps the current user's department colleagues in sameUserPerson, which
 * getRecomandUser then draws from. sp, userId and time are set at the start of execute, and the
 * other methods rely on them.
 */
package cn.mellerex.wepi.mclient.service.functions;

import android.util.Log;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.contacts.ConstContactFragment;
import cn.mellerex.wepi.mclient.dao.CompanyDao;
import cn.mellerex.wepi.mclient.dao.ConstContactDao;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.DeptDao;
import cn.mellerex.wepi.mclient.dao.PositionDao;
import cn.mellerex.wepi.mclient.dao.UserDao;
import cn.mellerex.wepi.mclient.framework.base.ModelList;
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
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FirstInContactFunction implements Function {
    /**
     * Set at the start of execute; DownLoadAllEnt writes through it, so it must not be called
     * before execute.
     */
    private BaseSharedPreferences sp;

    /**
     * Users of the first downloaded department that contains the current user, the current user
     * included; getRecomandFromSameDp removes entries as it picks them.
     */
    private List<UserModel> sameUserPerson = new ArrayList<>();

    /**
     * Accumulators filled while parsing the download and bulk-inserted by addEnterprise; execute
     * clears them once the download step ends.
     */
    private List<UserModel> mAllUserModel = new ArrayList<>();
    private List<EntDepModel> mAllDepModel = new ArrayList<>();
    private List<OrgInformModel> mAllOrgInformModel = new ArrayList<>();

    /**
     * Start time of the current execute, used only for the elapsed-milliseconds log lines.
     */
    private long time;
    private String userId;

    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        Response response = null;
        sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
        userId = sp.getString(SPConfig.LOG_USER_ID, "");

        // Only function number 12 is handled; any other number falls through and returns null.
        if (request.getFunctionNumber() == 12) {

            boolean downloadSucessOrNot = true;

            time = System.currentTimeMillis();

            List<CompanyModel> mComList = getEntImform();
            if (mComList != null && mComList.size() > 0) {
                // The stored company id is matched case-insensitively against each row's orgId,
                // and the first match wins.
                String company_id = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
                CompanyModel model = null;
                // If no company matches the stored company id, model stays null and
                // the download is reported as failed.
                for (int i = 0; i < mComList.size(); i++) {
                    if (company_id != null
                            && company_id
                            .equalsIgnoreCase(mComList.get(i).getOrgId())) {
                        model = mComList.get(i);
                        break;
                    }
                }

                if (model == null) {
                    downloadSucessOrNot = false;
                } else {
                    Request mRequest = new Request();
                    mRequest.setExtend("orgId", model.getOrgId());
                    mRequest.setExtend("userId", userId);
                    downloadSucessOrNot = DownLoadAllEnt(mRequest);
                }
            } else {
                // With no company rows stored, departments, type "E" users, positions and constant
                // contacts are removed; downloadSucessOrNot stays true, so execute still goes on
                // to local contacts and recommendations.
                DeptDao mDepDao = (DeptDao) DaoFactory.getInstance()
                        .getDao(DeptDao.class);
                UserDao mUserDao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
                PositionDao mPositionDao = (PositionDao) DaoFactory
                        .getInstance().getDao(PositionDao.class);
                ConstContactDao mConstDao = (ConstContactDao) DaoFactory
                        .getInstance().getDao(ConstContactDao.class);
                mDepDao.RemoveAllDep();
                mUserDao.RemoveUser("E");
                mPositionDao.remove();
                mConstDao.removeAllUser();
            }

            // The parsed lists were already inserted by addEnterprise; clearing them keeps a later
            // execute from inserting the same rows again.
            mAllUserModel.clear();
            mAllDepModel.clear();
            mAllOrgInformModel.clear();

            // On failure the response carries result code -1 and no result, and local contacts and
            // recommendations are skipped.
            if (!downloadSucessOrNot) {
                response = new Response();
                response.setResultCode(-1);
                return response;
            } else {
                Log.d("strong112",
                        "handle finish ent data time"
                                + String.valueOf(System.currentTimeMillis()
                                - time));
                int count = getLocalContactCount();
                // Any count of zero or more passes, so local contacts are added even when no type
                // "L" user exists yet.
                if (count >= 0) {
                    Log.d("strong", "begin localtion");
                    LocalContactFun contac = new LocalContactFun();
                    contac.addLocalContactToDB();
                    Log.d("strong", "end localtion");
                }
                Log.d("strong112",
                        "handle finish local data time"
                                + String.valueOf(System.currentTimeMillis()
                                - time));
                ModelList<UserModel> mUserModelList = new ModelList<>();
                List<UserModel> mUserLst = getRecomandUser(null);
                if (mUserLst != null && mUserLst.size() > 0) {
                    mUserModelList.addModelList(mUserLst);
                }
                Log.d("strong112",
                        "handle finish recomand data time"
                                + String.valueOf(System.currentTimeMillis()
                                - time));
                response = new Response();
                response.setExtend(ConstContactFragment.RETURN,
                        ConstContactFragment.RETURN_RECOMAND_PERSON);
                response.setResult(mUserModelList);

                // Records success for the download flag; DownLoadAllEnt writes false to the same
                // key when the server call fails.
                sp.setBoolean("CONTACT_DOWNLOAD_ISSUCCEED", true);
                return response;
            }
        }
        return response;
    }

    public List<CompanyModel> getEntImform() {
        CompanyDao mCompanyDao = (CompanyDao) DaoFactory.getInstance().getDao(
                CompanyDao.class);
        List<CompanyModel> mModel = mCompanyDao.queryEntInform(null, null);
        return mModel;
    }

    public int getLocalContactCount() {
        UserDao mUserDao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
        int mCount = mUserDao.getCount("L");
        return mCount;
    }

    public boolean isDownLoadContact() {
        DeptDao mDeptDao = (DeptDao) DaoFactory.getInstance().getDao(
                DeptDao.class);
        // True as soon as the department table holds at least one row.
        int mCount = mDeptDao.getCount();
        return mCount > 0;
    }

    /**
     * Gathers recommendations in stages: colleagues first, then need random type "E" users, where
     * need is 8 minus the colleagues found, then, while fewer than 8 are held, the whole result of
     * getRecomandFromLocal is appended. With 2 colleagues and 3 enterprise users, 5 is below 8 and
     * the local users follow, so the total is not capped at 8.
     */
    private List<UserModel> getRecomandUser(String orgId) {
        // 先取同部门联系人，不足再取企业和本地联系人
        int need = 8;
        // The list returned can be the sameUserPerson field itself, so the addAll calls below also
        // grow that field.
        List<UserModel> mUserLst = getRecomandFromSameDp();
        // Builds a quoted, comma-separated id list of the current user and the colleagues: with
        // userId u1 and colleagues a and b, the buffer becomes 'u1','a','b',' and the delete below
        // trims it to 'u1','a','b'.
        StringBuffer mBuffer = new StringBuffer();
        mBuffer.append("'");
        if (userId != null && !userId.equals("")) {
            mBuffer.append(userId).append("','");
        }
        if (mUserLst != null && mUserLst.size() > 0) {
            for (int i = 0; i < mUserLst.size(); i++) {
                mBuffer.append(mUserLst.get(i).getUserId()).append("','");
            }
        }

        // delete(len-3, len-1) drops the quote and comma before the final quote; when nothing was
        // appended, the buffer is a lone quote of length 1 and is left as it is.
        if (mBuffer.length() > 3) {
            mBuffer.delete(mBuffer.length() - 3, mBuffer.length() - 1);
        }

        if (mUserLst != null && mUserLst.size() > 0) {
            // getRecomandFromSameDp returns at most 8, so need minus the size is never negative;
            // exactly 8 colleagues end the search here.
            if (need - mUserLst.size() == 0) {
                return mUserLst;
            } else {
                need -= mUserLst.size();
            }
        }

        List<UserModel> mList = getRecomandFromCompany(need, mBuffer.toString());
        if (mList != null && mList.size() > 0) {
            if (mUserLst != null) {
                mUserLst.addAll(mList);
            } else {
                mUserLst = new ArrayList<>();
                mUserLst.addAll(mList);
            }
        }

        // Checked against 8, not need, so this also runs when no colleague was found and the
        // enterprise query came back short.
        if (mUserLst == null || mUserLst.size() < 8) {
            mList = getRecomandFromLocal();
            if (mList != null && mList.size() > 0) {
                if (mUserLst != null) {
                    mUserLst.addAll(mList);
                } else {
                    mUserLst = new ArrayList<>();
                    mUserLst.addAll(mList);
                }
            }
        }

        return mUserLst;
    }

    /**
     * With more than 8 colleagues, random indexes are drawn until 8 distinct users other than the
     * current user are taken; each pick is removed from sameUserPerson and the bound j shrinks
     * with it, while a pick that is the current user or has a null id stays and the draw repeats.
     */
    private List<UserModel> getRecomandFromSameDp() {
        if (sameUserPerson != null && sameUserPerson.size() > 8) {
            Random mRandom = new Random();
            List<UserModel> list = new ArrayList<>();
            int i = 0;
            int j = sameUserPerson.size();
            while (i < 8) {
                UserModel picked = sameUserPerson.get(mRandom.nextInt(j));
                if (list.contains(picked)) {
                    continue;
                }

                if (picked.getUserId() != null && !picked.getUserId().equals(userId)) {
                    list.add(picked);
                    sameUserPerson.remove(picked);
                    i++;
                    j--;
                }
            }
            return list;
        } else if (sameUserPerson != null && sameUserPerson.size() <= 8) {
            // Walks backwards so that removing an entry does not shift the indexes still to be
            // checked; the field itself is returned, not a copy.
            for (int k = sameUserPerson.size() - 1; k >= 0; k--) {
                if (userId != null && userId.equals(sameUserPerson.get(k).getUserId())) {
                    sameUserPerson.remove(k);
                }
            }
            return sameUserPerson;
        }

        return null;
    }

    public List<UserModel> getRecomandFromLocal() {
        UserDao mUserDao = (UserDao) DaoFactory.getInstance().getDao(
                UserDao.class);
        // Asks for 8 random type "L" users; the null third argument passes no id list, unlike the
        // company query.
        List<UserModel> mUserLst = mUserDao.queryUserRandom(8, "L",
                null);
        return mUserLst;
    }

    private List<UserModel> getRecomandFromCompany(int need, String instatment) {
        UserDao mUserDao = (UserDao) DaoFactory.getInstance().getDao(
                UserDao.class);
        List<UserModel> mUserLst = mUserDao.queryUserRandom(need,
                "E", instatment);
        return mUserLst;
    }

    public boolean DownLoadAllEnt(Request mRequest) {
        NetworkServiceHelper mNetworkServiceHelper = new NetworkServiceHelper();
        // The body action and the two head codes select the contact download request sent by
        // doSyncPost2.
        mNetworkServiceHelper.setBodyAction("25");
        mNetworkServiceHelper.setHeadTo("S2003");
        mNetworkServiceHelper.setHeadType("2003");
        Response mResponse = mNetworkServiceHelper.doSyncPost2(mRequest);
        Log.d("strong112",
                "handle finish get data time"
                        + String.valueOf(System.currentTimeMillis() - time));
        boolean downloadSucessOrNot = true;
        // Only a non-null response whose result code equals Config.WEPI_HTTP_STATUS counts as
        // success; anything else returns false and stores false under CONTACT_DOWNLOAD_ISSUCCEED.
        if (mResponse != null && mResponse.getResultCode() == Config.WEPI_HTTP_STATUS) {

            Gson mgson = new Gson();
            // The content extend holds the JSON body; local is stored per user under
            // CONTACTS_TYPE_BIG, and orgs is handed to addEnterprise.
            String value = mResponse.getExtend("content");
            ContactsResponseModel model = mgson.fromJson(
                    value.toString(),
                    ContactsResponseModel.class);
            sp.setStringByUserId(userId,
                    "CONTACTS_TYPE_BIG", model.local);
            addEnterprise(model.orgs, mgson);
        } else {
            downloadSucessOrNot = false;
            BaseSharedPreferences.getInstance(WepiApp.getInstance())
                    .setBoolean("CONTACT_DOWNLOAD_ISSUCCEED", false);
        }

        return downloadSucessOrNot;
    }

    private void addEnterprise(JsonElement jsonElement, Gson mgson) {

        // A null orgs element leaves every table untouched, including the constant contacts
        // cleared at the end.
        if (jsonElement == null || mgson == null) {
            return;
        }

        DeptDao mDepDao = (DeptDao) DaoFactory.getInstance().getDao(
                DeptDao.class);
        UserDao mUserDao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
        PositionDao mPositionDao = (PositionDao) DaoFactory.getInstance()
                .getDao(PositionDao.class);
        ConstContactDao mConstDao = (ConstContactDao) DaoFactory.getInstance()
                .getDao(ConstContactDao.class);

        JsonArray mArray = jsonElement.getAsJsonArray();
        for (JsonElement je : mArray) {
            // Each department is parsed, and its users are parsed right away through addUser, so
            // the three lists fill in one pass.
            EntDepModel baseModel = mgson
                    .fromJson(je.toString(), EntDepModel.class);
            if (baseModel != null) {
                mAllDepModel.add(baseModel);

                addUser(baseModel, mgson);
            }
        }
        Log.d("strong112",
                "ready to insert data "
                        + String.valueOf(System.currentTimeMillis() - time));
        if (mAllDepModel != null && mAllDepModel.size() > 0) {
            mDepDao.addEntDep(mAllDepModel, true);
        }
        if (mAllUserModel != null && mAllUserModel.size() > 0) {
            mUserDao.addUser(mAllUserModel, "E", true);
        }
        if (mAllOrgInformModel != null && mAllOrgInformModel.size() > 0) {
            mPositionDao.addPosition(mAllOrgInformModel, true);
        }

        mConstDao.removeAllUser();

    }

    public void addUser(EntDepModel mDepModel, Gson mgson) {
        ArrayList<UserModel> userList = new ArrayList<UserModel>();
        boolean mFlag = false;

        // Departments with no users array, or an empty one, add no users and no positions.
        if (mDepModel == null || mgson == null
                || mDepModel.getSecUserVo() == null
                || mDepModel.getSecUserVo().equals("[]")) {
            return;
        }
        if (mDepModel.getSecUserVo().getAsJsonArray().size() <= 0) {
            return;
        }

        JsonArray mArray = mDepModel.getSecUserVo().getAsJsonArray();
        String orgId = mDepModel.getOrgId();
        for (JsonElement je : mArray) {
            UserModel baseModel = mgson.fromJson(je.toString(), UserModel.class);
            if (baseModel != null) {

                // Every parsed user gets exactly one position entry, from its own data or an empty
                // one.
                addPosition(baseModel, mgson, orgId);
                mAllUserModel.add(baseModel);
                userList.add(baseModel);
                if (baseModel.getUserId() != null
                        && baseModel.getUserId().equals(userId)) {
                    mFlag = true;
                }

            }
        }

        // 记录当前用户所在部门的同事，用于推荐
        if (mFlag && sameUserPerson.size() <= 0) {
            // Only the first department containing the current user fills sameUserPerson; later
            // matches find it non-empty and are ignored.
            sameUserPerson.addAll(userList);
        }

        return;

    }

    /**
     * 职位关联联系人表，无职位时记录空职位
     */
    public void addPosition(UserModel baseModel, Gson mgson, String orgId) {
        // Only the first element of the position array is used; it keeps the orgId from its own
        // JSON and takes the user's id.
        if (baseModel != null && mgson != null
                && baseModel.getPosition() != null
                && !baseModel.getPosition().equals("[]")
                && baseModel.getPosition().getAsJsonArray().size() > 0) {
            OrgInformModel mModel = mgson
                    .fromJson(baseModel.getPosition().getAsJsonArray().get(0).toString(), OrgInformModel.class);
            mModel.setUserId(baseModel.getUserId());
            mAllOrgInformModel.add(mModel);
        } else {
            // Without a position, an entry with an empty position string and the department's
            // orgId is still queued for the user.
            OrgInformModel emptyPosition = new OrgInformModel();
            emptyPosition.setOrgId(orgId);
            emptyPosition.setPosition("");
            emptyPosition.setUserId(baseModel.getUserId());
            mAllOrgInformModel.add(emptyPosition);
        }
    }
}
