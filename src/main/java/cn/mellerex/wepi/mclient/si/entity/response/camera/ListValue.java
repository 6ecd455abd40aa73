/*
 * Serializable titled item that wraps one ListViewItemDetal.
 */
package cn.mellerex.wepi.mclient.si.entity.response.camera;

import java.io.Serializable;

public class ListValue implements Serializable {
	public String title;
	public ListViewItemDetal value;
}
