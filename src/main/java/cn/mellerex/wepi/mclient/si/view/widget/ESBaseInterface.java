/*
 * Contract for form widgets: init from ControlInfo, parse an SI config string, report a value and
 * readiness.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.content.Context;

import cn.mellerex.wepi.si.parser.info.ControlInfo;

public interface ESBaseInterface {

	void init(Context context, ControlInfo controlInfo);

	String getValue();

	/**
	 * 从SI的控件初始化标准控件用到的方法
	 * 
	 * @param config
	 */
	void parseConfig(String config);

	/**
	 * 是否准备好
	 */
	boolean isReady();
}
