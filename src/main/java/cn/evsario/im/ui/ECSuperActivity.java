package cn.evsario.im.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import cn.evsario.im.R;

/**
 * IM界面基类：顶部标题栏 + 子类的内容布局（getLayoutId）
 */
public abstract class ECSuperActivity extends FragmentActivity {

    private TopBarView mTopBarView;

    /**
     * 内容布局
     */
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_super_activity);
        mTopBarView = (TopBarView) findViewById(R.id.im_topbar);
        ViewGroup content = (ViewGroup) findViewById(R.id.im_content);
        LayoutInflater.from(this).inflate(getLayoutId(), content, true);
    }

    public TopBarView getTopBarView() {
        return mTopBarView;
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
