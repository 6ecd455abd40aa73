/*
 * Shows the user's groups: onCreate sets a top bar with a back icon and the title "我的群组", then
 * places a GroupListFragment in the container. Both the top-bar buttons and the system back key
 * close the activity.
 */
package cn.evsario.im.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.evsario.im.R;

public class MyGroupActivity extends ECSuperActivity implements View.OnClickListener {
	private static final String TAG=MyGroupActivity.class.getSimpleName();


	@Override
	protected int getLayoutId() {
		return R.layout.activity_im_my_group;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1, "我的群组", this);
		initUI();
		initData();
	}



	private void initUI() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		GroupListFragment myGroupFragment = new GroupListFragment();
		ft.add(R.id.ll_fragment_container,myGroupFragment);
		// The back key finishes the activity, so it never pops this entry on its own.
		ft.addToBackStack("myGroupFragment");
		ft.commit();
	}

	private void initData() {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId() ;
		if (id == R.id.btn_left || id == R.id.btn_middle) {
			hideSoftKeyboard();
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
