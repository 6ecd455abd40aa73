/*
 * Response body for a detail page: a title plus one DetailValueInfo, with the type inherited from
 * ResponseInfo.
 */
package cn.mellerex.wepi.si.protocol.base;

/**
 * 详情响应
 */
public class DetailInfo extends ResponseInfo {
	protected String title;
	protected DetailValueInfo value;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public DetailValueInfo getValue() {
		return value;
	}

	public void setValue(DetailValueInfo value) {
		this.value = value;
	}
}
