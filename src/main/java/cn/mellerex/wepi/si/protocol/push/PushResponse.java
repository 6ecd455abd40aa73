/*
 * Push reply carrying a generic ResponseInfo payload on top of BaseInfo's fields.
 */
package cn.mellerex.wepi.si.protocol.push;

import cn.mellerex.wepi.si.protocol.base.BaseInfo;
import cn.mellerex.wepi.si.protocol.base.ResponseInfo;

public class PushResponse extends BaseInfo {
	protected ResponseInfo data;

	public ResponseInfo getData() {
		return data;
	}

	public void setData(ResponseInfo data) {
		this.data = data;
	}
}
