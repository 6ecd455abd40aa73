/*
 * Pairs an unread announcement count, kept as a string, with one AnnouncementModel holding its
 * details. The public fields also have plain getters and setters.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.model.db.AnnouncementModel;

public class AnnouncementLatestModel extends BaseModel {
	private static final long serialVersionUID = 8629819581061370120L;

	/** 未读公告数量 */
	public String count;
	/** 公告详细信息 */
	public AnnouncementModel data;
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public AnnouncementModel getData() {
		return data;
	}
	public void setData(AnnouncementModel data) {
		this.data = data;
	}

}
