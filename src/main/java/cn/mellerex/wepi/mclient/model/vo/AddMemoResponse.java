/*
 * Reply read after creating a schedule entry; it carries only the id and offers no setter.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 新增日程的返回（380001）
 */
public class AddMemoResponse extends BaseModel {
	private static final long serialVersionUID = 2589467399416316315L;

	/** 服务端分配的日程ID */
	private String id;

	public String getId() {
		return id;
	}
}
