/*
 * Shows the 189 mail web page inside a WebView. initView loads the mail app's default address
 * unless the starting intent carries a non-empty redirectUrl, and loads it with JavaScript on. The
 * back key first steps back through the page history and only leaves the screen once the WebView
 * has nowhere to go back to.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.tianyi.auth.TianyiApp;
import cn.mellerex.wepi.mclient.utils.StringUtils;

/**
 * 189邮箱网页（注册、找回密码或带令牌的跳转地址，由 redirectUrl 传入）
 */
public class Mail189Activity extends BaseActivity {

    private WebView webView;

    private String url = TianyiApp.MAIL_189.getDefaultUrl();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        setContentView(R.layout.activity_mail189);
        String redirectUrl = getIntent().getStringExtra("redirectUrl");
        if (!StringUtils.isEmpty(redirectUrl)) {
            url = redirectUrl;
        }
        setActionBarTitle(R.string.mail_v2_title);
        setRightBtn(0, null, true);

        webView = (WebView) findViewById(R.id.mail189_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Setting a WebViewClient makes links open inside this WebView instead of going to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
