/*
 * Link reply whose payload is a LinkInfo; its kind is read from that payload's type text.
 */
package cn.mellerex.wepi.si.protocol.wepi.response;

import cn.mellerex.wepi.si.protocol.base.BaseInfo;
import cn.mellerex.wepi.si.protocol.base.LinkInfo;
import cn.mellerex.wepi.si.protocol.info.ResponseType;

public class WePiLinkResponse extends BaseInfo implements WePiResponseType {

	protected LinkInfo data;

	public LinkInfo getData() {
		return data;
	}

	public void setData(LinkInfo data) {
		this.data = data;
	}

	/**
	 * Throws NullPointerException if data is unset; unknown type text gives Toast.
	 */
	@Override
	public ResponseType getResponseType() {
		return ResponseType.fromContent(this.getData().getType());
	}
}
