/*
 * Callback with the same parameters as the Android AdapterView item-click listener, declared in
 * this package.
 */
package cn.mellerex.wepi.mclient.controller.common.view.personpicker;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemClickListener {
	public void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
