/*
 * Marks or unmarks a department in a caller-supplied set of selected org ids, and gathers the
 * users of its child departments. execute copies the request model and its extension flags into
 * fields and looks up the current department. It then runs handlePreOrg, which climbs through
 * parent departments adding or removing each visited id. When not entered from the enterprise
 * entry, it also runs handleSubOrg, which loads visible children and fetches their users either
 * from the server or from the local user table. Users gather in mUserList and mUserSet, and
 * tempSelectOrg records ids added on the climb so the server path can undo them if the user limit
 * would be exceeded.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.contacts.DbOperation;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.DeptDao;
import cn.mellerex.wepi.mclient.dao.UserDao;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ContactQueryPreDepModel;
import cn.mellerex.wepi.mclient.model.db.EntDepModel;
import cn.mellerex.wepi.mclient.model.db.SelectOrgModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.model.vo.ShareOrgMolde;
import cn.mellerex.wepi.mclient.model.vo.ShareUserModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 查询本地机构的上级机构，直到不满足向上级联选择为止
 *
 */
public class OrgQueryFatherFun implements Function {
	
	/**
	 * Child departments loaded and filtered by handleSubOrg; the same list is then used to fetch
	 * users and to mark children.
	 */
	private List<EntDepModel> mEntDepModelList = null;
	/**
	 * Ids of users collected so far; its size is subtracted from maxUserNumber to get the room
	 * left for a server query.
	 */
	private Set<String> mUserSet = new HashSet<String>();
	private List<UserModel> mUserList = new ArrayList<UserModel>();
	/**
	 * When non-empty and isShowContactAll is false, departments whose ids are absent from it are
	 * dropped from sibling and child lists.
	 */
	private List<String> showNodes;
	private boolean isOnlyMail189 = false;
	private boolean isHideContactInfo = false;
	private boolean isShowContactAll = false;
	private String entContactPermissions;
	
	private BaseSharedPreferences sp;
	private String userId;
	private String contactsTypeBig;
	private int maxUserNumber = 0;
	private boolean isExceedUser = false;
	/**
	 * Ids this call added to the org set while climbing; only adds are recorded, so netWorkOrgUser
	 * can remove exactly these on overflow.
	 */
	private List<String> tempSelectOrg;
	/**
	 * Held in a field so netWorkOrgUser can set the result code while the handlers run.
	 */
	private Response mResp;
	@Override
	public void init(Map<String, String> params) {
	
	}

	@SuppressWarnings("unchecked")
	@Override
	public Response execute(Request request) {
		// Created before the handlers because netWorkOrgUser writes its result code into it.
		mResp = new Response();
		// 本地判断联系人接口类型,由大接口还是子接口获取联系人列表
		sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
		userId = sp.getString(SPConfig.LOG_USER_ID, "");
		// Defaults to "1"; only the value "0" makes handleSubOrg use the server query.
		contactsTypeBig = sp.getStringByUserId(userId, "CONTACTS_TYPE_BIG", "1");
		
		DeptDao mDeptDao = (DeptDao) DaoFactory.getInstance().getDao(DeptDao.class);
		UserDao mUserDao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
		
		ContactQueryPreDepModel mRepModel = (ContactQueryPreDepModel) request.getParam();
		// Rebuilt on each call so an overflow undoes only this call's additions.
		tempSelectOrg = new ArrayList<String>();
		/**
		 * 获取本级部门信息
		 */
		EntDepModel mModel = queryDep(mDeptDao, mRepModel.getCurrentOrgId());
		showNodes = mRepModel.getShowNodes();
		isOnlyMail189 = Boolean.parseBoolean(request.getExtend("isOnlyMail189"));
		isHideContactInfo = Boolean.parseBoolean(request.getExtend("FILTER_HIDE_CONTACT_INFO"));
		isShowContactAll = Boolean.parseBoolean(request.getExtend("isShowContactAll"));
		entContactPermissions = request.getExtend("entContactPermissions");
		// Integer.parseInt throws NumberFormatException if MAX_USER_NUMBER is missing or not
		// numeric, which aborts the whole call.
		maxUserNumber = Integer.parseInt(request.getExtend("MAX_USER_NUMBER"));
		// If the current department is not found, neither handler runs and the result carries
		// empty user lists.
		if (mModel != null) {
			if (mRepModel.ismIsEntEntry()) { 
				// 如果是从企业入口进入的需要获取本级和上级，以及本级下的所有一级（异常情况有可能不是一级），只获取上级即可
				handlePreOrg(mDeptDao, mModel, mRepModel.ismIsAddDep(), mRepModel.getSelectOrgSet());
			} else {
				// 正常逻辑
				// 用本部门和上级部门进行比较，如果有子部门则不处理直到没有子部门则进行缓存。
				handlePreOrg(mDeptDao, mModel, mRepModel.ismIsAddDep(), mRepModel.getSelectOrgSet());
				// 在缓存后如果有子部门则查询其用户、添加子部门。
				handleSubOrg(mDeptDao, mModel, mUserDao, mRepModel.ismIsAddDep(), mRepModel.getSelectOrgSet());
				
			}
		}
		
		// Changes to the selected org set are made on the set passed to the handlers; the result
		// itself carries only the users and the add flag.
		SelectOrgModel mSelectOrgModel = new SelectOrgModel();
		mSelectOrgModel.setSelectUserList(mUserList);
		mSelectOrgModel.setSelectUserSet(mUserSet);
		mSelectOrgModel.setmIsAdd(mRepModel.ismIsAddDep());
		mResp.setResult(mSelectOrgModel);
		return mResp;
	}
	
	/**
	 * 查询本机构信息
	 *@MethodName:queryDep
	 *@param mDeptDao
	 *@param orgId
	 *@return
	 */
	public EntDepModel queryDep(DeptDao mDeptDao, String orgId) {
		EntDepModel mModel = mDeptDao.queryOrgById(orgId);
		return mModel;
	}

	/**
	 * 处理上级联查逻辑
	 *@MethodName:handlePreOrg
	 *@param mDeptDao
	 *@param mModel
	 *@param isAdd 
	 *@param orgIdSet 
	 */
	public void handlePreOrg(DeptDao mDeptDao, EntDepModel mModel, boolean isAdd, Set<String> orgIdSet) {
		// The climb stops when there is no parent or the parent has no parent id, so the highest
		// department touched is one whose parent is top level; that parent is never marked.
		EntDepModel mFatherModel = mDeptDao.queryPreOrgById(mModel.getParentId());
		if (mFatherModel == null || mFatherModel.getParentId() == null || mFatherModel.getParentId().equals("")) {
			// 没有上级部门直接返回
			if (isAdd) {
				orgIdSet.add(mModel.getOrgId());
				tempSelectOrg.add(mModel.getOrgId());
			} else {
				orgIdSet.remove(mModel.getOrgId());
			}
			return;
		}
		// Compares child counts of parent and current department; for example, parent 3 and self 2
		// give 1, so the current department is marked and the climb continues. Non-numeric counts
		// throw NumberFormatException.
		if ((Integer.parseInt(mFatherModel.getChildOrgCount()) - Integer.parseInt(mModel.getChildOrgCount())) == 1) {
			// 只要上级机构只有一个子部门也就是自己要么为选中要么取消选中直接处理其上级机构
			if (isAdd) { 
				orgIdSet.add(mModel.getOrgId());
				tempSelectOrg.add(mModel.getOrgId());
			} else {
				orgIdSet.remove(mModel.getOrgId());
			}
			handlePreOrg(mDeptDao, mFatherModel, isAdd, orgIdSet);
		} else if ((Integer.parseInt(mFatherModel.getChildOrgCount()) - Integer.parseInt(mModel.getChildOrgCount())) > 1) {
			// 此时要查询出这个部门的同级部门查看是否已经存在列表里面如果存在继续向上如果不存在直接跳出该for循环返回。
			orgIdSet.add(mModel.getOrgId());
			// Departments listed under the parent's id, which the loop below compares against the
			// set.
			List<EntDepModel> mEntDepList = mDeptDao.queryDepartByOrg(mFatherModel.getOrgId());
			if (!isShowContactAll) {
				for (int i = 0; i < mEntDepList.size(); i++) {
					if (showNodes != null && showNodes.size() > 0) {
						if (!showNodes.contains(mEntDepList.get(i).getOrgId())) {
							mEntDepList.remove(mEntDepList.get(i));
							// Stepping back after a removal makes the element shifted into slot i
							// get checked instead of skipped.
							i--;
						}
					}
				}
			}
			// Stays true only if every remaining listed department id is in the set; an empty list
			// leaves it true.
			boolean mIsEnough = true;
			for (int i = 0; i < mEntDepList.size(); i++) {
				if (!orgIdSet.contains(mEntDepList.get(i).getOrgId())) {
					mIsEnough = false;
					break;
				}
			}
			// Net effect: on add the id stays in the set and is recorded in tempSelectOrg; on
			// remove it ends up absent.
			orgIdSet.remove(mModel.getOrgId());
			if (isAdd) {
				orgIdSet.add(mModel.getOrgId());
				tempSelectOrg.add(mModel.getOrgId());
			} else {
				orgIdSet.remove(mModel.getOrgId());
			}
			// The climb continues only when all visible siblings are selected; otherwise ancestors
			// keep their current state.
			if (mIsEnough) {
				handlePreOrg(mDeptDao, mFatherModel, isAdd, orgIdSet);
			}
		} else {
			// A difference of zero or less is handled like the single-child case: mark and keep
			// climbing.
			if (isAdd) { 
				orgIdSet.add(mModel.getOrgId());
				tempSelectOrg.add(mModel.getOrgId());
			} else {
				orgIdSet.remove(mModel.getOrgId());
			}
			handlePreOrg(mDeptDao, mFatherModel, isAdd, orgIdSet);
		}
	}

	/**
	 * 获取子部门的信息
	 *@MethodName:handleSubOrg
	 *@param mDeptDao
	 *@param mModel
	 *@param mUserDao
	 *@param isAdd
	 *@param orgIdSet
	 */
	public void handleSubOrg(DeptDao mDeptDao, EntDepModel mModel, UserDao mUserDao, boolean isAdd, Set<String> orgIdSet) {
		// Children are looked up by org code and stored in the field.
		mEntDepModelList = mDeptDao.selectSubOrg(mModel.getOrgCode());
		if (!isShowContactAll) {
			for (int i = 0; i < mEntDepModelList.size(); i++) {
				if (showNodes != null && showNodes.size() > 0) {
					if (!showNodes.contains(mEntDepModelList.get(i).getOrgId())) {
						mEntDepModelList.remove(mEntDepModelList.get(i));
						i--;
					}
				}
			}
		}
		// With no visible children there are no users to fetch and nothing to mark.
		if (mEntDepModelList == null || mEntDepModelList.size() <=0) {
			return;
		}
		if ("0".equals(contactsTypeBig)) {
			netWorkOrgUser(mEntDepModelList, orgIdSet);
			// On overflow the children are left unmarked and the ids added on the climb have
			// already been removed.
			if (isExceedUser) {
				return;
			}
		} else {
			getSubOrgUser(mEntDepModelList, mUserDao);
		}
		// Children are marked only after their users have been fetched.
		for (int i = 0; i < mEntDepModelList.size(); i++) {
			if (isAdd) {
				orgIdSet.add(mEntDepModelList.get(i).getOrgId());
			} else {
				orgIdSet.remove(mEntDepModelList.get(i).getOrgId());
			}
		}
		return;
	}

	/**
	 * 网络接口获取人员
	 * @MethodName:netWorkOrgUser
	 * @param mEntDepModelList
	 * @param orgIdSet
	 */
	private void netWorkOrgUser(List<EntDepModel> mEntDepModelList, Set<String> orgIdSet) {
		String[] orgs = new String[mEntDepModelList.size()];
		int orgsUserNumber = 0;
		for (int i = 0; i < mEntDepModelList.size(); i++) {
			orgs[i] = mEntDepModelList.get(i).getOrgId();
			// Sums each child's userCount; a null or non-numeric count throws
			// NumberFormatException.
			orgsUserNumber = orgsUserNumber + Integer.parseInt(mEntDepModelList.get(i).getUserCount());
		}
		// Room left under the cap; for example, max 500 with 120 users collected gives 380, so
		// children totalling 400 users trigger the overflow branch.
		int pageSize = maxUserNumber - mUserSet.size();
		if (pageSize < orgsUserNumber) {
			// Sets result code 10000000 and the overflow flag, then drops every id recorded in
			// tempSelectOrg from the set.
			mResp.setResultCode(10000000);
			isExceedUser = true;
			for (int i = 0; i < tempSelectOrg.size(); i++) {
				orgIdSet.remove(tempSelectOrg.get(i));
			}
		} else {
			NetworkServiceHelper helper = new NetworkServiceHelper();
			helper.setBodyAction("11");
			helper.setHeadTo("S2003");
			helper.setHeadType("2003");
			// Requests a single range sized to the remaining room, such as "1-380".
			helper.setBodySize("1-" + pageSize);
			Request req = new Request();
			ShareOrgMolde model = new ShareOrgMolde();
			// The email and hide-contact filters are set only when their flags are true; otherwise
			// the model keeps its defaults.
			if (isOnlyMail189) {
				model.hasEmail = "1";
			}
			if (isHideContactInfo) {
				model.hasHideContactInfo = "0";
			}
			model.orgIds = orgs; 
			req.putParam(model);
			Response resp = helper.doSyncPost(req, ShareUserModel.class);
			// Users are taken only when a response exists and the global Config.WEPI_HTTP_STATUS
			// equals 0.
			if (resp != null && Config.WEPI_HTTP_STATUS == 0) {
				List<ShareUserModel> list = (List<ShareUserModel>) resp.getResultList();
				List<UserModel> userList = new ArrayList<UserModel>();
				
				if (list != null && list.size()>0) {
					userList = DbOperation.shareUserModelToUserModel(list);
					// getUserSet returns null for an empty list, hence the check below.
					Set<String> userIds = getUserSet(userList); // 为将要显示的用户进行
					if (userIds != null) {
						mUserSet.addAll(userIds);
					}
					mUserList.addAll(userList);
				}
			}
			// The server's result code is copied even when no users were added.
			if (resp != null) {
				mResp.setResultCode(resp.getResultCode());
			}
		}
	}

	/**
	 *  获取子机构的用户信息
	 * 
	 *@MethodName:getSubOrgUser
	 *@param mEntDepModelList 
	 *@param mUserDao 
	 */
	private void getSubOrgUser(List<EntDepModel> mEntDepModelList, UserDao mUserDao) {
		if (mEntDepModelList != null && mEntDepModelList.size() > 0) {
			for (int i = 0; i < mEntDepModelList.size(); i++) {
				// Each child is queried separately; getUserByOrg skips children with no users.
				List<UserModel> mTemp = getUserByOrg(mEntDepModelList.get(i), mUserDao, isOnlyMail189, isHideContactInfo);
				if (mTemp != null && mTemp.size() > 0) {
					Set<String> userIds = getUserSet(mTemp);
					if (userIds != null) {
						mUserSet.addAll(userIds);
					}
					mUserList.addAll(mTemp);
				}
			}
		}
	}
	
	/**
	 * 将用户信息转用set保存起来。
	 *@MethodName:getUserSet
	 *@param mTemp
	 *@return
	 */
	private Set<String> getUserSet(List<UserModel> mTemp) {
		// Returns null rather than an empty set for null or empty input, so callers null-check.
		Set<String> dataSet = null;
		if (mTemp != null && mTemp.size() > 0) {
			dataSet = new HashSet<String>();
			for (int i = 0; i < mTemp.size(); i++) {
				dataSet.add(mTemp.get(i).getUserId());
			}
		}
		return dataSet;
	}
	
	/**
	 * 获取组织结构下所有用户信息
	 * 
	 *@MethodName:getUserByOrg
	 *@param mEntModel
	 *@param mUserDao
	 *@param isOnlyMail189
	 *@param isHideContactInfo
	 *@return
	 */
	private List<UserModel> getUserByOrg(EntDepModel mEntModel, UserDao mUserDao, boolean isOnlyMail189, boolean isHideContactInfo) {
		List<UserModel> mSelectList = null;
		// A null, empty or non-positive userCount skips the query and returns null; a non-numeric
		// count throws.
		if (mEntModel.getUserCount() != null && !mEntModel.getUserCount().equals("") && Integer.parseInt(mEntModel.getUserCount()) > 0) {
			mSelectList = mUserDao.queryUserByOrgId(mEntModel.getOrgId(), isOnlyMail189, isHideContactInfo);
		}
		return mSelectList;
	}

}
