/*
 * Response carrying ListViewData groups, each of which holds titled ListValue items.
 */
package cn.mellerex.wepi.mclient.si.entity.response.camera;

import cn.mellerex.wepi.mclient.si.entity.response.BaseResponse;

import java.util.ArrayList;

public class ListViewResponse extends BaseResponse {
	public ArrayList<ListViewData> data;
}
