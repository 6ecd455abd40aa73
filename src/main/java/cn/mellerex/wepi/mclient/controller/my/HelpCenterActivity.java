/*
 * Shows help pages in a WebView, starting at Config.REQUEST_HELPCENTER_URL formatted with the
 * app's version name. Link taps are intercepted: links containing newbnet.html go to an external
 * viewer through an ACTION_VIEW intent, and any other link loads in the same WebView and changes
 * the title. The Back key steps back through the WebView history before it leaves the screen.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.BaseActivity;

/**
 * 帮助中心
 * 
 */
public class HelpCenterActivity extends BaseActivity implements View.OnClickListener {
    private WebView helpcenter_wv;

    @Override
    public void initView() {
        setContentView(R.layout.activity_helpcenter_page);
        setTitle();
        // initUI must run before setWebView, because setWebView uses helpcenter_wv, which initUI
        // assigns.
        initUI();
        setWebView();
    }

    private void setTitle() {
        setActionBarTitle("帮助中心");
    }

    private void setWebView() {
        helpcenter_wv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches return true, so the WebView never follows a link on its own; each
                // branch decides where the URL goes.
                if (url.contains("newbnet.html")) {// 微派新功能
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                } else {
                    // The title switches to the detail title on the first inner link and is not
                    // set back when going back.
                    setActionBarTitle("问题详情");
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });

        helpcenter_wv.getSettings().setDefaultTextEncodingName("UTF-8");
        // The version name is substituted into the format template, so the start page address
        // depends on the installed version.
        String url = String.format(Config.REQUEST_HELPCENTER_URL, WepiApp.getInstance().versionName);

        helpcenter_wv.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        // Back is consumed only while the WebView has history; on the start page it falls through
        // to the default handling, which leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && helpcenter_wv.canGoBack()) {// 此方法可以判断是否可以返回。
            helpcenter_wv.goBack();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    private void initUI() {
        helpcenter_wv = (WebView) findViewById(R.id.helpcenter_wv);
    }

}
