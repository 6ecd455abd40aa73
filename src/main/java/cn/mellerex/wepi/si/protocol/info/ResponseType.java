/*
 * Names the kinds of reply a WePi request can produce, each with a numeric code and the text
 * carried in a response's type field.
 */
package cn.mellerex.wepi.si.protocol.info;

public enum ResponseType {
	Toast(0, "toast"), Link(1, "link"), List(2, "list"), Detail(3, "detail");

	private int value;
	private String content;

	ResponseType(int value, String content) {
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
	 * Matching is exact and case-sensitive; any other text, including null or "List", falls back
	 * to Toast.
	 */
	public static ResponseType fromContent(String v) {
		ResponseType[] responseTypes = ResponseType.values();
		for (ResponseType responseType : responseTypes)
			if (responseType.getContent().equals(v))
				return responseType;
		return ResponseType.Toast;
	}

}
