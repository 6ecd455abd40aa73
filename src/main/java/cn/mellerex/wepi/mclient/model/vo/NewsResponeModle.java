/*
 * Reply wrapper for the news list; the payload sits one level down in data and is read through
 * getData.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 资讯列表返回（600005）
 */
public class NewsResponeModle extends BaseModel {
	private static final long serialVersionUID = 729621240105878433L;

	private NewsDataModle data;

	public NewsDataModle getData() {
		return data;
	}
}
