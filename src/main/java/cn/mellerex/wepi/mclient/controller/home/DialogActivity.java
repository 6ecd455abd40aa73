/*
 * Shows an invisible full-screen layout and immediately passes this activity to
 * CheckVersionService.checkInstallNewApk. Touches outside the window do not close it, and
 * onKeyDown simply delegates to the default handling.
 */
package cn.mellerex.wepi.mclient.controller.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.mellerex.wepi.mclient.utils.CheckVersionService;

public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * setFinishOnTouchOutside requires API level 11, and the annotation silences lint's warning
	 * about that call.
	 */
	@SuppressLint("NewApi")
	private void initView(){
		setFinishOnTouchOutside(false);
		LinearLayout mainLayout = new LinearLayout(this);
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(params);
		// The transparent background keeps the activity itself invisible, so only what the version
		// check displays is seen.
		mainLayout.setBackgroundColor(Color.TRANSPARENT);
		setContentView(mainLayout);
		
		CheckVersionService.checkInstallNewApk(this);
	}
}
