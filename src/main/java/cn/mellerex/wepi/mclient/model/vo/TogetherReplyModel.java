/*
 * Stores a local record of a join or decline reply to a gathering, linked by server_id for the
 * gathering and reply_id for the reply. userId and reply_id can be written but have no getters,
 * while title, name, status and server_id have both.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 召集的回复提醒（本地表中保存的参加/不参加回复）
 */
public class TogetherReplyModel extends BaseModel {
	private static final long serialVersionUID = -6186150046205717155L;

	private String userId;
	/** 召集ID */
	private String server_id;
	/** 回复ID */
	private String reply_id;
	/** 召集标题 */
	private String title;
	/** 回复人 */
	private String name;
	/** 1:参加 其他:不参加 */
	private String status;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getServer_id() {
		return server_id;
	}

	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}

	public void setReply_id(String reply_id) {
		this.reply_id = reply_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The status is compared as text, so only the exact string 1 means joining. Values such as 01,
	 * an empty string or null all fall under the non-joining case.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
