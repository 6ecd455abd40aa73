/*
 * Holds one SI home card row with its optional list of detail rows. It has plain getters and
 * setters and no logic, and the details list stays null until it is set.
 */
package cn.mellerex.wepi.mclient.si.entity;

import java.util.List;

/**
 * SI 主页卡片（SICARD 表一行）及其明细
 */
public class SICard {

	private String cardId;
	private String appId;
	private String userId;
	// 卡片类型，"1" 为消息卡
	private String type;
	private String imgUrl;
	private String descript;
	private long addTime;
	/**
	 * Detail rows whose cardId matches this card's cardId. The class does not load or check them
	 * itself.
	 */
	private List<SICardDetail> details;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public List<SICardDetail> getDetails() {
		return details;
	}

	public void setDetails(List<SICardDetail> details) {
		this.details = details;
	}
}
