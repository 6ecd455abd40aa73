package cn.mellerex.wepi.mclient.controller.my;

import android.view.View;

import cn.mellerex.wepi.mclient.controller.BaseActivity;

public class MineActivity extends BaseActivity implements View.OnClickListener {

    MineFragment mineFragment = new MineFragment();

    @Override
    public void initView() {
        // Uses the view of a MineFragment that was constructed but never attached; getView() is
        // only non-null after the fragment has created its view.
        setContentView(mineFragment.getView());
    }

    @Override
    public void onClick(View v) {
    }
}
