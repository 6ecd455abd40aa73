/*
 * Shows the no-data layout as its content view through BaseActivity's initView hook.
 */
package cn.mellerex.wepi.mclient.controller.shareaddresslist;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;

public class ShareOrgUserNoDataActivity extends BaseActivity {

    @Override
    public void initView() {
        setContentView(R.layout.activity_share_orguser_nodata);
        initUI();
        initData();
    }

    private void initUI() {
    }

    private void initData() {
    }
}
