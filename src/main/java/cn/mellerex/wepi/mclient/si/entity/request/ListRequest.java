/*
 * List request whose data list of ListParam entries is created empty, ready for entries to be
 * added.
 */
package cn.mellerex.wepi.mclient.si.entity.request;

import java.util.ArrayList;

public class ListRequest extends BaseSIRequest {
	
	public ArrayList<ListParam> data;

	public ListRequest() {
		super();
		data = new ArrayList<ListParam>();
	}
	
}
