/*
 * One list row; detail is null when the row embeds no detail, and content keeps the order of the
 * strings received.
 */
package cn.mellerex.wepi.si.protocol.base;

import java.util.List;

/**
 * 列表项：图标、多行内容、点击协议和可选的内嵌详情
 */
public class ListValueInfo {
	protected String icon;
	protected List<String> content;
	protected String action;
	protected DetailValueInfo detail;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<String> getContent() {
		return content;
	}

	public void setContent(List<String> content) {
		this.content = content;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public DetailValueInfo getDetail() {
		return detail;
	}

	public void setDetail(DetailValueInfo detail) {
		this.detail = detail;
	}
}
