/*
 * Builds a centred loading dialog entirely in code: a vertical layout holding a spinner and a text
 * line that stays hidden until setTitile gives it non-empty text. Instances come only from
 * createDialog, because the constructor is private.
 */
package cn.mellerex.wepi.mclient.controller.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mellerex.wepi.R;

/**
 * 加载中对话框：转圈进度，可带一行文字
 */
public class CustomProgressDialog extends Dialog {

    private TextView messageTv;

    private CustomProgressDialog(Context context) {
        super(context, R.style.CustomDialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 16 dp converted to pixels, e.g. density 2.0 gives 32 px of padding on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageTv = new TextView(context);
        messageTv.setVisibility(View.GONE);
        layout.addView(messageTv);
        setContentView(layout);
        getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    /**
     * 设置提示文字
     */
    public void setTitile(String message) {
        messageTv.setText(message);
        // Null or an empty string hides the line again, so the spinner is not followed by a blank
        // gap.
        messageTv.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
