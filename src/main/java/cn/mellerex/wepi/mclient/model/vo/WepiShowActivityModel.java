/*
 * Groups activity entries into two lists, history and underway; either one stays null until it is
 * assigned.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

public class WepiShowActivityModel extends BaseModel {
	private final static String TAG="WepiShowActivityModel";
	private static final long serialVersionUID = -2091747579359454613L;

	public List<WepiShowActivityItem> history;
	public List<WepiShowActivityItem> underway;

	 
}
