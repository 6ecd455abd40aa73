/*
 * Serializable leaf of a list-view response, holding type, value and title strings.
 */
package cn.mellerex.wepi.mclient.si.entity.response.camera;

import java.io.Serializable;

public class ListViewItemDetal implements Serializable {
	public String type;
	public String value;
	public String title;
}
