/*
 * Keeps the constant-contact list in step with user records. execute picks an action from the
 * request's FUN_RETURN extend, and the helpers read or change the list through a ConstContactDao
 * taken from DaoFactory. Adding or removing a user whose type is "E" also sets or clears that
 * user's const mark through UserDao, so the two tables stay matched. Read actions wrap their
 * result in a ContractIndexModel, and write-only actions return null.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.dao.ConstContactDao;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.UserDao;
import cn.mellerex.wepi.mclient.framework.base.ModelList;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ContractIndexModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;

import java.util.List;
import java.util.Map;

public class ConstContactFun implements Function {

	@Override
	public void init(Map<String, String> params) {

	}

	@Override
	public Response execute(Request request) {
		Response mRespon = null;
		if (request.getExtend("FUN_RETURN").equals("FUN_ADD_CONST_CONTACT")) {
			// The param is cast without a check. A ModelList whose models are null or empty is
			// ignored inside addConstContact.
			ModelList<UserModel> mModelList = (ModelList<UserModel>) request
					.getParam();
			addConstContact(mModelList.getModels());
		} else if (request.getExtend("FUN_RETURN").equals(
				"FUN_SHOW_CONST_CONTACT")) {
			ContractIndexModel mModel = getConstContact();
			mRespon = new Response();
			mRespon.setResult(mModel);
		} else if (request.getExtend("FUN_RETURN").equals(
				"FUN_ADD_SHOW_CONST_CONTACT")) {
			ModelList<UserModel> mModelList = (ModelList<UserModel>) request
					.getParam();
			// Adding is skipped for an empty list, but the current list is still read and
			// returned.
			if (mModelList.getModels() != null
					&& mModelList.getModels().size() > 0) {
				addConstContact(mModelList.getModels());
			}
			ContractIndexModel mModel = getConstContact();
			mRespon = new Response();
			mRespon.setResult(mModel);
		} else if (request.getExtend("FUN_RETURN").equals(
				"FUN_IS_CONST_CONTACT")) {
			// The result is a ContractIndexModel that carries only the flag and no user list.
			UserModel Model = (UserModel) request.getParam();
			ContractIndexModel mModel = checkIsConstContact(Model);
			mRespon = new Response();
			mRespon.setResult(mModel);
		} else if (request.getExtend("FUN_RETURN").equals(
				"FUN_READ_CONST_AND_INDEX_CONTACT")) {
			mRespon = new Response();
			mRespon.setResult(getConstContactWithIndex());
		} else if (request.getExtend("FUN_RETURN").equals(
				"FUN_DELETE_CONST_CONTACT")) {
			UserModel mModel = (UserModel) request.getParam();
			deleteConstContact(mModel);
		} else if (request.getExtend("FUN_RETURN").equals(
				"FUN_CONST_DEL_AND_ADD")) {
			// Replace action: every stored constant contact is removed first and then the new list
			// is added, so the list holds only the passed users. A null or empty list leaves it
			// empty.
			ConstContactDao mConstContactDao = (ConstContactDao) DaoFactory
					.getInstance().getDao(ConstContactDao.class);
			UserDao mUserDao = (UserDao) DaoFactory.getInstance().getDao(
					UserDao.class);
			delectAllConstUser(mConstContactDao, mUserDao);
			ModelList<UserModel> mModelList = (ModelList<UserModel>) request
					.getParam();
			if (mModelList != null && mModelList.getModels() != null
					&& mModelList.getModels().size() > 0)
				addConstContact(mModelList.getModels());
		}
		return mRespon;
	}

	public void delectAllConstUser(ConstContactDao mConstContactDao,
			UserDao mUserDao) {
		// The list is read before it is cleared, because the type and id of each stored user are
		// needed to clear their const marks in UserDao.
		List<UserModel> mUserModel = mConstContactDao.queryConstUser();
		if (mUserModel != null && mUserModel.size() > 0) {
			for (int i = 0; i < mUserModel.size(); i++) {
				if ("E".equals(mUserModel.get(i).getType())) {
					mUserDao.MarkUserConst(mUserModel.get(i).getUserId(),
							false);
				}
			}
		}
		mConstContactDao.removeAllUser();
	}

	/**
	 * Removes one user by id. The UserDao mark is cleared only when the user's type is "E".
	 */
	private void deleteConstContact(UserModel mModel) {
		ConstContactDao mConstContactDao = (ConstContactDao) DaoFactory
				.getInstance().getDao(ConstContactDao.class);
		mConstContactDao.RemoveUser(mModel.getUserId());
		if ("E".equals(mModel.getType())) {
			UserDao mUserDao = (UserDao) DaoFactory.getInstance().getDao(
					UserDao.class);
			mUserDao.MarkUserConst(mModel.getUserId(), false);
		}
	}

	private void addConstContact(List<UserModel> mModel) {
		if (mModel != null && mModel.size() > 0) {
			ConstContactDao mConstContactDao = (ConstContactDao) DaoFactory
					.getInstance().getDao(ConstContactDao.class);
			// The whole list is stored in one DAO call before any marks are set, and only users of
			// type "E" get MarkUserConst(true).
			mConstContactDao.addConstContactList(mModel);
			for (int i = 0; i < mModel.size(); i++) {
				if ("E".equals(mModel.get(i).getType())) {
					UserDao mUserDao = (UserDao) DaoFactory.getInstance()
							.getDao(UserDao.class);
					mUserDao.MarkUserConst(mModel.get(i).getUserId(), true);
				}
			}
		}
    }

	private ContractIndexModel getConstContact() {
		ConstContactDao mConstContactDao = (ConstContactDao) DaoFactory
				.getInstance().getDao(ConstContactDao.class);
		ContractIndexModel mModel = new ContractIndexModel();
		mModel.setmUserList(mConstContactDao.queryConstUser());
		return mModel;
	}

	private ContractIndexModel getConstContactWithIndex() {
		ConstContactDao mConstContactDao = (ConstContactDao) DaoFactory
				.getInstance().getDao(ConstContactDao.class);
		List<UserModel> mUserModel = mConstContactDao.queryConstUser();
		// LocalContactFun builds the pinyin index map from the same list, and the map and the list
		// go into one model.
		LocalContactFun mLFun = new LocalContactFun();
		Map<String, Integer> mIndexMap = mLFun.indexFromPinYin(mUserModel);
		ContractIndexModel mModel = new ContractIndexModel();
		mModel.setmIndexMap(mIndexMap);
		mModel.setmUserList(mUserModel);
		return mModel;
	}

	private ContractIndexModel checkIsConstContact(UserModel mModel) {
        ConstContactDao mConstContactDao = (ConstContactDao) DaoFactory
                .getInstance().getDao(ConstContactDao.class);
		boolean mFlag = mConstContactDao.isConstContact(mModel);
		ContractIndexModel mRespModel = new ContractIndexModel();
		mRespModel.setmFlag(mFlag);
		return mRespModel;
	}

}
