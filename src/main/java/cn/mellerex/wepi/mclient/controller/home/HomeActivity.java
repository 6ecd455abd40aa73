/*
 * Home screen that adds HomeViewFragment into the activity's content view. On each resume it
 * passes its message types to the application and attaches to the message observable. For each
 * handled message it shows a toast after the base handling.
 */
package cn.mellerex.wepi.mclient.controller.home;

import android.os.Bundle;
import android.widget.Toast;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.MsgTypes;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.utils.MessageObservable;

/**
 * 首页
 * 
 */
public class HomeActivity extends BaseActivity {
	private HomeViewFragment homeViewComp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume, so the application gets this screen's types again whenever it
		// returns to the front.
		WepiApp.getInstance().setNotShowNotifyMsgTypes(getMessageTypes());
		MessageObservable.getInstance().attach(this);
	}

	@Override
	public int[] getMessageTypes() {
		// Message types this screen handles: 1 and ANOUNCEMENT_MSG.
		return new int[] { 1,
				MsgTypes.ANOUNCEMENT_MSG };
	}

	@Override
	public void initView() {
		homeViewComp = new HomeViewFragment();
		// Adds a new fragment each time initView runs, placed over the activity's root content
		// view.
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, homeViewComp).commit();
	}
	
	@Override
	public void handleMessage(int action, Response response) {
		super.handleMessage(action, response);
		Toast.makeText(HomeActivity.this, "home msg...", Toast.LENGTH_LONG).show();
	}
}
