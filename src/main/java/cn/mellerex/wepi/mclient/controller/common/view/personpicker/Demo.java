/*
 * Activity whose initView only sets the activity_personcontentview_demo layout as its content.
 */
package cn.mellerex.wepi.mclient.controller.common.view.personpicker;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;

public class Demo extends BaseActivity {

	@Override
	public void initView() {
		setContentView(R.layout.activity_personcontentview_demo);
	}
	
}
