/*
 * Shows the applying-in-progress screen, putting the "apply" intent extra in place of each "#" in
 * the tip text.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;

/**
 * 申请中
 * 
 */
public class ApplyingEntActivity extends BaseActivity {
	TextView vTip;

	@Override
	public void initView() {
		setContentView(R.layout.activity_apply_ent);
		String com = getIntent().getStringExtra("apply");
		vTip = (TextView) findViewById(R.id.applying_tip);
		vTip.setText(vTip.getText().toString().replace("#", com));
	}

}
