/*
 * A mutable bean for one department in the enterprise directory. Department fields are strings,
 * with an enabled flag and a parent link, and the department's users are kept as a raw Gson
 * JsonElement. addUsers turns UserModel objects into Gson JSON trees and appends them to the same
 * array that came with the data. The nine-argument constructor leaves secUserVo and showNode null.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.List;

/**
 * 企业部门（对应本地表 DEPARTMENT，服务端通讯录数据中的 orgs 元素）
 */
public class EntDepModel extends BaseModel {
	private static final long serialVersionUID = -5379161232717734315L;

	/** 部门ID */
	private String orgId;
	/** 部门名称 */
	private String orgName;
	/** 部门编码 */
	private String orgCode;
	/** 部门人数 */
	private String userCount;
	/** 子部门数 */
	private String childOrgCount;
	private String lastUpdateTime;
	private String status;
	/** 是否启用，false 表示该部门已删除 */
	private boolean enabled;
	/** 上级部门ID */
	private String parentId;
	/** 部门下的用户（UserModel 的 JSON 数组，原样保留） */
	private JsonElement secUserVo;
	/** 有权限显示的部门节点 */
	private List<String> showNode;

	public EntDepModel() {
	}

	public EntDepModel(String orgId, String orgName, String orgCode, String userCount, String childOrgCount,
			String lastUpdateTime, String status, boolean enabled, String parentId) {
		this.orgId = orgId;
		this.orgName = orgName;
		this.orgCode = orgCode;
		this.userCount = userCount;
		this.childOrgCount = childOrgCount;
		this.lastUpdateTime = lastUpdateTime;
		this.status = status;
		this.enabled = enabled;
		this.parentId = parentId;
	}

	/**
	 * 把用户追加到 secUserVo 数组中
	 */
	public void addUsers(List<UserModel> users) {
		// An existing array is reused and changed in place, so anyone holding the old secUserVo
		// reference sees the additions. A null or non-array value is discarded and replaced by a
		// new array holding only the added users.
		JsonArray array = (secUserVo != null && secUserVo.isJsonArray()) ? secUserVo.getAsJsonArray() : new JsonArray();
		// Gson's default settings leave null UserModel fields out of each tree.
		Gson gson = new Gson();
		// A null users list throws NullPointerException. An empty list still sets secUserVo, so a
		// null becomes an empty array.
		for (UserModel user : users) {
			array.add(gson.toJsonTree(user));
		}
		secUserVo = array;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getUserCount() {
		return userCount;
	}

	public void setUserCount(String userCount) {
		this.userCount = userCount;
	}

	public String getChildOrgCount() {
		return childOrgCount;
	}

	public void setChildOrgCount(String childOrgCount) {
		this.childOrgCount = childOrgCount;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/**
	 * Returns the live element, not a copy, so changing it changes this model.
	 */
	public JsonElement getSecUserVo() {
		return secUserVo;
	}

	public List<String> getShowNode() {
		return showNode;
	}

	/**
	 * The list is stored as given, without copying.
	 */
	public void setShowNode(List<String> showNode) {
		this.showNode = showNode;
	}
}
