/*
 * Connects the device address book to the local user table. execute switches on the FUN_RETURN
 * extend to do one of three things: copy phone contacts into the UserDao tagged "L", read the
 * stored "L" users together with a first-letter position index, or look up users by phone number.
 */
package cn.mellerex.wepi.mclient.service.functions;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.UserDao;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ContractIndexModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.model.vo.CommonVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地通讯录联系人
 * 
 */
public class LocalContactFun implements Function {

	@Override
	public void init(Map<String, String> params) {
	}

	@Override
	public Response execute(Request request) {
		Response mResp = null;
		// Requires the FUN_RETURN extend. The add branch and any value that matches no branch
		// return null rather than a Response.
		if (request.getExtend("FUN_RETURN").equals("FUN_ADD_LOCAL_CONTACT")) {
			addLocalContactToDB();
		} else if (request.getExtend("FUN_RETURN").equals("FUN_READ_LOCAL_AND_INDEX_CONTACT")) {
			mResp = new Response();
			ContractIndexModel mLocalIndex = readLocalContact();
			mResp.setResult(mLocalIndex);
		} else if (request.getExtend("FUN_RETURN").equals("FUN_READ_CONTACT_BY_PHONE")) {
			mResp = new Response();
			UserDao dao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
			List<UserModel> list = queryAllByPhone(request);
			mResp.putList(list);
		}
		return mResp;
	}

	/**
	 * 将本地通讯录数据添加到数据库中
	 */

	public void addLocalContactToDB() {
		UserDao mUserDao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
		Cursor mCusor = getLocalContact(WepiApp.getApplication());
		// "L" tags these rows as local contacts; readLocalContact queries the same tag.
		mUserDao.addUser(mCusor, "L", true);
	}

	/**
	 * 读取到的本地通讯录数据
	 */
	private ContractIndexModel readLocalContact() {
		UserDao mUserDao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
		// The index holds positions in this exact list, which is why the list and the index are
		// stored together in one model.
		List<UserModel> mReadList = mUserDao.QueryAllData("L", "FIRST_CHAR", "ACCOUNT", null, false);
		Map<String, Integer> mIndexMap = indexFromPinYin(mReadList);

		ContractIndexModel mModel = new ContractIndexModel();
		mModel.setmIndexMap(mIndexMap);
		mModel.setmUserList(mReadList);
		return mModel;
	}

	/**
	 * 根据读取到的list取得getIndex数据
	 */
	public Map<String, Integer> indexFromPinYin(List<UserModel> mReadList) {
		// Returns null for a null or empty list. Each first character keeps the position where it
		// first appears, and null or "" characters are skipped. For example, first characters [A,
		// A, B, A] give {A:0, B:2}.
		Map<String, Integer> pinIndexMap = null;
		if (mReadList != null && mReadList.size() > 0) {
			pinIndexMap = new HashMap<String, Integer>();
			String firstChart = "";
			for (int i = 0; i < mReadList.size(); i++) {
				if (mReadList.get(i).getFirstChat() != null && !firstChart.equals(mReadList.get(i).getFirstChat())
						&& pinIndexMap.get(mReadList.get(i).getFirstChat()) == null) {
					pinIndexMap.put(mReadList.get(i).getFirstChat(), i);
				}
			}
		}
		return pinIndexMap;
	}

	/**
	 * 读取本地通讯录联系人
	 */
	private Cursor getLocalContact(Context mContext) {
		// Reads phone-number rows with name, number and row id, sorted by display name. A contact
		// with several numbers yields one row per number.
		Cursor mCusor = mContext.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone._ID }, null, null,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		Log.d("strong", "query count " + mCusor.getCount());
		return mCusor;
	}

	/**
	 * 通过电话号码查询联系人信息
	 */
	private List<UserModel> queryAllByPhone(Request request) {
		// The request param must be a CommonVo whose value is the phone number; any other type
		// fails the cast.
		CommonVo commonVo = (CommonVo) request.getParam();
		String phone = commonVo.getValue();
		UserDao mUserDao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
		return mUserDao.queryAllByPhone(phone);
	}
}
