/*
 * Hosts MineFragment as the whole screen: initView adds it to android.R.id.content in a single
 * fragment transaction, and the activity sets no layout of its own.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.view.View;

import cn.mellerex.wepi.mclient.controller.BaseActivity;

public class MineActivity extends BaseActivity implements View.OnClickListener {

    MineFragment mineFragment = new MineFragment();

    @Override
    public void initView() {
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, mineFragment).commit();
    }

    @Override
    public void onClick(View v) {
    }
}
