/*
 * Response carrying a message in value and a result code.
 */
package cn.mellerex.wepi.si.protocol.base;

/**
 * 提示响应：resultCode 为 "0" 表示成功
 */
public class ToastInfo extends ResponseInfo {
	protected String value;
	protected String resultCode;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
}
