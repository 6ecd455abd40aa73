/*
 * Maps a detail body's type string to a layout constant. fromContent matches exactly, so "", null
 * or an unknown string all give Standard.
 */
package cn.mellerex.wepi.si.protocol.base;

/**
 * 表现形式
 * 
 */
public enum DetailType {
	Standard(0, ""), Map(1, "map"), Img(2, "img");

	private int value;
	private String content;

	DetailType(int value, String content) {
		this.value = value;
		this.content = content;
	}

	public int getValue() {
		return value;
	}

	public String getContent() {
		return content;
	}

	public static DetailType fromContent(String v) {
		for (DetailType item : DetailType.values()) {
			if (item.getContent().equals(v)) {
				return item;
			}
		}

		return Standard;
	}
}
