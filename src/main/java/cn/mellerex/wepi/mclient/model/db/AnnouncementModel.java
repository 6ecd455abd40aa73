/*
 * A mutable bean for one enterprise announcement, with a getter and setter for every field. It
 * holds two identifiers: id is a Long that stays null until assigned, and announcementId is a
 * String. Times and counts are strings, so they must be parsed before arithmetic or ordering.
 * AnnouncementEntity's constructor takes a long createTime and an int status, so values from here
 * need converting.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 企业公告（服务端返回的公告数据，同时对应本地表 ANNOUNCEMENT）
 */
public class AnnouncementModel extends BaseModel {
	/**
	 * Only matters under Java serialization. Changing it makes instances written with the old
	 * value unreadable.
	 */
	private static final long serialVersionUID = 4720215340183385127L;

	/** 本地数据库主键 */
	private Long id;
	/** 公告ID */
	private String announcementId;
	private String companyId;
	private String companyName;
	private String userAccountId;
	/** 发布人ID */
	private String userId;
	/** 发布人姓名 */
	private String userName;
	/** 公告标题 */
	private String announcementTitle;
	/** 公告内容 */
	private String announcementContent;
	/** 创建时间（毫秒数） */
	private String createTime;
	/**
	 * A string like createTime; this class enforces no format on it.
	 */
	private String lastUpdateTime;
	/**
	 * Boxed, so it can be null when no status was supplied. Unboxing a null into an int, as
	 * AnnouncementEntity's constructor needs, throws NullPointerException.
	 */
	private Integer status;
	/** 已读人数 */
	private String countSent;
	/** 接收人数 */
	private String countReceived;
	/** 阅读状态 0:未读 1:已读 */
	private String readStatus;
	/** 附件 */
	private String attachment;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAnnouncementId() {
		return announcementId;
	}

	public void setAnnouncementId(String announcementId) {
		this.announcementId = announcementId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getUserAccountId() {
		return userAccountId;
	}

	public void setUserAccountId(String userAccountId) {
		this.userAccountId = userAccountId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAnnouncementTitle() {
		return announcementTitle;
	}

	public void setAnnouncementTitle(String announcementTitle) {
		this.announcementTitle = announcementTitle;
	}

	public String getAnnouncementContent() {
		return announcementContent;
	}

	public void setAnnouncementContent(String announcementContent) {
		this.announcementContent = announcementContent;
	}

	/**
	 * Returns the raw text. Long.parseLong is needed for millisecond arithmetic, and it throws
	 * NumberFormatException on null or non-numeric text.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getCountSent() {
		return countSent;
	}

	public void setCountSent(String countSent) {
		this.countSent = countSent;
	}

	public String getCountReceived() {
		return countReceived;
	}

	public void setCountReceived(String countReceived) {
		this.countReceived = countReceived;
	}

	/**
	 * The values are strings such as "0" and "1", so test them with equals rather than ==.
	 */
	public String getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
}
