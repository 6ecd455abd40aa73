/*
 * Push notification whose payload is a DetailInfo; its kind comes from that payload's type text.
 */
package cn.mellerex.wepi.si.protocol.push;

import cn.mellerex.wepi.si.protocol.base.BaseInfo;
import cn.mellerex.wepi.si.protocol.base.DetailInfo;
import cn.mellerex.wepi.si.protocol.info.PushType;

public class PushNotifyResponse extends BaseInfo implements PushResponseType {
	protected DetailInfo data;

	public DetailInfo getData() {
		return data;
	}

	public void setData(DetailInfo data) {
		this.data = data;
	}

	/**
	 * Throws NullPointerException if data is unset; since PushType has one constant, the result is
	 * Notify.
	 */
	@Override
	public PushType getResponseType() {
		return PushType.fromContent(getData().getType());
	}
}
