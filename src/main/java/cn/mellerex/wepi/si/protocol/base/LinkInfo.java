/*
 * Response that carries one follow-on protocol in action.
 */
package cn.mellerex.wepi.si.protocol.base;

/**
 * 链接响应：客户端继续执行 action 协议
 */
public class LinkInfo extends ResponseInfo {
	protected String action;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
