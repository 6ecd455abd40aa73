/*
 * Synchronises contacts for function 12. It downloads the enterprise directory for the first
 * stored company, streams the returned JSON into department, user and position lists held in
 * fields, and bulk-inserts them. When no company is stored, it wipes the enterprise tables
 * instead. It then imports local contacts and builds the recommended-person list, drawing first on
 * the current user's own department, then on random enterprise users not already chosen, then on
 * random local users. The accumulator fields are cleared after each sync, but sameUserPerson is
 * kept and only filled while empty.
 */
package cn.mellerex.wepi.mclient.service.functions;

import android.util.Log;

import cn.mellerex.wepi.mclient.constant.Config;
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
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SynContactsFun implements Function {
	/**
	 * Members of the department that contains UserId, captured by addUser during parsing and drawn
	 * from by getRecomandFromSameDp; filled only while empty, and execute never clears it.
	 */
	private List<UserModel> sameUserPerson = new ArrayList<UserModel>();
	/**
	 * userId of the first stored company record; parsed users are compared against it to find the
	 * own department, and it is excluded from recommendations.
	 */
	private String UserId;
	/**
	 * Created in init; parsePosition and addUser rely on it, so init must run before execute.
	 */
	private Gson gsonInstance;
	/**
	 * This and the next two lists collect parsed rows across all departments for one bulk insert
	 * in addEnterprise; execute clears them afterwards.
	 */
	private List<UserModel> mAllUserModel = new ArrayList<UserModel>();
	private List<EntDepModel> mAllDepModel = new ArrayList<EntDepModel>();
	private List<OrgInformModel> mAllOrgInformModel = new ArrayList<OrgInformModel>();
	/**
	 * Start of the current sync, used only to log elapsed milliseconds at each stage.
	 */
	private long time;

	@Override
	public void init(Map<String, String> params) {
		// 建立GSON
		gsonInstance = new GsonBuilder().disableInnerClassSerialization().excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.STATIC).create();
	}

	@Override
	public Response execute(Request request) {
		// Only function number 12 is handled; any other request gets null back.
		if (request.getFunctionNumber() == 12) {
			Response mResponse = null;

			time = System.currentTimeMillis();
			// 企业信息下载
			List<CompanyModel> mComList = getEntImform();
			if (mComList != null && mComList.size() > 0) {
				Request mRequest = new Request();
				mRequest.putParam(mComList.get(0));
				// UserId must be set before DownLoadAllEnt, because addUser compares each parsed
				// user against it while the JSON is streamed.
				UserId = mComList.get(0).getUserId();
				DownLoadAllEnt(mRequest);
			} else {
				// 如果没拿到公司信息，那么清空企业通讯录
				DeptDao mDepDao = (DeptDao) DaoFactory.getInstance().getDao(DeptDao.class);
				UserDao mUserDao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
				PositionDao mPositionDao = (PositionDao) DaoFactory.getInstance().getDao(PositionDao.class);
				ConstContactDao mConstDao = (ConstContactDao) DaoFactory.getInstance().getDao(ConstContactDao.class);
				mDepDao.RemoveAllDep();
				// Only users stored with type E are removed; local contacts (type L) stay.
				mUserDao.RemoveUser("E");
				mPositionDao.remove();
				mConstDao.removeAllUser();
			}
			// The rows are already in the database by this point, so the accumulators are emptied
			// to let the next sync start from nothing.
			mAllUserModel.clear();
			mAllDepModel.clear();
			mAllOrgInformModel.clear();
			
			Log.d("strong112", "handle finish ent data time" + String.valueOf(System.currentTimeMillis() - time));
			// 本地通讯录下载
			int count = getLocalContactCount();
			// The local import runs whenever getCount("L") is not negative, including when it is
			// zero.
			if (count >= 0) {
				Log.d("strong", "begin localtion");
				LocalContactFun contac = new LocalContactFun();
				contac.addLocalContactToDB();
				Log.d("strong", "end localtion");
			}		
			Log.d("strong112", "handle finish local data time" + String.valueOf(System.currentTimeMillis() - time));
			ModelList<UserModel> mUserModelList = new ModelList<UserModel>();
			// 需要返回推荐人列表
			List<UserModel> mUserLst = getRecomandUser(null);
			if (mUserLst != null && mUserLst.size() > 0) {
				mUserModelList.addModelList(mUserLst);
			}
			Log.d("strong112", "handle finish recomand data time" + String.valueOf(System.currentTimeMillis() - time));
			mResponse = new Response();
			// The extend tells the caller that the result holds the recommended-person list.
			mResponse.setExtend(ConstContactFragment.RETURN, ConstContactFragment.RETURN_RECOMAND_PERSON);
			mResponse.setResult(mUserModelList);
			return mResponse;
		}
		return null;
	}

	/**
	 * 获取企业信息
	 * 
	 * @return
	 */
	public List<CompanyModel> getEntImform() {
		CompanyDao mCompanyDao = (CompanyDao) DaoFactory.getInstance().getDao(CompanyDao.class);
		List<CompanyModel> mModel = mCompanyDao.queryEntInform(null, null);
		return mModel;
	}

	public int getLocalContactCount() {
		UserDao mUserDao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
		return mUserDao.getCount("L");
	}

	/**
	 * Returns true when DeptDao.getCount() is above zero, otherwise false.
	 */
	public boolean isDownLoadContact() {
		DeptDao mDeptDao = (DeptDao) DaoFactory.getInstance().getDao(DeptDao.class);
		int mCount = mDeptDao.getCount();
		if (mCount > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 获取更新推荐人 orgId可以为空
	 * 
	 * @param orgId
	 */
	private List<UserModel> getRecomandUser(String orgId) {
		// 推荐的个数
		int need = 8;
		// When sameUserPerson has eight or fewer entries, this is that field list itself, so the
		// addAll calls below also grow sameUserPerson.
		List<UserModel> mUserLst = getRecomandFromSameDp();
		// 去除掉现在的人
		StringBuffer mBuffer = new StringBuffer();
		// Builds a quoted, comma-separated id list to exclude from the company query; single
		// quotes inside ids are doubled first.
		mBuffer.append("'");
		if (UserId != null && !UserId.equals("")) {
			mBuffer.append(escapeSqlLiteral(UserId)).append("','");
		}
		if (mUserLst != null && mUserLst.size() > 0) {
			for (int i = 0; i < mUserLst.size(); i++) {
				mBuffer.append(escapeSqlLiteral(mUserLst.get(i).getUserId())).append("','");
			}
		}
		// The loop leaves a trailing "','"; deleting the two characters before the last quote
		// closes the list. Example: UserId u1 and one pick u2 give "'u1','u2','", which becomes
		// "'u1','u2'".
		if (mBuffer.length() > 3) {
			mBuffer.delete(mBuffer.length() - 3, mBuffer.length() - 1);
		}

		// Exactly eight from the department need nothing more; otherwise need becomes the
		// shortfall, e.g. 3 picks leave need = 5 for the company query.
		if (mUserLst != null && mUserLst.size() > 0) {
			if (need - mUserLst.size() == 0) {
				return mUserLst;
			} else {
				need = need - mUserLst.size();
			}
		}
		List<UserModel> mList = getRecomandFromCompany(need, mBuffer.toString());
		if (mList != null && mList.size() > 0) {
			if (mUserLst != null) {
				mUserLst.addAll(mList);
			} else {
				mUserLst = new ArrayList<UserModel>();
				mUserLst.addAll(mList);
			}
		}

		// The local batch is added whole rather than trimmed to the shortfall, so the final list
		// can hold more than eight entries.
		if (mUserLst == null || mUserLst.size() < 8) {
			mList = getRecomandFromLocal();
			if (mList != null && mList.size() > 0) {
				if (mUserLst != null) {
					mUserLst.addAll(mList);
				} else {
					mUserLst = new ArrayList<UserModel>();
					mUserLst.addAll(mList);
				}
			}
		}
		return mUserLst;

	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 * 
	 * @param value
	 * @return
	 */
	private static String escapeSqlLiteral(String value) {
		// Doubling quotes keeps an id inside its SQL string literal, e.g. o'k becomes o''k; null
		// passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 获取同部推荐人
	 * 
	 * @return
	 */
	private List<UserModel> getRecomandFromSameDp() {
		List<UserModel> list;
		// With more than 8 colleagues, picks up to 8 distinct ones at random. Each pick is removed
		// from sameUserPerson, so j tracks the shrinking size. Entries with no userId, or matching
		// UserId, are removed without being picked, so the draw ends when the list runs out.
		if (sameUserPerson != null && sameUserPerson.size() > 8) {
			Random mRandom = new Random();
			list = new ArrayList<UserModel>();
			for (int i = 0, j = sameUserPerson.size(); i < 8 && j > 0;) {
				UserModel picked = sameUserPerson.get(mRandom.nextInt(j));
				if (list.contains(picked) || picked.getUserId() == null || picked.getUserId().equals(UserId)) {
					sameUserPerson.remove(picked);
					j--;
					continue;
				}
				list.add(picked);
				sameUserPerson.remove(picked);
				i++;
				j--;
			}
		} else if (sameUserPerson != null && sameUserPerson.size() <= 8) {
			// Scans backwards so that removing the current user does not shift entries not yet
			// visited.
			for (int k = sameUserPerson.size() - 1; k >= 0; k--) {
				if (UserId != null && UserId.equals(sameUserPerson.get(k).getUserId())) {
					sameUserPerson.remove(k);
				}
			}
			// Returns the field itself rather than a copy.
			list = sameUserPerson;
		} else {
			list = null;
		}
		return list;
	}

	/**
	 * 本地通讯录获得8个本地的联系人
	 * 
	 * @return
	 */
	public List<UserModel> getRecomandFromLocal() {
		UserDao dao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
		// Requests eight random local (L) users with no exclusion list.
		return dao.queryUserRandom(8, "L", null);
	}

	/**
	 * 从企业通讯录中获取推荐人
	 * 
	 * @param need
	 * @param instatment
	 *            需要排除的用户id列表
	 * @return
	 */
	private List<UserModel> getRecomandFromCompany(int need, String instatment) {
		UserDao dao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
		// Asks for need random enterprise (E) users and passes the quoted id list built by
		// getRecomandUser to exclude them.
		return dao.queryUserRandom(need, "E", instatment);
	}

	/**
	 * 下载全部企业通讯录
	 */
	public boolean DownLoadAllEnt(Request mRequest) {
		boolean downloadSucessOrNot = true;
		NetworkServiceHelper helper = new NetworkServiceHelper();
		// Action 25 sent to S2003 with type 2003; the request param is the company record put in
		// by execute.
		helper.setBodyAction("25");
		helper.setHeadTo("S2003");
		helper.setHeadType("2003");

		Response mResponse = helper.doSyncPost2(mRequest);
		Log.d("strong112", "handle finish get data time" + String.valueOf(System.currentTimeMillis() - time));
		boolean flag = false;
		// Only a result code equal to Config.WEPI_HTTP_STATUS counts as success; the JSON from the
		// content extend is parsed and stored before true is returned.
		if (mResponse != null && mResponse.getResultCode() == Config.WEPI_HTTP_STATUS) {
			flag = downloadSucessOrNot;
			String value = mResponse.getExtend("content");
			addEnterprise(value);
		}
		return flag;
		
	}

	/**
	 * 解析企业通讯录
	 * 
	 * @param json
	 */
	private void addEnterprise(String json) {
		// An empty body returns before any DAO call, so the previously stored directory is left as
		// it was.
		if (StringUtils.isEmpty(json)) {
			return;
		}

		DeptDao mDepDao = (DeptDao) DaoFactory.getInstance().getDao(DeptDao.class);
		UserDao mUserDao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
		PositionDao mPositionDao = (PositionDao) DaoFactory.getInstance().getDao(PositionDao.class);
		ConstContactDao mConstDao = (ConstContactDao) DaoFactory.getInstance().getDao(ConstContactDao.class);
		StringReader dataReader = new StringReader(json);
		JsonReader jr = new JsonReader(dataReader);
		try {
			List depts = new ArrayList();
			// The body is a JSON array of department objects, read with JsonReader one department
			// at a time.
			jr.beginArray();
			while (jr.hasNext()) {
				parseDept(jr, depts);
			}
			jr.endArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("strong112", "ready to insert data " + String.valueOf(System.currentTimeMillis() - time));
		if (mAllDepModel != null && mAllDepModel.size() > 0) {
			mDepDao.addEntDep(mAllDepModel, true);
		}
		if (mAllUserModel != null && mAllUserModel.size() > 0) {
			mUserDao.addUser(mAllUserModel, "E", true);
		}
		if (mAllOrgInformModel != null && mAllOrgInformModel.size() > 0) {
			mPositionDao.addPosition(mAllOrgInformModel, true);
		}
		
		// Constant contacts are removed after every non-empty body, once the new directory has
		// been inserted.
		mConstDao.removeAllUser();
	}

	/**
	 * Reads one department object field by field, with its user array handed to parseUsers, then
	 * queues the finished department and lets addUser derive user and position rows from it.
	 */
	private void parseDept(JsonReader jr, List depts) throws IOException {
		jr.beginObject();
		EntDepModel dept = new EntDepModel();
		while (jr.hasNext()) {
			String propName = jr.nextName();
			if ("orgId".equals(propName)) {
				dept.setOrgId(jr.nextString());
			} else if ("orgName".equals(propName)) {
				dept.setOrgName(jr.nextString());
			} else if ("userCount".equals(propName)) {
				dept.setUserCount(jr.nextString());
			} else if ("orgCode".equals(propName)) {
				dept.setOrgCode(jr.nextString());
			} else if ("childOrgCount".equals(propName)) {
				dept.setChildOrgCount(jr.nextString());
			} else if ("lastUpdateTime".equals(propName)) {
				dept.setLastUpdateTime(jr.nextString());
			} else if ("parentId".equals(propName)) {
				dept.setParentId(jr.nextString());
			} else if ("status".equals(propName)) {
				dept.setStatus(jr.nextString());
			} else if ("enabled".equals(propName)) {
				dept.setEnabled(jr.nextBoolean());
			} else if ("secUserVo".equals(propName)) {
				parseUsers(jr, dept);
			}
		}
		jr.endObject();
		// addUser must come after endObject so that the department's orgId and users are fully
		// set.
		mAllDepModel.add(dept);
		addUser(dept, gsonInstance);
	}

	/**
	 * Users without a userId are dropped before they reach the department.
	 */
	private void parseUsers(JsonReader jr, EntDepModel dept) throws IOException {
		List<UserModel> users = new ArrayList<UserModel>();
		jr.beginArray();
		while (jr.hasNext()) {
			UserModel user = parseSingleUser(jr);
			if (user != null && user.getUserId() != null) {
				users.add(user);
			}
		}
		jr.endArray();
		dept.addUsers(users);
	}

	/**
	 * Fills a UserModel from one user object; phone and position are handed to helper methods.
	 */
	private UserModel parseSingleUser(JsonReader jr) throws IOException {
		UserModel user = new UserModel();
		jr.beginObject();
		while (jr.hasNext()) {
			String propName = jr.nextName();
			if ("userId".equals(propName)) {
				user.setUserId(jr.nextString());
			} else if ("nickname".equals(propName)) {
				user.setNickname(jr.nextString());
			} else if ("realname".equals(propName)) {
				user.setRealname(jr.nextString());
			} else if ("account".equals(propName)) {
				user.setAccount(jr.nextString());
			} else if ("email".equals(propName)) {
				user.setEmail(jr.nextString());
			} else if ("sex".equals(propName)) {
				user.setSex(jr.nextString());
			} else if ("phone".equals(propName)) {
				parsePhone(jr, user);
			} else if ("enabled".equals(propName)) {
				user.setEnabled(jr.nextBoolean());
			} else if ("sortWeight".equals(propName)) {
				user.setSortWeight(jr.nextInt());
			} else if ("position".equals(propName)) {
				parsePosition(jr, user);
			}
		}
		jr.endObject();
		return user;
	}

	private void parsePhone(JsonReader jr, UserModel user) {

	}

	/**
	 * The position arrives as a string; only one shaped like a JSON array ("[...]") is parsed into
	 * OrgInformModel items, and otherwise an empty list is stored on the user.
	 */
	private OrgInformModel parsePosition(JsonReader jr, UserModel user) throws IOException {
		List<OrgInformModel> orgPosItems = new ArrayList<OrgInformModel>();
		String pos = jr.nextString();
		if (pos != null && pos.startsWith("[") && pos.endsWith("]")) {
			Type listType = new TypeToken<List<OrgInformModel>>() {
			}.getType();
			orgPosItems.addAll((List<OrgInformModel>) gsonInstance.fromJson(pos, listType));
		}
		// kept on the user, where addPosition takes its position row from
		user.setPosition(gsonInstance.toJsonTree(orgPosItems));
		// 只取第一个职位
		return (orgPosItems != null && orgPosItems.size() > 0) ? orgPosItems.get(0) : null;
	}
	
	/**
	 * 解析部门下的用户，若当前用户在该部门中，则记录为同部门推荐人
	 * 
	 * @param
	 */
	public void addUser(EntDepModel mDepModel, Gson mgson) {
		// Each secUserVo element is deserialized with Gson into a UserModel, given a position row
		// and added to mAllUserModel; mFlag records whether UserId is among them.
		boolean mFlag = false;
		List<UserModel> userList = new ArrayList<UserModel>();
		if (mDepModel != null && mgson != null) {
			if (mDepModel.getSecUserVo() != null && !mDepModel.getSecUserVo().equals("[]") && mDepModel.getSecUserVo().getAsJsonArray().size() > 0) {
				JsonArray mArray = mDepModel.getSecUserVo().getAsJsonArray();
				String orgId = mDepModel.getOrgId();
				for (JsonElement je : mArray) {
					UserModel baseModel = mgson.fromJson(je.toString(), UserModel.class);
					if (baseModel != null) {
						addPosition(baseModel, mgson, orgId);
						mAllUserModel.add(baseModel);
						userList.add(baseModel);
						// 判断用户是否是自己所在部门
						if (baseModel.getUserId() != null && baseModel.getUserId().equals(UserId)) {
							mFlag = true;
						}
					}

				}
				// 该部门是自己所在的部门时，记录同部门的人
				if (mFlag && sameUserPerson.size() <= 0) {
					sameUserPerson.addAll(userList);
				}
			}
		}

	}

	/**
	 * 解析用户的职位信息，没有职位时以所在部门生成一条空职位记录
	 * 
	 * @param
	 */
	public void addPosition(UserModel baseModel, Gson mgson, String orgId) {
		// The first array entry becomes the position row, tagged with the user's id; with no
		// positions, a row carrying this department's orgId and an empty position is added, so
		// each call adds exactly one row.
		if (baseModel != null && mgson != null && baseModel.getPosition() != null && !baseModel.getPosition().equals("[]") && baseModel.getPosition().getAsJsonArray().size() > 0) {
			JsonArray mArray = baseModel.getPosition().getAsJsonArray();
			OrgInformModel mModel = mgson.fromJson(mArray.get(0).toString(), OrgInformModel.class);
			mModel.setUserId(baseModel.getUserId());
			mAllOrgInformModel.add(mModel);
		} else {
			OrgInformModel emptyPosition = new OrgInformModel();
			emptyPosition.setOrgId(orgId);
			emptyPosition.setPosition("");
			emptyPosition.setUserId(baseModel.getUserId());
			mAllOrgInformModel.add(emptyPosition);
		}

	}

}
