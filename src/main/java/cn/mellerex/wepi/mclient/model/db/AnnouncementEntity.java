/*
 * A row for the announcement list. All twelve values are set once through the constructor.
 * Afterwards only countSent and readStatus have setters, so read counts and read state can be
 * updated in place. status, time, allCreateTime and countReceived have no getters in this class.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 公告列表展示用的实体
 */
public class AnnouncementEntity extends BaseModel {
	private static final long serialVersionUID = -6160311913590823452L;

	/** 公告ID */
	private Long announcementId;
	/**
	 * A primitive int, unlike AnnouncementModel's Integer status. A null Integer passed to the
	 * constructor throws NullPointerException when it is unboxed.
	 */
	private int status;
	/** 显示用的时间 */
	private String time;
	/** 完整的创建时间（格式化后） */
	private String allCreateTime;
	/** 标题 */
	private String title;
	/** 内容 */
	private String text;
	/** 发布人 */
	private String username;
	/** 创建时间（毫秒数），用于排序 */
	private long createTime;
	/** 已读人数 */
	private String countSent;
	/** 阅读状态 0:未读 1:已读 */
	private String readStatus;
	/** 附件 */
	private String attachment;
	/** 接收人数 */
	private String countReceived;

	/**
	 * Arguments are positional, and time, allCreateTime, title, text and username are adjacent
	 * Strings, so swapping two of them still compiles. createTime is a long, while time and
	 * allCreateTime are display text.
	 */
	public AnnouncementEntity(Long announcementId, int status, String time, String allCreateTime, String title, String text,
			String username, long createTime, String countSent, String readStatus, String attachment, String countReceived) {
		this.announcementId = announcementId;
		this.status = status;
		this.time = time;
		this.allCreateTime = allCreateTime;
		this.title = title;
		this.text = text;
		this.username = username;
		this.createTime = createTime;
		this.countSent = countSent;
		this.readStatus = readStatus;
		this.attachment = attachment;
		this.countReceived = countReceived;
	}

	public Long getAnnouncementId() {
		return announcementId;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * A long, so comparisons are numeric, unlike the String createTime in AnnouncementModel.
	 */
	public long getCreateTime() {
		return createTime;
	}

	public String getCountSent() {
		return countSent;
	}

	public void setCountSent(String countSent) {
		this.countSent = countSent;
	}

	public String getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}

	public String getAttachment() {
		return attachment;
	}
}
