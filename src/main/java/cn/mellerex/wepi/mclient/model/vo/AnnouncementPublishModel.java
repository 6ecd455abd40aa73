/*
 * Payload for publishing an announcement. It names the company and the publishing user by both id
 * and display name, and adds the title and body. Every field starts as null and is set one at a
 * time, and nothing in the class checks that a field was set before the object is used.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 发布公告请求
 */
public class AnnouncementPublishModel extends BaseModel {
	private static final long serialVersionUID = 6676062519642634484L;

	private String companyId;
	private String companyName;
	private String userId;
	private String userName;
	/** 公告标题 */
	private String announcementTitle;
	/** 公告内容 */
	private String announcementContent;

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setAnnouncementTitle(String announcementTitle) {
		this.announcementTitle = announcementTitle;
	}

	public void setAnnouncementContent(String announcementContent) {
		this.announcementContent = announcementContent;
	}
}
