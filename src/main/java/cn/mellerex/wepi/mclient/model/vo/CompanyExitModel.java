/*
 * Request removing users from a company. userIds lets several users leave in one call, and
 * forceRemoveManager is false unless set, since it is a primitive boolean.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

/**
 * 退出企业的请求（640040）
 */
public class CompanyExitModel extends BaseModel {
	private static final long serialVersionUID = -5782643225732778453L;

	private String companyId;
	/** 是否强制移除管理员 */
	private boolean forceRemoveManager;
	/** 退出的用户 */
	private List<String> userIds;

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setForceRemoveManager(boolean forceRemoveManager) {
		this.forceRemoveManager = forceRemoveManager;
	}

	public void setUserIds(List<String> userIds) {
		this.userIds = userIds;
	}
}
