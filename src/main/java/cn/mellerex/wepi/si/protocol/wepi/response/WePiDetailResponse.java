/*
 * Detail reply whose payload is a DetailInfo; its kind is read from that payload's type text.
 */
package cn.mellerex.wepi.si.protocol.wepi.response;

import cn.mellerex.wepi.si.protocol.base.BaseInfo;
import cn.mellerex.wepi.si.protocol.base.DetailInfo;
import cn.mellerex.wepi.si.protocol.info.ResponseType;

public class WePiDetailResponse extends BaseInfo implements WePiResponseType {
	protected DetailInfo data;

	public DetailInfo getData() {
		return data;
	}

	public void setData(DetailInfo data) {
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
