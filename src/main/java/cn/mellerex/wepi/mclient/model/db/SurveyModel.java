/*
 * A mutable bean for one survey, with times in milliseconds and status flags as ints. The question
 * list can come from two places: setQuestions sets it directly, or getQuestions parses it lazily
 * from the metaInfo JSON on first access and caches the result. getEntityId and setEntityId read
 * and write the same id as getId and setId.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.model.vo.SurveyQuestionModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷调查，对应本地表 Survey（520001 / 520002 返回）
 */
public class SurveyModel extends BaseModel {
	private static final long serialVersionUID = -8844734345384153020L;

	/** 调查ID */
	private String id;
	private String userId;
	/** 标题 */
	private String title;
	/** 描述 */
	private String description;
	/** 创建时间（毫秒数） */
	private long createTime;
	/** 截止时间（毫秒数） */
	private long endTime;
	/** 最后更新时间（毫秒数） */
	private long lastUpdateTime;
	/** 参与人数 */
	private int participantCount;
	/** 状态 0:未完成 其他:已完成 */
	private int status;
	/** 本地状态是否有变化 1:有变化 */
	private int statusChanged;
	/** 是否已读 0:未读 */
	private int read;
	/** 问题列表（SurveyQuestionModel 数组的JSON） */
	private String metaInfo;
	/** 问题列表 */
	private List<SurveyQuestionModel> questions;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public int getParticipantCount() {
		return participantCount;
	}

	public void setParticipantCount(int participantCount) {
		this.participantCount = participantCount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatusChanged() {
		return statusChanged;
	}

	public void setStatusChanged(int statusChanged) {
		this.statusChanged = statusChanged;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public String getMetaInfo() {
		return metaInfo;
	}

	/**
	 * Setting null makes the next getQuestions parse metaInfo again.
	 */
	public void setQuestions(List<SurveyQuestionModel> questions) {
		this.questions = questions;
	}

	/**
	 * 调查ID，与 getId 相同
	 */
	public String getEntityId() {
		return id;
	}

	public void setEntityId(String entityId) {
		this.id = entityId;
	}

	/**
	 * 已截止则返回 true
	 */
	public boolean isExpired() {
		// Compared against the device clock. A default endTime of 0 counts as expired, and a
		// survey ending exactly now is not yet expired because the test is strict.
		return endTime < System.currentTimeMillis();
	}

	/**
	 * 问题列表；没有设置时从 metaInfo 中解析
	 */
	public List<SurveyQuestionModel> getQuestions() {
		// Parsing happens only while questions is null. Later calls return the cached list, so
		// changes made to that list stay in this model.
		if (questions == null) {
			if (metaInfo != null && metaInfo.length() > 0) {
				// Malformed JSON makes Gson throw JsonSyntaxException out of this getter. The JSON
				// literal null parses to null and falls through to the empty list below.
				questions = new Gson().fromJson(metaInfo, new TypeToken<List<SurveyQuestionModel>>() {
				}.getType());
			}
			// Covers a missing or empty metaInfo and a null parse, so the returned list is never
			// null.
			if (questions == null) {
				questions = new ArrayList<SurveyQuestionModel>();
			}
		}
		return questions;
	}
}
