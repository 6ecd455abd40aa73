/*
 * The constructor fixes action to the Dict protocol content; callers fill the other header fields.
 */
package cn.mellerex.wepi.si.protocol.base;

import cn.mellerex.wepi.si.protocol.info.ProtocolType;

/**
 * 字典请求头。data 为空串，DictRequest.getJson 把序列化后的 "data":"" 替换为实际参数
 */
public class DictRequestInfo extends BaseInfo {
	protected String data = "";

	public DictRequestInfo() {
		action = ProtocolType.Dict.getContent();
	}
}
