package cn.mellerex.wepi.mclient.controller.discovery;

import android.support.v4.app.Fragment;

/**
 * 适用于 应用发现页面，其内容界面采用懒加载模式，即延迟加载
 */
public interface DeferContentInitializer {

	/**
	 * 准备内容,即启动数据请求从后台获取数据
	 */
	public void prepareContent();

	/**
	 * 获取真实内容界面，即数据已绑定完毕的实例对象
	 */
	public Fragment loadActualContentView();

}
