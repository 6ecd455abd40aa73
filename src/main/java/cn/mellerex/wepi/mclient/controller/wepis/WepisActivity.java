/*
 * Home screen that sets its layout and title, then adds a single WepisViewFragment into
 * ll_wepis_container in one committed transaction that is also put on the back stack.
 */
package cn.mellerex.wepi.mclient.controller.wepis;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;

/**
 * 首页主页面
 * 
 */
public class WepisActivity extends BaseActivity {

    /** debug */
    private static final String TAG = WepisActivity.class.getSimpleName();

    @Override
    public void initView() {
        setContentView(R.layout.activity_wepis);
        initTitle();
        initUI();
    }

    /**
     * 初始化Title栏
     * 
     */
    private void initTitle() {
        setActionBarTitle(R.string.wepis);
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        WepisViewFragment fragmentIndex = new WepisViewFragment();
        fragmentTransaction.add(R.id.ll_wepis_container, fragmentIndex);
        fragmentTransaction.addToBackStack("wepisViewFragment");
        fragmentTransaction.commit();

    }

    /**
     * Back finishes the activity at once instead of popping the fragment entry, so one press
     * leaves the page.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
