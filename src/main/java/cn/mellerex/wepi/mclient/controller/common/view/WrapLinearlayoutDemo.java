/*
 * Activity that fills the wrap layout from activity_wraplinearlayout_view with thirty check boxes
 * labelled by index, after giving the layout one cell height of 30 and one cell width of 100.
 */
package cn.mellerex.wepi.mclient.controller.common.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;

import cn.mellerex.wepi.R;

public class WrapLinearlayoutDemo extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wraplinearlayout_view);

		WrapLinearlayoutView ll = (WrapLinearlayoutView) findViewById(R.id.demo);
		ll.setmCellHeight(30);
		ll.setmCellWidth(100);
		for (int i = 0; i < 30; ++i) {
			CheckBox cb = new CheckBox(this);
			cb.setText("第" + i + "个");
			ll.addView(cb);
		}
	}
}
