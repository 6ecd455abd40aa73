/*
 * Holds one detail row of an SI card, linked to its card through cardId. It is a plain
 * getter/setter holder with no logic.
 */
package cn.mellerex.wepi.mclient.si.entity;

/**
 * 卡片明细（SICARD_DETAIL 表一行），按 CARD_ID 关联卡片
 */
public class SICardDetail {

	/**
	 * A primitive long, so an unset id reads as 0.
	 */
	private long id;
	private String cardId;
	private String title;
	private String content;
	private String action;
	// 点击次数
	private Integer count;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}
}
