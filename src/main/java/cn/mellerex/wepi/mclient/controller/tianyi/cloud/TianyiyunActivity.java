/*
 * Shows a cloud storage site's mobile pages inside a WebView, with back, forward and refresh
 * buttons and the hardware back key driving its history. initView must run first: it binds the
 * views, lets an intent extra replace the start address, then configures and loads the WebView.
 * Downloads are handed to another app, and page views are reported to analytics between onResume
 * and onPause.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.cloud;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * 天翼云界面
 */
public class TianyiyunActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private ImageView ivBack;
    private ImageView ivForward;
    private ImageView ivRefresh;

    /**
     * Default start page; initView replaces it only when the intent's "redirectUrl" extra is
     * non-empty.
     */
    private String url = "http://m.cloud.189.cn/wapLogin.action?redirectURL=/main.action?menu=true";

    public void initView() {
        setContentView(R.layout.activity_tianyiyun);
        // Views are bound before setWebView runs, because setWebView uses the webView field.
        initUI();
        String redirectUrl = getIntent().getStringExtra("redirectUrl");
        if (!StringUtils.isEmpty(redirectUrl)) {
            url = redirectUrl;
        }
        initTitle();
        initData();
        setWebView();
    }


    private void initUI() {
        webView = (WebView) findViewById(R.id.tianyiyun_web);
        ivBack = (ImageView) findViewById(R.id.tianyiyun_ivBack);
        ivBack.setOnClickListener(this);
        ivBack.setEnabled(true);
        ivForward = (ImageView) findViewById(R.id.tianyiyun_ivForward);
        ivForward.setOnClickListener(this);
        ivForward.setEnabled(true);
        ivRefresh = (ImageView) findViewById(R.id.tianyiyun_ivRefresh);
        ivRefresh.setOnClickListener(this);
    }

    private void initTitle() {
        setActionBarTitle(R.string.tianyiyun_title_default);
        setRightBtn(0, null, true);
    }

    private void initData() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {
        webView.setWebChromeClient(new WebChromeClient());
        android.webkit.CookieManager cm = CookieManager.getInstance();// 清除会话cookie
        // Runs before loadUrl, so the first request is sent without session cookies from earlier
        // visits.
        cm.removeSessionCookie();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // 监听webview是否正在某个网站打开.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown at every page start and dismissed in onPageFinished, so redirects show the
                // dialog again.
                SimpleProgressDialog.show(TianyiyunActivity.this, "", true);
            }

            // 监听webview是否已经打开的某个网站.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                SimpleProgressDialog.dismiss();
            }
        });
        //监听webview是否需要下载
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // The WebView does not download the file itself; the address is sent out as an
                // ACTION_VIEW intent for another app to handle.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        webView.getSettings().setSupportZoom(true); // 支持缩放
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.loadUrl(url);
        // A WebView keeps one client, so this replaces the client set above. After that, page
        // finish runs only this script and no longer dismisses the progress dialog.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the first element with class app-download; the try/catch keeps pages
                // without such an element from raising a script error.
                view.loadUrl("javascript:try{document.getElementsByClassName('app-download')[0].style.display='none';}catch(e){}");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back steps through page history first, so two visited pages take two presses before the
        // activity finishes.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            result = super.onKeyDown(keyCode, event);
        } else if (webView.canGoBack()) {
            webView.goBack();
            result = true;
        } else {
            finish();
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tianyiyun_ivBack:
                // The back and forward buttons do nothing when there is no history in that
                // direction.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case R.id.tianyiyun_ivForward:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.tianyiyun_ivRefresh:
                webView.reload();
                break;
            default:
                break;
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking uses the label "F_050"; it is started here and ended in onPause, so the
        // two calls stay paired.
        MobclickAgent.onPageStart("F_050");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("F_050");
        MobclickAgent.onPause(this);
    }

}
