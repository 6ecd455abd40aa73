/*
 * Compares the company stored through CompanyDao with the company department row from DeptDao and
 * packs the outcome into a UserComapnyModel, which is returned as the Response result. The company
 * name is copied when available, and a numeric state records which side exists and whether their
 * org ids match. A display flag is set from the department count.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.dao.CompanyDao;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.DeptDao;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.CompanyModel;
import cn.mellerex.wepi.mclient.model.db.EntDepModel;
import cn.mellerex.wepi.mclient.model.db.UserComapnyModel;
import cn.mellerex.wepi.mclient.utils.logger.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 判断用户部门信息是否更新
 * 
 *
 */
public class CheckUserComFun implements Function{
	private final static String TAG="CheckUserComFun";
	
	@Override
	public void init(Map<String, String> stringStringMap) {

	}

	@Override
	public Response execute(Request request) {
		CompanyDao mCompanyDao = (CompanyDao) DaoFactory.getInstance()
				.getDao(CompanyDao.class);
		DeptDao mDepDao = (DeptDao) DaoFactory.getInstance().getDao(DeptDao.class);
		CompanyModel mCom = null;
		UserComapnyModel mUserComapnyModel = new UserComapnyModel();
		List<CompanyModel> mCompanyList = new ArrayList<CompanyModel>();
		try {
			// A query failure is logged and leaves the list empty, so it is treated as no company.
			if(mCompanyDao.queryCompany()!=null){
					mCompanyList.addAll(mCompanyDao.queryCompany());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "查询公司出错...");
		}
		if(mCompanyList!=null && mCompanyList.size()>0){
			// Only the first company returned is compared.
			mCom  = mCompanyList.get(0);
		}
		
		if(mCom != null && mCom.getOrgName()!=null){
			mUserComapnyModel.setmCompanyName(mCom.getOrgName());
		}
		EntDepModel mEnt = mDepDao.queryCom();
		// State codes: 2 when neither exists, 3 when only the company exists, 4 when only the
		// department row exists, 1 when both exist with different org ids, and 5 when their org
		// ids match.
		if(mEnt == null && mCom == null ){
			
			mUserComapnyModel.setState(2);
		
		}else if(mEnt == null && mCom != null ){
			mUserComapnyModel.setState(3);
			
		}else if(mEnt != null && mCom == null ){
			mUserComapnyModel.setState(4);
			
		}else if(mEnt != null && mCom != null ){
			if(!mEnt.getOrgId().equals(mCom.getOrgId())){
				mUserComapnyModel.setState(1);
			}else{
				mUserComapnyModel.setState(5);
			}
		}
		int count = mDepDao.getCount();
		// OneDepShow is true only when DeptDao reports exactly two rows.
		if(count == 2){
			mUserComapnyModel.setOneDepShow(true);
		}else{
			mUserComapnyModel.setOneDepShow(false);
		}
		Response mRespon = new Response();
		mRespon.setResult(mUserComapnyModel);
		
		return mRespon;
	}

}
