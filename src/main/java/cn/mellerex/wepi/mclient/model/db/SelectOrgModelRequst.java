/*
 * Holds an organization-selection request: a set of selected organization ids, a list of earlier
 * departments and the requested department.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectOrgModelRequst extends BaseModel {
	public Set<String> getmSelectOrgSet() {
		return mSelectOrgSet;
	}
	public void setmSelectOrgSet(Set<String> mSelectOrgSet) {
		this.mSelectOrgSet = mSelectOrgSet;
	}
	/**
	 * Starts as an empty HashSet, so the getter returns a usable set until a caller passes null to
	 * the setter; the other two fields start null.
	 */
	private Set<String> mSelectOrgSet = new HashSet<String>();
	private List<EntDepModel> mPreDepList;
	private EntDepModel mRequestOrg;

	public EntDepModel getmRequestOrg() {
		return mRequestOrg;
	}

	public void setmRequestOrg(EntDepModel mRequestOrg) {
		this.mRequestOrg = mRequestOrg;
	}
	public List<EntDepModel> getmPreDepList() {
		return mPreDepList;
	}

	public void setmPreDepList(List<EntDepModel> mPreDepList) {
		this.mPreDepList = mPreDepList;
	}
}
