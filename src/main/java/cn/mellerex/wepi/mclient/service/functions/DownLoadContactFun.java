/*
 * Refreshes the locally stored enterprise directory from the server. execute reads the logged-in
 * user id from shared preferences and takes the first stored company. DownLoadAllEnt then posts a
 * sync request, and addEnterprise, addUser and addPosition parse the JSON reply into three
 * instance lists of departments, users and positions. If the download succeeded, one transaction
 * deletes the ORG rows, the POSITION rows and the type "E" USER rows, then inserts the collected
 * lists. DownLoadAllEnt depends on the sp and userId fields that execute sets first.
 */
package cn.mellerex.wepi.mclient.service.functions;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.contacts.DbOperation;
import cn.mellerex.wepi.mclient.dao.CompanyDao;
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
import java.util.List;
import java.util.Map;

public class DownLoadContactFun implements Function {
	DeptDao mDeptDao;
	UserDao mUserDao;
	PositionDao mPositionDao;

	/**
	 * The three lists are filled only by the parse helpers and are not cleared in this class, so a
	 * reused instance keeps entries from earlier downloads.
	 */
	private List<UserModel> mAllUserModel = new ArrayList<UserModel>();
	private List<EntDepModel> mAllDepModel = new ArrayList<EntDepModel>();
	private List<OrgInformModel> mAllOrgInformModel = new ArrayList<OrgInformModel>();
	private BaseSharedPreferences sp;
	private String userId;

	@Override
	public void init(Map<String, String> params) {

	}

	@Override
	public Response execute(Request request) {
		sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
		userId = sp.getString(SPConfig.LOG_USER_ID, "");
		List<CompanyModel> mComList = getEntImform();
		// With no stored company there is no orgId to send, so nothing is downloaded or changed.
		if (mComList != null && mComList.size() > 0) {

			Request mRequest = new Request();
			mRequest.setExtend("orgId", mComList.get(0).getOrgId());
			mRequest.setExtend("userId", userId);
			if (DownLoadAllEnt(mRequest)) {
				mDeptDao = (DeptDao) DaoFactory.getInstance().getDao(
						DeptDao.class);
				mUserDao = (UserDao) DaoFactory.getInstance().getDao(
						UserDao.class);
				mUserDao.getCount("E");
				mPositionDao = (PositionDao) DaoFactory.getInstance().getDao(
						PositionDao.class);
				DatabaseManager mDatabase = mDeptDao.getDBManger();
				SQLiteDatabase db = mDatabase.openDatabase();
				// All deletes and inserts run inside the transaction. If any step throws, the
				// exception is only logged and setTransactionSuccessful is skipped, so
				// endTransaction rolls back the part that was not yet committed.
				try {
					db.beginTransaction();
					db.delete("ORG", null, null);
					db.delete("USER",
							"TYPE = ? ",
							new String[] { "E" });
					db.delete("ORG", null, null);
					db.delete("POSITION", null, null);
					// insert to org table
					if (mAllDepModel != null && mAllDepModel.size() > 0) {
						for (int i = 0; i < mAllDepModel.size(); i++) {
							db.insert(
									"ORG",
									null,
									DbOperation.EntDepModelToContent(mAllDepModel
											.get(i)));
							// When another thread is waiting, this commits the work so far and
							// opens a new transaction. A later failure then rolls back only what
							// came after the yield.
							db.yieldIfContendedSafely();
						}
					}
					// insert to user table
					if (mAllUserModel != null && mAllUserModel.size() > 0) {
						for (int k = 0; k < mAllUserModel.size(); k++) {
							// Each downloaded user is converted with type "E" so that it matches
							// the rows deleted above. insertUser is handed the open db.
							UserModel mModel = DbOperation.UserModelToUserModel(
									mAllUserModel.get(k),
									"E");
							mUserDao.insertUser(mModel,db);
							db.yieldIfContendedSafely();
						}
					}

					// insert to position
					if (mAllOrgInformModel != null
							&& mAllOrgInformModel.size() > 0) {
						for (int l = 0; l < mAllOrgInformModel.size(); l++) {
							db.insert("POSITION", null, DbOperation
									.OrgInformToContent(mAllOrgInformModel
											.get(l)));
							db.yieldIfContendedSafely();
						}
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
					Log.d("strong", e.toString());
				} finally {
					db.endTransaction();
				}
			}
		}
		// Always returns null. Success shows only in the tables and in the CONTACTS_TYPE_BIG
		// preference.
		return null;
	}

	/**
	 * Returns false when there is no response or its result code differs from
	 * Config.WEPI_HTTP_STATUS. In that case no preference is written and nothing is parsed.
	 */
	public boolean DownLoadAllEnt(Request mRequest) {
		boolean downloadSucessOrNot = true;
		NetworkServiceHelper helper = new NetworkServiceHelper();
		helper.setBodyAction("25");
		helper.setHeadTo("S2003");
		helper.setHeadType("2003");
		Response mResponse = helper.doSyncPost2(mRequest);
		if (mResponse != null && mResponse.getResultCode() == Config.WEPI_HTTP_STATUS) {
			Gson mgson = new Gson();
			String value = mResponse.getExtend("content");
			// Gson parses the content extend into a ContactsResponseModel. Its local field is
			// stored as CONTACTS_TYPE_BIG under the user id before orgs is parsed.
			ContactsResponseModel model = mgson.fromJson(value.toString(), ContactsResponseModel.class);
			sp.setStringByUserId(userId, "CONTACTS_TYPE_BIG", model.local);
			addEnterprise(model.orgs, mgson);
			
		} else {
			downloadSucessOrNot = false;
		}
		return downloadSucessOrNot;
	}

	public List<CompanyModel> getEntImform() {
		CompanyDao mCompanyDao = (CompanyDao) DaoFactory.getInstance().getDao(
				CompanyDao.class);
		List<CompanyModel> mModel = mCompanyDao.queryEntInform(null, null);
		return mModel;
	}

	// collect departments and their users
	private void addEnterprise(JsonElement jsonElement, Gson mgson) {
		if (jsonElement != null && mgson != null) {
			// Each array element becomes an EntDepModel. A department is added before its users,
			// so the department list keeps the server's order.
			JsonArray mArray = jsonElement.getAsJsonArray();
			for (JsonElement je : mArray) {
				EntDepModel baseModel = mgson.fromJson(je.toString(),
						EntDepModel.class);
				if (baseModel != null) {
					mAllDepModel.add(baseModel);
					addUser(baseModel, mgson);
				}
			}
		}
	}

	// collect the users of a department
	public void addUser(EntDepModel mDepModel, Gson mgson) {
		if (mDepModel != null && mgson != null) {
			// A department whose user array is missing or empty adds no users.
			if (mDepModel.getSecUserVo() != null
					&& !mDepModel.getSecUserVo().equals("[]")
					&& mDepModel.getSecUserVo().getAsJsonArray().size() > 0) {
				JsonArray mArray = mDepModel.getSecUserVo().getAsJsonArray();
				String orgId = mDepModel.getOrgId();
				for (JsonElement je : mArray) {
					UserModel baseModel = mgson.fromJson(je.toString(),
							UserModel.class);
					if (baseModel != null) {
						// The user's position is recorded with the department's orgId available as
						// a fallback.
						addPosition(baseModel, mgson, orgId);
						mAllUserModel.add(baseModel);
					}
				}
			}
		}
	}

	// collect the position of a user, or an empty one in the given org
	public void addPosition(UserModel baseModel, Gson mgson, String uorgId) {
		if (baseModel != null && mgson != null
				&& baseModel.getPosition() != null
				&& !baseModel.getPosition().equals("[]")
				&& baseModel.getPosition().getAsJsonArray().size() > 0) {
			// Only the first position element is kept, tagged with the user's id. For example, a
			// user with positions [P1, P2] yields one record built from P1.
			OrgInformModel mModel = mgson.fromJson(baseModel.getPosition()
					.getAsJsonArray().get(0).toString(),
					OrgInformModel.class);
			mModel.setUserId(baseModel.getUserId());
			mAllOrgInformModel.add(mModel);
		} else {
			// A user without a position gets a placeholder with orgId uorgId, position "" and the
			// user's id, so every collected user yields exactly one POSITION row.
			OrgInformModel emptyPosition = new OrgInformModel();
			emptyPosition.setOrgId(uorgId);
			emptyPosition.setPosition("");
			emptyPosition.setUserId(baseModel.getUserId());
			mAllOrgInformModel.add(emptyPosition);
		}
	}
}
