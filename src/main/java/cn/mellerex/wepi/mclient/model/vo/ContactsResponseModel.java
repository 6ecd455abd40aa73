/*
 * Carries an organization structure as a raw Gson JsonElement, left unparsed, together with a
 * version string named local.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import com.google.gson.JsonElement;

/**
 * 权限相关的企业通讯录相应请求
 */
public class ContactsResponseModel extends BaseModel{

	private static final long serialVersionUID = 2247650072515406595L;
	/** 组织结构 */
	public JsonElement orgs;
	/** 版本号　获取数据相关使用 key=orgCode value=版本号*/
	public String local;

}
