/*
 * Holds a selection of users: a set of user ids, a list of UserModel entries and an add flag. The
 * set and list start null and are stored by reference; the flag starts false.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;
import java.util.Set;

public class SelectOrgModel extends BaseModel {
	private Set<String> selectUserSet;
	private List<UserModel> selectUserList;
	private boolean mIsAdd;
	public boolean ismIsAdd() {
		return mIsAdd;
	}

	public void setmIsAdd(boolean mIsAdd) {
		this.mIsAdd = mIsAdd;
	}

	public List<UserModel> getSelectUserList() {
		return selectUserList;
	}

	public void setSelectUserList(List<UserModel> selectUserList) {
		this.selectUserList = selectUserList;
	}

	public Set<String> getSelectUserSet() {
		return selectUserSet;
	}

	public void setSelectUserSet(Set<String> selectUserSet) {
		this.selectUserSet = selectUserSet;
	}
}
