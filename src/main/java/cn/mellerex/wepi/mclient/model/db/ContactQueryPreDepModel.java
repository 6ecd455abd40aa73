/*
 * Holds the state of a department query: the current organization id, the set of selected
 * organization ids, the list of shown nodes and two boolean flags. Both flags start false. Sets
 * and lists are kept by reference and are null until set.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;
import java.util.Set;

public class ContactQueryPreDepModel extends BaseModel {
	private static final long serialVersionUID = -2743915381743575243L;
	private String currentOrgId;
	private Set<String> selectOrgSet; 
	private List<String> showNodes;	
	private boolean mIsAddDep;
	/**
	 * The accessor names keep the m prefix of their fields, so bean-style tools see the properties
	 * as mIsEntEntry and mIsAddDep.
	 */
	public boolean ismIsEntEntry() {
		return mIsEntEntry;
	}

	public void setmIsEntEntry(boolean mIsEntEntry) {
		this.mIsEntEntry = mIsEntEntry;
	}
	// 判断是否是企业主界面新增
	private boolean mIsEntEntry;
	public boolean ismIsAddDep() {
		return mIsAddDep;
	}
	public void setmIsAddDep(boolean mIsAddDep) {
		this.mIsAddDep = mIsAddDep;
	}
	public String getCurrentOrgId() {
		return currentOrgId;
	}
	public void setCurrentOrgId(String currentOrgId) {
		this.currentOrgId = currentOrgId;
	}
	public Set<String> getSelectOrgSet() {
		return selectOrgSet;
	}
	public void setSelectOrgSet(Set<String> selectOrgSet) {
		this.selectOrgSet = selectOrgSet;
	}
	public List<String> getShowNodes() {
		return showNodes;
	}
	public void setShowNodes(List<String> showNodes) {
		this.showNodes = showNodes;
	}
}
