/*
 * Declares no fields of its own; it adds only a serialVersionUID constant to BaseModel.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 首页某一项的最新一条信息
 */
public class HomeItemMeta extends BaseModel {
	private static final long serialVersionUID = 4023474657110847523L;

}
