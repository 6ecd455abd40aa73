/*
 * A header button description with plain setters; type, action and content are stored exactly as
 * given, with no checks.
 */
package cn.mellerex.wepi.si.parser.info;

/**
 * 头部提交按钮：类型（submit/search/delete/gear/edit）、协议和显示文字
 */
public class SubmitInfo {

	private String type;
	private String action;
	private String content;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
