/*
 * Response for a list page; value is null when the response has no items.
 */
package cn.mellerex.wepi.si.protocol.base;

import java.util.List;

/**
 * 列表响应：title 标题，action 为加载更多的协议，value 为列表项
 */
public class ListInfo extends ResponseInfo {
	protected String title;
	protected String action;
	protected List<ListValueInfo> value;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public List<ListValueInfo> getValue() {
		return value;
	}

	public void setValue(List<ListValueInfo> value) {
		this.value = value;
	}
}
