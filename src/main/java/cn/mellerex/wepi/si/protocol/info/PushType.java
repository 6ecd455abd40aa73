/*
 * Names the push message kinds with a numeric code and a matching text; only Notify is defined.
 */
package cn.mellerex.wepi.si.protocol.info;

public enum PushType {
	Notify(0, "notify");

	private int value;
	private String content;

	PushType(int value, String content) {
		this.value = value;
		this.content = content;
	}

	public int getValue() {
		return this.value;
	}

	public String getContent() {
		return this.content;
	}

	/**
	 * With Notify as the only constant, every input, null included, returns Notify.
	 */
	public static PushType fromContent(String v) {
		PushType[] pushTypes = PushType.values();
		for (PushType pushType : pushTypes)
			if (pushType.getContent().equals(v))
				return pushType;
		return PushType.Notify;
	}

}
