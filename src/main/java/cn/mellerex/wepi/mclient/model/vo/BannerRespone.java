/*
 * Outgoing banner query: it sends user and company ids with a catalog and name pair that selects
 * which configuration to fetch, and all four fields are set-only.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 查询banner的请求（510001）
 */
public class BannerRespone extends BaseModel {
	private static final long serialVersionUID = -5760628617545270453L;

	private String userId;
	private String companyId;
	/** 配置分类，如 "cfg" */
	private String catalog;
	/** 配置名称，如 "banner" */
	private String name;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public void setName(String name) {
		this.name = name;
	}
}
