package cn.mellerex.wepi.mclient.controller.discovery.adapter;

import android.view.View;

import cn.mellerex.wepi.mclient.controller.common.view.hlv.widget.AdapterView;

/**
 * 行点击处理
 */
public interface AppRowActionListener {

	/**
	 * 应用item点击事件
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void onAppItemClick(AdapterView<?> parent, View view, int position, long id);

	/**
	 * 应用更多点击事件
	 * @param view
	 * @param title
	 * @param category
	 */
	public void onDetailsClick(View view, String title, String category);

}
