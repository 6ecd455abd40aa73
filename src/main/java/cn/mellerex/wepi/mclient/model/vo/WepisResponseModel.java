/*
 * Response payload with four categories, each held as a list of lists of main items.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

public class WepisResponseModel extends BaseModel {
	public List<List<WepisMainItem>> activityRewards;
	public List<List<WepisMainItem>> wepiFans;
	public List<List<WepisMainItem>> wepiBuy;
	public List<List<WepisMainItem>> activityTickets;
}
