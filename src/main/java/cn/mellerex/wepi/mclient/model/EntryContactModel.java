/*
 * Holds two sets of string identifiers, one for users and one for organizations; each set is
 * stored and returned as given, not copied.
 */
package cn.mellerex.wepi.mclient.model;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.Set;

public class EntryContactModel extends BaseModel {
	private Set<String> mUserSet;
	private Set<String> mOrgSet;

	public Set<String> getmUserSet() {
		return mUserSet;
	}

	public void setmUserSet(Set<String> mUserSet) {
		this.mUserSet = mUserSet;
	}

	public Set<String> getmOrgSet() {
		return mOrgSet;
	}

	public void setmOrgSet(Set<String> mOrgSet) {
		this.mOrgSet = mOrgSet;
	}
}
