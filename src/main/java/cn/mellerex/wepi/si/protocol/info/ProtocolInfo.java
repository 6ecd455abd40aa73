/*
 * Classifies a protocol string by its scheme and keeps the raw string as content only for web
 * links. The scheme lookup never fails for a non-null string, because unknown schemes map to WePi.
 */
package cn.mellerex.wepi.si.protocol.info;

import cn.mellerex.wepi.si.protocol.dict.request.DictRequest;
import cn.mellerex.wepi.si.protocol.wepi.request.WePiRequest;

public class ProtocolInfo {
	protected ProtocolType type;
	protected Object content;

	public ProtocolInfo(String protocol) throws Exception {
		String[] params = protocol.split("://");
		// The catch only logs; fromContent returns a value for any string, so type is set before
		// the switch.
		try {
			type = ProtocolType.fromContent(params[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Dict and WePi strings are parsed so a malformed one throws from this constructor;
		// content stays null for them and for Push.
		switch (type) {
		case Dict:
			new DictRequest(protocol);
			break;
		case WePi:
			new WePiRequest(protocol);
			break;
		case Web:
			content = protocol;
			break;
		default:
			break;
		}
	}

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
}
