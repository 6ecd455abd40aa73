/*
 * Lists the positions a user holds, each paired with its department name and a dash-joined path of
 * ancestor department names. For every position whose department exists, execute builds a
 * QueryUserPosModel. getOrgNameAll prepends ancestor names into the shared orgNameAlls field and
 * orgNameAllProcess trims the trailing dash. That shared field has to be cleared before each
 * position, as the loop does.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.DeptDao;
import cn.mellerex.wepi.mclient.dao.PositionDao;
import cn.mellerex.wepi.mclient.framework.base.ModelList;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.EntDepModel;
import cn.mellerex.wepi.mclient.model.db.OrgInformModel;
import cn.mellerex.wepi.mclient.model.db.QueryUserPosModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QueryUserPositionFun implements Function {
	/**
	 * The ancestor walk stops at the department with this id; when it is empty the walk stops at
	 * once and the path is empty.
	 */
	private String companyId = "";
	private String orgNameAlls = "";

	@Override
	public void init(Map<String, String> params) {
	}

	@Override
	public Response execute(Request request) {
		companyId = BaseSharedPreferences.getInstance(WepiApp.getInstance()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
		UserModel mUserModel = (UserModel) request.getParam();
		PositionDao mPositionDao = (PositionDao) DaoFactory.getInstance().getDao(PositionDao.class);
		// Positions whose department cannot be found are skipped.
		List<OrgInformModel> mPosList = mPositionDao.queryUserPosById(mUserModel.getUserId());
		List<QueryUserPosModel> mQueryUserModel = new ArrayList<QueryUserPosModel>();
		if (mPosList != null && mPosList.size() > 0) {
			for (int i = 0; i < mPosList.size(); i++) {
				EntDepModel mDepModel = getOrgById(mPosList.get(i).getOrgId());
				// Cleared per position so the previous position's path does not carry over.
				orgNameAlls = "";
				if (mDepModel != null) {
					QueryUserPosModel mTemp = new QueryUserPosModel();
					mTemp.setmPosModel(mPosList.get(i));
					mTemp.setmOrgName(mDepModel.getOrgName()); //机构名
					// Example: D under C under B, whose parent is company A. Starting from D's
					// parent C gives "C-", then B gives "B-C-", then A matches companyId and
					// stops; trimming yields "B-C". D's own name is not in the path.
					getOrgNameAll(mDepModel);
					orgNameAllProcess();
					mTemp.setmOrgNameAll(orgNameAlls);
					mQueryUserModel.add(mTemp);
				}
			}
		}
		Response mRespon = new Response();
		ModelList<QueryUserPosModel> mModelList = new ModelList<QueryUserPosModel>();
		mModelList.addModelList(mQueryUserModel);
		mRespon.setResult(mModelList);
		return mRespon;
	}
	
	/**
	 * 去掉机构名称后面的“-”号
	 */
	private void orgNameAllProcess() {
		// Every prepend ends in "-", so removing the last character removes exactly that dash.
		if (StringUtils.isEmpty(orgNameAlls) || orgNameAlls.length() <= 0) return;
		orgNameAlls = orgNameAlls.substring(0, orgNameAlls.length() - 1);
	}

	/**
	 * 获取机构及上级机构名称
	 * @MethodName:getOrgNameAll
	 * @param mDepModel
	 */
	private void getOrgNameAll(EntDepModel mDepModel) {
		// Recursion stops at the org whose id equals companyId, or when
		// an ancestor is missing.
		EntDepModel dep = getOrgById(mDepModel.getParentId());
		if (dep != null && !StringUtils.isEmpty(companyId) && !companyId.equals(dep.getOrgId())) {
			// Names are prepended, so the path reads from the highest included ancestor down; the
			// company department itself is never included.
			orgNameAlls = dep.getOrgName() + "-" + orgNameAlls;
			getOrgNameAll(dep);
		}
	}

	/**
	 * 根据机构id 获取机构信息
	 * @MethodName:getOrgById
	 * @param orgId
	 * @return
	 */
	private EntDepModel getOrgById(String orgId) {
		DeptDao mDeptDao = (DeptDao) DaoFactory.getInstance().getDao(DeptDao.class);
		EntDepModel mDepModel = mDeptDao.queryOrgById(orgId);
		return mDepModel;
	}

}
