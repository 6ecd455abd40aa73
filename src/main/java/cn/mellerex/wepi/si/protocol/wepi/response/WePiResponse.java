/*
 * Generic WePi reply carrying a ResponseInfo payload on top of BaseInfo's fields.
 */
package cn.mellerex.wepi.si.protocol.wepi.response;

import cn.mellerex.wepi.si.protocol.base.BaseInfo;
import cn.mellerex.wepi.si.protocol.base.ResponseInfo;

public class WePiResponse extends BaseInfo {
	protected ResponseInfo data;

	public ResponseInfo getData() {
		return data;
	}

	public void setData(ResponseInfo data) {
		this.data = data;
	}
}
