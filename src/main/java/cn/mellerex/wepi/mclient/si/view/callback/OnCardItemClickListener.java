/*
 * Callback that receives the card detail of a clicked list item.
 */
package cn.mellerex.wepi.mclient.si.view.callback;

import cn.mellerex.wepi.mclient.si.entity.SICardDetail;

public interface OnCardItemClickListener {
	
	/* 列表按钮点击事件 */
	void onItemClick(SICardDetail cardDetail);
}
