/*
 * A link span that keeps URLSpan's click handling and link styling but switches off the underline
 * when it is drawn.
 */
package cn.mellerex.wepi.mclient.controller.common.view;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * 不带下划线的链接
 */
public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
