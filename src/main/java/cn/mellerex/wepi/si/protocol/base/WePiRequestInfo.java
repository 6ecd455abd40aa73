/*
 * Request header whose constructor fixes action to the WePi protocol content. setBaseInfo then
 * copies the user, sequence and app ids from another header.
 */
package cn.mellerex.wepi.si.protocol.base;

import cn.mellerex.wepi.si.protocol.info.ProtocolType;

/**
 * wepi 请求头。data 为空串，WePiRequest.getJson 把序列化后的 "data":"" 替换为实际参数
 */
public class WePiRequestInfo extends BaseInfo {
	protected String data = "";

	public WePiRequestInfo() {
		action = ProtocolType.WePi.getContent();
	}

	/**
	 * 用当前应用的用户、序号和应用ID补全请求头；actionId 保持 URL 中的值
	 */
	public void setBaseInfo(BaseInfo baseInfo) {
		// A null source leaves every header field unchanged.
		if (baseInfo == null) {
			return;
		}
		userId = baseInfo.getUserId();
		seqId = baseInfo.getSeqId();
		appId = baseInfo.getAppId();
	}
}
