/*
 * A gathering event used both as request and as reply. The shared fields describe title, place,
 * times, organizer, participants and comments, while participateUserId, status and content carry
 * one user's answer. Other fields exist only on the device: isNew, replyCount and unRead track
 * read state and counts, and locid and time serve local storage and sorting. The three matche
 * fields record which field a search matched and the span of the hit.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

/**
 * 召集（点一起）信息，既是请求参数也是服务端返回的召集数据
 */
public class DoTogetherResultModel extends BaseModel {
	private static final long serialVersionUID = -4188937283713418790L;

	/** 召集ID */
	private String id;
	/** 主题 */
	private String title;
	/** 备注 */
	private String remark;
	/** 地点 */
	private String address;
	/** 发起人 */
	private DoTogetherParticipateModel submitUser;
	/** 参与人 */
	private List<DoTogetherParticipateModel> participateUser;
	/** 创建时间（毫秒数） */
	private String createTime;
	/** 开始时间（毫秒数） */
	public String beginTime;
	/** 结束时间（毫秒数） */
	private String endTime;
	private String companyId;
	/** 处理召集的参与人ID */
	private String participateUserId;
	/** 参与状态 1:参加 2:不参加 */
	private String status;
	/** 参加/不参加的说明 */
	private String content;
	/** 留言 */
	private List<TogetherCommentModel> comments;
	/** 本地是否已读 */
	private int isNew;
	/** 回复数 */
	private int replyCount;
	/** 未读数 */
	private int unRead;
	/** 本地数据库ID */
	private long locid;
	/** 本地排序用的时间 */
	private String time;
	/** 搜索匹配类型 0:标题 1:发起人ID 2:发起人名字 */
	private int matcheType;
	/** 搜索匹配的起始位置 */
	private int matcheStart;
	/** 搜索匹配的结束位置 */
	private int matcheEnd;

	public DoTogetherResultModel() {
	}

	/**
	 * Builds the shared event view; local counters, search fields, companyId and the answer fields
	 * stay at zero or null.
	 */
	public DoTogetherResultModel(String id, String title, String remark, String address,
			DoTogetherParticipateModel submitUser, List<DoTogetherParticipateModel> participateUser,
			String createTime, String beginTime, String endTime) {
		this.id = id;
		this.title = title;
		this.remark = remark;
		this.address = address;
		this.submitUser = submitUser;
		this.participateUser = participateUser;
		this.createTime = createTime;
		this.beginTime = beginTime;
		this.endTime = endTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public DoTogetherParticipateModel getSubmitUser() {
		return submitUser;
	}

	public void setSubmitUser(DoTogetherParticipateModel submitUser) {
		this.submitUser = submitUser;
	}

	/**
	 * Returns the stored list itself, so changes made through it affect this model.
	 */
	public List<DoTogetherParticipateModel> getParticipateUser() {
		return participateUser;
	}

	public void setParticipateUser(List<DoTogetherParticipateModel> participateUser) {
		this.participateUser = participateUser;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * companyId and participateUserId are set-only in this class.
	 */
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setParticipateUserId(String participateUserId) {
		this.participateUserId = participateUserId;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Status is a String, so compare it with "1" or "2", not with numbers.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<TogetherCommentModel> getComments() {
		return comments;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	/**
	 * 回复数加一
	 */
	public void setReplyCount() {
		// This no-argument overload increments instead of assigning: calling it three times on a
		// count of 2 yields 5, and the int wraps past Integer.MAX_VALUE.
		this.replyCount++;
	}

	public int getUnRead() {
		return unRead;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}

	/**
	 * 未读数加一
	 */
	public void setUnRead() {
		// Same pattern as the reply counter: each call adds one, so a fresh model reports 2 after
		// two calls until setUnRead(0) resets it.
		this.unRead++;
	}

	public void setLocid(long locid) {
		this.locid = locid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getMatcheType() {
		return matcheType;
	}

	public void setMatcheType(int matcheType) {
		this.matcheType = matcheType;
	}

	/**
	 * matcheStart and matcheEnd index into the text chosen by matcheType; for example, a hit on
	 * "meet" in the title "Team meet" gives start 5.
	 */
	public int getMatcheStart() {
		return matcheStart;
	}

	public void setMatcheStart(int matcheStart) {
		this.matcheStart = matcheStart;
	}

	public int getMatcheEnd() {
		return matcheEnd;
	}

	public void setMatcheEnd(int matcheEnd) {
		this.matcheEnd = matcheEnd;
	}
}
