/*
 * Typed group of ListValue items inside a list-view response.
 */
package cn.mellerex.wepi.mclient.si.entity.response.camera;

import java.util.ArrayList;

public class ListViewData {
	public String type;
	public ArrayList<ListValue> value;
}
