/*
 * Maps an item's type string to a constant that also carries a numeric value. fromContent does an
 * exact, case-sensitive match and returns Nothing for "", null or any unknown string.
 */
package cn.mellerex.wepi.si.protocol.base;

/**
 * 表现数据类型
 * 
 */
public enum DetailItemType {
	Nothing(0, ""), Wepi(1, "wepi"), Map(2, "map"), Img(3, "img"), Array(4,
			"array"), List(5, "list"), Contact(6, "contact"), Audio(7, "audio");

	private int value;
	private String content;

	DetailItemType(int value, String content) {
		this.value = value;
		this.content = content;
	}

	public int getValue() {
		return value;
	}

	public String getContent() {
		return content;
	}

	public static DetailItemType fromContent(String v) {
		for (DetailItemType item : DetailItemType.values()) {
			if (item.getContent().equals(v)) {
				return item;
			}
		}

		return Nothing;
	}
}
