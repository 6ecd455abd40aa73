/*
 * Wraps a batch of SiAppMsg entries. The constructor copies them into its own list, so later
 * changes to the passed collection do not show here, and a null collection throws.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SiAppMsgItems extends BaseModel {

	public List<SiAppMsg> items = new ArrayList<SiAppMsg>();

	public SiAppMsgItems(Collection<SiAppMsg> items) {
		this.items.addAll(items);
	}
}
