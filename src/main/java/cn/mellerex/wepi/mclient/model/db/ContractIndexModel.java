/*
 * Holds a contact index: a map from string keys to Integer values, plus a UserModel list, a
 * ShareUserModel list and a Boolean flag. All four fields start null and are kept by reference.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.model.vo.ShareUserModel;

import java.util.List;
import java.util.Map;

public class ContractIndexModel extends BaseModel{
	/**
	 * 联系人索引
	 */
	private static final long serialVersionUID = 2106229055364460970L;
	public Map<String, Integer> getmIndexMap() {
		return mIndexMap;
	}
	public void setmIndexMap(Map<String, Integer> mIndexMap) {
		this.mIndexMap = mIndexMap;
	}
	private Map<String, Integer> mIndexMap;
	private List<UserModel> mUserList;
	private List<ShareUserModel> mShareUserList;
	/**
	 * A Boolean wrapper, not a boolean primitive, so it can be null; unboxing it to boolean while
	 * it is null throws a NullPointerException.
	 */
	private Boolean mFlag;
	public Boolean getmFlag() {
		return mFlag;
	}
	public void setmFlag(Boolean mFlag) {
		this.mFlag = mFlag;
	}
	public List<UserModel> getmUserList() {
		return mUserList;
	}
	public void setmUserList(List<UserModel> mUserList) {
		this.mUserList = mUserList;
	}
	public List<ShareUserModel> getmShareUserList() {
		return mShareUserList;
	}
	public void setmShareUserList(List<ShareUserModel> mShareUserList) {
		this.mShareUserList = mShareUserList;
	}
	
	
}
