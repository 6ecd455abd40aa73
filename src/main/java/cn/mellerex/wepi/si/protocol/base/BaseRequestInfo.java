/*
 * Pairs a ProtocolType tag with content whose class depends on it: a DictRequest for Dict, a
 * WePiRequest for WePi, and the raw URL string for Web as set by Protocol.parserUrl. getJson casts
 * content according to the tag, so the two must be set consistently. A null type makes the switch
 * throw.
 */
package cn.mellerex.wepi.si.protocol.base;

import cn.mellerex.wepi.si.protocol.dict.request.DictRequest;
import cn.mellerex.wepi.si.protocol.info.ProtocolType;
import cn.mellerex.wepi.si.protocol.wepi.request.WePiRequest;

/**
 * 请求基类
 * 
 */
public class BaseRequestInfo {

	protected Object content;

	protected ProtocolType type;

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	public ProtocolType getType() {
		return type;
	}

	public void setType(ProtocolType type) {
		this.type = type;
	}

	/**
	 * Same as getJson("") for WePi. Web and any other type give an empty string.
	 */
	public String getJson() {
		String json = "";

		switch (type) {
		case Dict:
			json = ((DictRequest) content).getJson();
			break;
		case WePi:
			json = ((WePiRequest) content).getJson("");
			break;
		default:
			break;
		}

		return json;
	}

	/**
	 * commitParams reaches only the WePi request; a Dict request serialises itself without it.
	 */
	public String getJson(String commitParams) {
		String json = "";

		switch (type) {
		case Dict:
			json = ((DictRequest) content).getJson();
			break;
		case WePi:
			json = ((WePiRequest) content).getJson(commitParams);
			break;
		default:
			break;
		}

		return json;
	}
}
