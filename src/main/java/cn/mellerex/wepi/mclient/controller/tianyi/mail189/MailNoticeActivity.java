/*
 * A screen that sets its title and then loads a fixed notice layout; it has no interaction or data
 * of its own.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;

public class MailNoticeActivity extends BaseActivity {

    @Override
    public void initView() {
        initTitle();
        initUI();
    }

    private void initUI() {
        setContentView(R.layout.activity_mail189_notice);

    }

    private void initTitle() {
        setTitle("189邮箱");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
