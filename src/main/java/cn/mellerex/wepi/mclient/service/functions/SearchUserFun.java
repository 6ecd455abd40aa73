/*
 * Searches users by keyword, on the server or in the local database, as chosen by the
 * IS_NETWORK_SEARCH_USER extension. The server path posts a paged query and converts the results
 * to UserModel. If a short page marks the end and justEnt is "false", it also appends local
 * matches and sets result code 1; a failed call yields result code 2. The local path can limit the
 * search to departments the user manages, turning the powerData ids and their sub-departments into
 * an ORG_ID SQL clause.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.contacts.DbOperation;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.DeptDao;
import cn.mellerex.wepi.mclient.dao.UserDao;
import cn.mellerex.wepi.mclient.framework.base.ModelList;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.EntDepModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.model.vo.ShareUserModel;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchUserFun implements Function {
	
	@Override
	public void init(Map<String, String> params) {
	}

	@Override
	public Response execute(Request request) {
		String keyWord = request.getExtend("key");
		String justEnt = request.getExtend("justEnt");
		String isNetWorkSearchUser = request.getExtend("IS_NETWORK_SEARCH_USER");
		// Each flag is true only for the exact string "true"; a missing extension gives false.
		boolean isOnly189Mail = Boolean.TRUE.toString().equals(request.getExtend("ONLY_MAIL189"));
		boolean isFilterLC = Boolean.TRUE.toString().equals(request.getExtend("FILTER_L_CONTACT"));
		boolean isShowNodeAll = Boolean.TRUE.toString().equals(request.getExtend("showAllNode"));
		boolean isSaveNodeIsChilde = Boolean.TRUE.toString().equals(request.getExtend("saveNodeIsChilde"));
		boolean mFlag = false;
		String orgSql = "";
		ModelList<UserModel> mTemp;
		UserDao mUserDao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
		Response mResp;
		if ("NETWORK_SEARCH_USER".equals(isNetWorkSearchUser)) {
			NetworkServiceHelper helper = new NetworkServiceHelper();
			String page = request.getExtend("PAG");
			String mKeyWord = request.getExtend("userName");
			helper.setBodyAction("22");
			helper.setHeadTo("S2003");
			helper.setHeadType("2003");
			helper.setBodySize(page);
			mResp = helper.doSyncPost(request, ShareUserModel.class);
			List<UserModel> userList = new ArrayList<UserModel>();
			// Success means the response's result code equals Config.WEPI_HTTP_STATUS.
			if (mResp != null && Config.WEPI_HTTP_STATUS == mResp.getResultCode()) {
				@SuppressWarnings("unchecked")
				List<ShareUserModel> list = (List<ShareUserModel>) mResp.getResultList();
				userList.addAll(DbOperation.shareUserModelToUserModel(list));
				// PAG must have the form "start-size"; "1-20" gives 20, and a value without a dash
				// throws ArrayIndexOutOfBoundsException.
				int pageSize = Integer.parseInt(page.split("-")[1]);
				// Example: PAG "1-20" with 12 users returned gives 12 < 20, so local matches are
				// added.
				if (list.size() < pageSize && "false".equals(justEnt)) { // 当返回结果小于页大小时，说明已经全部返回，所以要翻页
					// Wraps the userName keyword for a LIKE match, for example "li" becomes
					// "%li%", unless it already holds a wildcard.
					if (!mKeyWord.contains("%")) {
						mKeyWord = "%" + mKeyWord + "%";
					}
					List<UserModel> mLocUserList = mUserDao.getLocContactKeyWordSearch(mKeyWord);
					if (mLocUserList != null && mLocUserList.size() > 0) {
						userList.addAll(mLocUserList);
					}
					mResp.setResultCode(1); // 表示次级翻页，用于购物车
				}
				mResp.putList(userList);
			} else {
				if (mResp == null) {
					mResp = new Response();
				}
				mResp.setResultCode(2);
			}
		} else {
			// The split runs even when showAllNode is true, so powerData must be present on this
			// path.
			String[] powers = request.getExtend("powerData").split(",");
			if (!isShowNodeAll) {// 一般非可视化的用户希望能够在自己管理的下级搜索， 所以获取用户的节点字段
				orgSql =  getUserPowerNodeAll(powers);
			}
			// mFlag stays false unless justEnt parses as true.
			if (justEnt != null && !justEnt.equals("")) {
				mFlag = Boolean.parseBoolean(justEnt);
			}
			List<UserModel> mUserList = mUserDao.getKeyWordSearch(keyWord, mFlag, isOnly189Mail, isFilterLC, orgSql);
			mTemp = new ModelList<UserModel>();
			if (mUserList != null && mUserList.size() > 0) {
				mTemp.addModelList(mUserList); 
			}
			// The result is a ModelList that is empty when nothing matched.
			mResp = new Response();
			mResp.setResult(mTemp);
		}
		return mResp;
	}
	
	/**
	 * 获取用户维护的节点SQL
	 *@MethodName:getUserPowerNodeAll
	 *@param powers
	 *@return
	 */ 
	private String getUserPowerNodeAll(String[] powers) {
		DeptDao mDeptDao = (DeptDao) DaoFactory.getInstance().getDao(DeptDao.class);
		Set<EntDepModel> powerList = new HashSet<EntDepModel>();
		// 先用权限中的节点查询所对应的部门ID 然后在根据ID获取所对应部门的所有下级的部门
		List<EntDepModel> powersList = mDeptDao.queryOrgIdInfo(powers);
		for (int i = 0; i < powersList.size(); i++) {
			powerList.add(powersList.get(i));
			// Each managed department is added together with all departments found under its org
			// code.
			List<EntDepModel> childDep = mDeptDao.selectSubOrg(powersList.get(i).getOrgCode());
			powerList.addAll(childDep);
		}
		return getUserPowerNodeAll(powerList);
	}

	/**
	 * 获得用户维护的节点SQL片段
	 * 
	 *@MethodName:getUserPowerNodeAll
	 *@param powerList
	 *@return
	 */
	private String getUserPowerNodeAll(Set<EntDepModel> powerList) {
		// Example: ids A and B build " and ( ORG_ID='A' or ORG_ID='B' or "; cutting at the last
		// "or" and closing gives " and ( ORG_ID='A' or ORG_ID='B' )".
		String orgSql = " and ( ";
		for (EntDepModel entDepModel : powerList) {
			// 转义单引号，防止拼接的SQL被篡改
			orgSql += "ORG_ID='" + String.valueOf(entDepModel.getOrgId()).replace("'", "''") + "' or ";
		}
		if (powerList.size() == 0) {
			// An empty set yields an empty clause, so the search is not limited by department.
			orgSql = "";
		} else {
			orgSql = orgSql.substring(0, orgSql.lastIndexOf("or")) + ")";
		}
		return orgSql;
	}

}
