/*
 * Carries one SI push message: target app, action protocol, type, title, body lines and the stored
 * card id, exposed through plain getters and setters.
 */
package cn.mellerex.wepi.mclient.si.entity;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

/**
 * 一条 SI 推送消息
 */
public class SiMessage extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String appId;
	private String action;
	// SCHEDULE / NOTIFICATION
	private String type;
	private String title;
	/**
	 * When no stored card detail is found, MainViewFlipper.dealPushMsgCard joins these lines with
	 * "\r\n" after each one.
	 */
	private List<String> value;
	// 入库时生成的卡片ID
	private Object cardId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getValue() {
		return value;
	}

	public void setValue(List<String> value) {
		this.value = value;
	}

	/**
	 * The field is typed Object, but it must hold a String or null by the time dealPushMsgCard
	 * casts it to look up the stored card detail.
	 */
	public Object getCardId() {
		return cardId;
	}

	public void setCardId(Object cardId) {
		this.cardId = cardId;
	}
}
