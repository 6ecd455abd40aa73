/*
 * Works out which departments count as selected for a list of chosen people. execute records every
 * passed user id and counts, per department, how many chosen type "E" users hold a position in it.
 * A department is kept once that count reaches its stored user count, and OrgQueryFatherFun then
 * handles its parent chain with the same set. The org set and the user set go back in an
 * EntryContactModel.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.DeptDao;
import cn.mellerex.wepi.mclient.dao.PositionDao;
import cn.mellerex.wepi.mclient.framework.base.ModelList;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.EntryContactModel;
import cn.mellerex.wepi.mclient.model.db.EntDepModel;
import cn.mellerex.wepi.mclient.model.db.OrgInformModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EntryContactFun implements Function {

	/**
	 * Stays null when no users are passed, so the model then carries a null org set.
	 */
	Set<String> mSelectOrg;
	/**
	 * Filled across calls and not cleared in this class, so a reused instance keeps ids from
	 * earlier requests.
	 */
	private Set<String> mSelectUser = new HashSet<String>();

	@Override
	public void init(Map<String, String> params) {

	}

	@Override
	public Response execute(Request request) {
		ModelList<UserModel> mPassPerson = (ModelList<UserModel>) request
				.getParam();
		if (mPassPerson != null && mPassPerson.getModels() != null
				&& mPassPerson.getModels().size() > 0) {
			Map<String, Integer> mTemp = getFilter(mPassPerson.getModels());
			mSelectOrg = getDepartmentId(mTemp);
		}
		EntryContactModel mEntryModel = new EntryContactModel();
		mEntryModel.setmOrgSet(mSelectOrg);
		mEntryModel.setmUserSet(mSelectUser);
		Response mRespon = new Response();
		mRespon.setResult(mEntryModel);
		return mRespon;
	}

	private Map<String, Integer> getFilter(List<UserModel> mPassPer) {
		Map<String, Integer> mMap = new HashMap<String, Integer>();
		for (int i = 0; i < mPassPer.size(); i++) {
			// Every passed user id is recorded, whatever its type.
			mSelectUser.add(mPassPer.get(i).getUserId());
			if (mPassPer.get(i).getType() != null
					&& !mPassPer.get(i).getType().equals("")
					&& mPassPer.get(i).getType()
							.equals("E")) {
				List<String> mUserModelist = null;
				// Positions are looked up only when the user has no orgId, so a type "E" user that
				// already has one adds no counts.
				if (mPassPer.get(i).getOrgId() == null
						|| mPassPer.get(i).getOrgId().equals("")) {
					mUserModelist = getUserOrgId(mPassPer.get(i));
				}
				if (mUserModelist != null && mUserModelist.size() > 0) {
					for (String mUserModel : mUserModelist) {
						if (mUserModel != null) {
							// Each position adds one, so a user with two positions in the same org
							// counts twice. For example, three chosen users positioned in org A
							// give A → 3.
							if (mMap.get(mUserModel) != null) {
								int count = mMap.get(mUserModel);
								mMap.put(mUserModel, count + 1);
							} else {
								mMap.put(mUserModel, 1);
							}
						}
					}
				}
			}
		}
		return mMap;
	}

	private List<String> getUserOrgId(UserModel mUserModle) {
		PositionDao mPositonDao = (PositionDao) DaoFactory.getInstance()
				.getDao(PositionDao.class);
		List<OrgInformModel> mPosList = mPositonDao
				.queryUserPosById(mUserModle.getUserId());
		List<String> mTempList = null;
		if (mPosList != null && mPosList.size() > 0) {
			mTempList = new ArrayList<String>();
			for (int i = 0; i < mPosList.size(); i++) {
				mTempList.add(mPosList.get(i).getOrgId());
			}
		}
		return mTempList;
	}

	private Set<String> getDepartmentId(Map<String, Integer> temp) {
		Set<String> mSelectDep = new HashSet<String>();
		DeptDao mDeptDao = (DeptDao) DaoFactory.getInstance().getDao(
				DeptDao.class);
		for (Iterator<Map.Entry<String, Integer>> iter = temp.entrySet()
				.iterator(); iter.hasNext();) {
			Map.Entry<String, Integer> entry = iter.next();
			String orgId = entry.getKey();
			Integer mCount = entry.getValue();
			// A department selected here is also passed, with the shared set, through
			// handlePreOrg.
			if (isEnought(orgId, mCount)) {
				mSelectDep.add(orgId);
				OrgQueryFatherFun mFun = new OrgQueryFatherFun();
				EntDepModel mDep = mFun.queryDep(mDeptDao, orgId);
				mFun.handlePreOrg(mDeptDao, mDep, true, mSelectDep);
			}
		}
		return mSelectDep;
	}

	private boolean isEnought(String orgId, Integer mCount) {
		DeptDao mDeptDao = (DeptDao) DaoFactory.getInstance().getDao(
				DeptDao.class);
		EntDepModel mModel = mDeptDao.queryOrgById(orgId);
		// userCount must be a decimal string. For example, a count of 3 against userCount "3"
		// selects the department, while a count of 2 does not.
		return mCount >= Integer.parseInt(mModel.getUserCount());
	}


}
