/*
 * Activity whose back press finishes it and whose data step puts a company name into the
 * under-review text.
 */
package cn.mellerex.wepi.mclient.controller.mycompany;

import android.widget.TextView;

import cn.mellerex.wepi.mclient.controller.BaseActivity;

public class JoiningActivity extends BaseActivity {

    @SuppressWarnings("unused")
    private static final String TAG = JoiningActivity.class.getSimpleName();
    private TextView tv_under_review;

    @Override
    public void initView() {

    }

    private void initTitle() {

    }

    private void initData() {
        String company_name = "示例企业";
        // Replaces each "#" in the current text; the view must be assigned first.
        tv_under_review.setText(tv_under_review.getText().toString().replace("#", company_name));
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
