/*
 * One function page parsed by Gson; target, controls and submit are null when the JSON leaves them
 * out.
 */
package cn.mellerex.wepi.si.parser.info;

import java.util.List;

/**
 * 功能页面：标题、控件列表和头部提交按钮
 */
public class FunctionInfo {

	private String id;
	private String title;
	// 跳转的目标控件名
	private String target;
	private List<ControlInfo> controls;
	private List<SubmitInfo> submit;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getTarget() {
		return target;
	}

	public List<ControlInfo> getControls() {
		return controls;
	}

	public List<SubmitInfo> getSubmit() {
		return submit;
	}
}
