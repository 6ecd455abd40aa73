/*
 * Holds one team message row for local storage: ids, title, text, update time and read flag, each
 * behind a plain getter and setter.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 微派团队消息，对应本地表 VEPI_TEAM
 */
public class WepiTeamModel extends BaseModel {
	/**
	 * A fixed serial id keeps serialized instances readable while the fields stay compatible,
	 * instead of relying on a computed one.
	 */
	private static final long serialVersionUID = -8015516380908483272L;

	/** 本地数据库ID */
	private Long id;
	private String userId;
	private String companyId;
	/** 标题 */
	private String title;
	/** 内容 */
	private String desc;
	/** 时间（毫秒数） */
	private String lastUpdateTime;
	/** 是否已读 */
	private boolean hasRead;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * The time is kept as a String of milliseconds, so ordering or comparing values needs parsing
	 * first.
	 */
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * This boolean getter uses the get prefix rather than is. The flag starts false until a setter
	 * changes it.
	 */
	public boolean getHasRead() {
		return hasRead;
	}

	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}
}
