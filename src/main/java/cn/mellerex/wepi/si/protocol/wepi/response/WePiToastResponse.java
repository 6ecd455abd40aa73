/*
 * Toast reply whose payload is a ToastInfo; its kind is read from that payload's type text.
 */
package cn.mellerex.wepi.si.protocol.wepi.response;

import cn.mellerex.wepi.si.protocol.base.BaseInfo;
import cn.mellerex.wepi.si.protocol.base.ToastInfo;
import cn.mellerex.wepi.si.protocol.info.ResponseType;

public class WePiToastResponse extends BaseInfo implements WePiResponseType {
	protected ToastInfo data;

	public ToastInfo getData() {
		return data;
	}

	public void setData(ToastInfo data) {
		this.data = data;
	}

	/**
	 * Throws NullPointerException if data is unset; unknown type text also gives Toast.
	 */
	@Override
	public ResponseType getResponseType() {
		return ResponseType.fromContent(this.getData().getType());
	}
}
