/*
 * Pairs an unread count with the latest HomeItemMeta entry. There is no no-argument constructor,
 * so both values are given when an instance is created.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 企信通返回信息
 */
public class HomeItemVo extends BaseModel {
	private static final long serialVersionUID = 1L;
	/**
	 * 未读消息数量
	 */
	private int count;
	/**
	 * 最新一条信息
	 */
	private HomeItemMeta last;

	public HomeItemVo(int count, HomeItemMeta last) {
		super();
		this.count = count;
		this.last = last;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public HomeItemMeta getLast() {
		return last;
	}

	public void setLast(HomeItemMeta last) {
		this.last = last;
	}

	@Override
	public String toString() {
		// Embeds last by string concatenation, so a null last prints as null and otherwise shows
		// whatever HomeItemMeta's toString returns.
		return "HomeItemVo [count=" + count + ", last=" + last + "]";
	}

}
