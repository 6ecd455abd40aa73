/*
 * Holds the settings for a contact-picking request: a selection limit, a select flag, a user-type
 * code, a function-type code and a list of UserModel entries.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

public class ContactRequest extends BaseModel{
	private static final long serialVersionUID = -213737538444288495L;
	/**
	 * A new instance starts with a limit of 500, isSelect false, showUserType "E" and function
	 * type "FUN_PASS_USER", so callers only need to set values that differ.
	 */
	private int mSelectCount = 500;
	/**
	 * A public constant whose value is its own name.
	 */
	public static final String ONLY_MAIL189 = "ONLY_MAIL189";
	private boolean isSelect = false;
	private String showUserType = "E";
	private List<UserModel> UserList;
	private String mFucntionType = "FUN_PASS_USER";
	public String getmFucntionType() {
		return mFucntionType;
	}
	public void setmFucntionType(String mFucntionType) {
		this.mFucntionType = mFucntionType;
	}
	public String getShowUserType() {
		return showUserType;
	}
	public void setShowUserType(String showUserType) {
		this.showUserType = showUserType;
	}
	public List<UserModel> getUserList() {
		return UserList;
	}
	public void setUserList(List<UserModel> userList) {
		UserList = userList;
	}
	/**
	 * A static, non-final string shared by all instances, with the value "CONTACT_USER".
	 */
	public static String KEY ="CONTACT_USER";
	public int getmSelectCount() {
		return mSelectCount;
	}
	public void setmSelectCount(int mSelectCount) {
		this.mSelectCount = mSelectCount;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
