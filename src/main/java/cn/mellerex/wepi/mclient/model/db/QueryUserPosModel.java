/*
 * Holds the result of a user-position query: an OrgInformModel, plus the organization's short name
 * and full name. All three start null.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

public class QueryUserPosModel extends BaseModel {
	private OrgInformModel mPosModel;
	private static final long serialVersionUID = -8217271220056127506L;
	private String mOrgName;
	private String mOrgNameAll;

	public OrgInformModel getmPosModel() {
		return mPosModel;
	}

	public void setmPosModel(OrgInformModel mPosModel) {
		this.mPosModel = mPosModel;
	}

	public String getmOrgName() {
		return mOrgName;
	}

	public void setmOrgName(String mOrgName) {
		this.mOrgName = mOrgName;
	}

	public String getmOrgNameAll() {
		return mOrgNameAll;
	}

	public void setmOrgNameAll(String mOrgNameAll) {
		this.mOrgNameAll = mOrgNameAll;
	}
}
