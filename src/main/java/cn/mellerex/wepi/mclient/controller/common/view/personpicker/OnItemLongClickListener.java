/*
 * Callback mirroring the Android AdapterView long-click signature, including its boolean result.
 */
package cn.mellerex.wepi.mclient.controller.common.view.personpicker;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemLongClickListener {
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
}
