/*
 * Common request header fields shared by the protocol request classes. The fields are protected,
 * so subclass constructors and methods set them directly, as WePiRequestInfo.setBaseInfo does.
 */
package cn.mellerex.wepi.si.protocol.base;

/**
 * 协议公共头：action 决定协议类型（dict / wepi 请求，response 响应）
 */
public class BaseInfo {
	protected String action;
	protected String userId;
	protected String seqId;
	protected String appId;
	protected String actionId;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSeqId() {
		return seqId;
	}

	public void setSeqId(String seqId) {
		this.seqId = seqId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}
}
