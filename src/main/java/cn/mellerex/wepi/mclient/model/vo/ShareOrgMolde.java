/*
 * Carries sharing options for a set of organizations: string flags for hiding contact info and for
 * email, plus the organization ids.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

public class ShareOrgMolde extends BaseModel {
	private static final long serialVersionUID = 7121281986125286415L;

	/**
	 * 是否需要显示手机号和邮箱，0：不需要，1:需要
	 */
	public String hasHideContactInfo;

	/**
	 * 组织ID列表
	 */
	public String[] orgIds;

	public String hasEmail;
}
