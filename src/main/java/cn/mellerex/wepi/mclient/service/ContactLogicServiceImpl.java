/*
 * Serves contact and organisation requests by registering function classes by function number with
 * FunctionDispatcher. Private helpers read and write the cached frequent-contact list through
 * ConstContactDao, obtained from DaoFactory, and wrap the results in a Response carrying a
 * ContractIndexModel. indexFromPinYin maps each initial letter to the first list position holding
 * it, and addEntInform stores company records through CompanyDao.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.dao.CompanyDao;
import cn.mellerex.wepi.mclient.dao.ConstContactDao;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.framework.service.FunctionDispatcher;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.CompanyModel;
import cn.mellerex.wepi.mclient.model.db.ContractIndexModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.service.functions.AddEntFunction;
import cn.mellerex.wepi.mclient.service.functions.AdditionUpdateContactFun;
import cn.mellerex.wepi.mclient.service.functions.CheckUserComFun;
import cn.mellerex.wepi.mclient.service.functions.CompanyFun;
import cn.mellerex.wepi.mclient.service.functions.ConstContactFun;
import cn.mellerex.wepi.mclient.service.functions.DownLoadContactFun;
import cn.mellerex.wepi.mclient.service.functions.EntInfoFunction;
import cn.mellerex.wepi.mclient.service.functions.EntryContactFun;
import cn.mellerex.wepi.mclient.service.functions.ExitCompanyFun;
import cn.mellerex.wepi.mclient.service.functions.FirstInContactFunction;
import cn.mellerex.wepi.mclient.service.functions.GetUserContactPermission;
import cn.mellerex.wepi.mclient.service.functions.LocalContactFun;
import cn.mellerex.wepi.mclient.service.functions.OrgFun;
import cn.mellerex.wepi.mclient.service.functions.OrgQueryFatherFun;
import cn.mellerex.wepi.mclient.service.functions.QueryUserPositionFun;
import cn.mellerex.wepi.mclient.service.functions.SearchEntFunction;
import cn.mellerex.wepi.mclient.service.functions.SearchUserFun;
import cn.mellerex.wepi.mclient.service.functions.SelectOrgAllUserFun;
import cn.mellerex.wepi.mclient.service.functions.SelectOrgFun;
import cn.mellerex.wepi.mclient.service.functions.selectUserFun;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactLogicServiceImpl extends FunctionDispatcher implements
		SpecialService {

	@Override
	public void init(Map<String, String> params) {
		// Registers twenty handlers, covering function 10 and functions 12 through 30. Function 11
		// has no rule here.
		setRule(12,
				FirstInContactFunction.class);
		setRule(10, LocalContactFun.class);
		setRule(13, ConstContactFun.class);
		setRule(14, CompanyFun.class);
		setRule(28, ExitCompanyFun.class);
		setRule(15, OrgFun.class);
		setRule(25, CheckUserComFun.class);
		setRule(27,
				AdditionUpdateContactFun.class);
		setRule(29, DownLoadContactFun.class);
		setRule(16,
				SelectOrgFun.class);
		setRule(17,
				selectUserFun.class);
		setRule(26,
				SelectOrgAllUserFun.class);
		setRule(18,
				OrgQueryFatherFun.class);
		setRule(19, EntryContactFun.class);
		setRule(20, QueryUserPositionFun.class);
		setRule(21,
				SearchEntFunction.class);
		setRule(22, AddEntFunction.class);
		setRule(23, EntInfoFunction.class);
		setRule(24,SearchUserFun.class);
		setRule(30,GetUserContactPermission.class);
	}

	/**
	 * 获取缓存常用联系人
	 * 
	 * @return
	 */
	private Response getConstContact() {
		// Reads the whole frequent-contact list from the DAO and returns it as the user list of a
		// ContractIndexModel inside a new Response.
		Response mRep=new Response();
		ConstContactDao mConstContactDao = DaoFactory.getInstance().getDao(
				ConstContactDao.class);
		ContractIndexModel mModel=new ContractIndexModel();
		mModel.setmUserList(mConstContactDao.queryConstUser());
		// 设置返回结果
		mRep.setResult(mModel);
		return mRep;
	}

	/**
	 * Hands the whole list to the DAO in a single call.
	 */
	private void addConstContact(List<UserModel> mModel) {
		ConstContactDao mConstContactDao = DaoFactory.getInstance().getDao(
				ConstContactDao.class);
		mConstContactDao.addConstContactList(mModel);
	}

	private void deleteConstContact(UserModel mModel) {
		ConstContactDao mConstContactDao = DaoFactory.getInstance().getDao(
				ConstContactDao.class);
		// Removal is keyed only by the user id, so the other fields of the passed model are not
		// used.
		mConstContactDao.RemoveUser(mModel.getUserId());
	}

	private Response checkIsConstContact(UserModel mModel) {
		Response mResp=new Response();
		ConstContactDao mConstContactDao = DaoFactory.getInstance().getDao(
				ConstContactDao.class);
		// The membership flag is returned inside a ContractIndexModel so that callers receive it
		// in the same Response shape as a contact list.
		boolean mFlag = mConstContactDao.isConstContact(mModel);
		ContractIndexModel mRespModel=new ContractIndexModel();
		mRespModel.setmFlag(mFlag);
		mResp.setResult(mRespModel);
		return mResp;
	}

	/**
	 * Returns null for a null or empty list, otherwise a map from initial letter to the first
	 * index where it appears. For example, initials A, A, B give A=0 and B=2.
	 */
	private Map<String, Integer> indexFromPinYin(List<UserModel> mReadList) {
		Map<String, Integer> pinIndexMap = null;
		if (mReadList != null && mReadList.size() > 0) {
			pinIndexMap = new HashMap<String, Integer>();
			String firstChart = "";
			for (int i = 0; i < mReadList.size(); i++) {
				// Entries with a null initial or an empty-string initial are skipped, and the
				// get-null check keeps the earliest index when an initial repeats.
				if (mReadList.get(i).getFirstChat() != null
						&& !firstChart.equals(mReadList.get(i).getFirstChat())
						&& pinIndexMap.get(mReadList.get(i).getFirstChat()) == null) {
					pinIndexMap.put(mReadList.get(i).getFirstChat(), i);
				}
			}
		}
		return pinIndexMap;
	}


	/**
	 * Stores the company records through CompanyDao in one call.
	 */
	public void addEntInform(List<CompanyModel> mModelList){
		CompanyDao mCompanyDao=DaoFactory.getInstance().getDao(CompanyDao.class);
		mCompanyDao.addEnterpriseInform(mModelList);
	}
}
