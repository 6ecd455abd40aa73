/*
 * Names the supported URI schemes, each with a numeric code and the scheme text it matches.
 */
package cn.mellerex.wepi.si.protocol.info;

public enum ProtocolType {
	Dict(0, "dict"), 
	WePi(1, "wepi")
	, Push(2, "push"), Web(3, "http");

	private int value;
	private String content;

	ProtocolType(int value, String content) {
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
	 * Matching is exact and case-sensitive, and anything unmatched, including null, becomes WePi:
	 * "Dict" and "https" both give WePi, while "http" gives Web.
	 */
	public static ProtocolType fromContent(String v) {
		ProtocolType[] protocolTypes = ProtocolType.values();
		for (ProtocolType protocolType : protocolTypes)
			if (protocolType.getContent().equals(v))
				return protocolType;
		return ProtocolType.WePi;
	}
}
