/*
 * A minimal person record passed between screens, with a static conversion to full UserModel
 * objects. complexList looks up each entry by userId through the UserDao obtained from DaoFactory.
 * When the lookup finds nothing, it builds a UserModel from the four base fields.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.UserDao;
import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员基础信息（用户ID、姓名、账号、邮箱），在界面间传递选择的人员时使用
 */
public class BaseUserModel extends BaseModel {
	private static final long serialVersionUID = 2153925014127263590L;

	protected String userId;
	protected String realname;
	protected String account;
	protected String email;

	/**
	 * Leaves all four fields null. complexList turns such an entry into a UserModel whose fields
	 * are all null.
	 */
	public BaseUserModel() {
	}

	public BaseUserModel(String userId, String realname, String account, String email) {
		this.userId = userId;
		this.realname = realname;
		this.account = account;
		this.email = email;
	}

	/**
	 * 把基础人员列表转换为完整的人员模型：先按用户ID查本地通讯录，查不到时只用基础信息构造
	 */
	public static List<UserModel> complexList(List<BaseUserModel> baseData) {
		List<UserModel> userList = new ArrayList<UserModel>();
		// The DAO is fetched once and reused for every entry.
		UserDao userDao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
		// The output keeps the input's order and size, one UserModel per entry. A null baseData
		// throws NullPointerException here.
		for (BaseUserModel base : baseData) {
			UserModel user = null;
			// A null or empty userId skips the query entirely.
			if (base.userId != null && base.userId.length() > 0) {
				List<UserModel> found = userDao.queryByUserId(base.userId);
				if (found != null && found.size() > 0) {
					// When several rows match, only the first one returned is used.
					user = found.get(0);
				}
			}
			// The fallback copies only userId, realname, account and email; every other UserModel
			// field keeps its default.
			if (user == null) {
				user = new UserModel();
				user.setUserId(base.userId);
				user.setRealname(base.realname);
				user.setAccount(base.account);
				user.setEmail(base.email);
			}
			userList.add(user);
		}
		return userList;
	}

	public String getUserId() {
		return userId;
	}

	public String getRealname() {
		return realname;
	}

	public String getAccount() {
		return account;
	}

	public String getEmail() {
		return email;
	}
}
