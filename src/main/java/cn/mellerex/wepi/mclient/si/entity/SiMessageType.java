/*
 * Kinds of message, each carrying the lowercase string used as its type.
 */
package cn.mellerex.wepi.mclient.si.entity;

/**
 * 消息类型
 */
public enum SiMessageType {
	NORMAL("normal"), // 普通消息
	OTHERS("others"); // 其它消息

	private String siMessageType;

	private SiMessageType(String type) {
		this.siMessageType = type;
	}
	public String getType() {
		return siMessageType;
	}
	/**
	 * Returns the argument's own type string by matching strings across all constants. A null
	 * argument throws NullPointerException.
	 */
	public static String get(SiMessageType operateType) {
		for (SiMessageType c : SiMessageType.values()) {
			if (c.siMessageType.equals(operateType.siMessageType))
				return c.siMessageType;
		}
		return "";
	}
}
