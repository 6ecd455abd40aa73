/*
 * List reply whose payload is a ListInfo; its kind is read from that payload's type text.
 */
package cn.mellerex.wepi.si.protocol.wepi.response;

import cn.mellerex.wepi.si.protocol.base.BaseInfo;
import cn.mellerex.wepi.si.protocol.base.ListInfo;
import cn.mellerex.wepi.si.protocol.info.ResponseType;

public class WePiListResponse extends BaseInfo implements WePiResponseType {
	protected ListInfo data;

	public ListInfo getData() {
		return data;
	}

	public void setData(ListInfo data) {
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
