package cn.evsario.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evsario.im.R;

/**
 * IM界面顶部标题栏：左按钮（btn_left）、标题（btn_middle）、右按钮（btn_right）
 */
public class TopBarView extends LinearLayout {

    private ImageView mLeftButton;
    private TextView mMiddleButton;
    private ImageView mRightButton;

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.im_topbar_view, this, true);
        mLeftButton = (ImageView) findViewById(R.id.btn_left);
        mMiddleButton = (TextView) findViewById(R.id.btn_middle);
        mRightButton = (ImageView) findViewById(R.id.btn_right);
    }

    /**
     * 设置标题栏
     *
     * @param type      样式，1：左按钮 + 标题 + 右按钮
     * @param leftRes   左按钮图标，-1 不显示
     * @param rightRes  右按钮图标，-1 不显示
     * @param title     标题
     * @param listener  三个按钮的点击监听
     */
    public void setTopBarToStatus(int type, int leftRes, int rightRes, String title, View.OnClickListener listener) {
        setButton(mLeftButton, leftRes, listener);
        setButton(mRightButton, rightRes, listener);
        mMiddleButton.setText(title);
        mMiddleButton.setOnClickListener(listener);
    }

    private void setButton(ImageView button, int res, View.OnClickListener listener) {
        if (res == -1) {
            button.setVisibility(View.GONE);
            button.setOnClickListener(null);
        } else {
            button.setImageResource(res);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(listener);
        }
    }
}
