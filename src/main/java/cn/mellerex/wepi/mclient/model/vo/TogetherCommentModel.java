/*
 * Holds one comment on a gathering, tied to it by togetherId, with its author, text and time in
 * milliseconds. An instance is either created empty and filled by setters or built in one step by
 * the full constructor; both paths write the same fields.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 召集（点一起）的留言
 */
public class TogetherCommentModel extends BaseModel {
	private static final long serialVersionUID = -8640656375400867236L;

	/** 留言ID */
	private String id;
	private String userId;
	private String userName;
	/** 留言内容 */
	private String content;
	/** 留言时间（毫秒数） */
	private long time;
	/** 所属召集ID */
	private String togetherId;

	/**
	 * Leaves every String null and time at 0 until the setters are called.
	 */
	public TogetherCommentModel() {
	}

	/**
	 * The arguments follow the field order: id, userId, userName, content, time, togetherId.
	 * Swapping two of the String arguments still compiles but silently mixes up the fields.
	 */
	public TogetherCommentModel(String id, String userId, String userName, String content, long time, String togetherId) {
		this.id = id;
		this.userId = userId;
		this.userName = userName;
		this.content = content;
		this.time = time;
		this.togetherId = togetherId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTogetherId() {
		return togetherId;
	}

	public void setTogetherId(String togetherId) {
		this.togetherId = togetherId;
	}
}
