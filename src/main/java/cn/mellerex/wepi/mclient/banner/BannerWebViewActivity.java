/*
 * Screen that loads one web address into a WebView, with an optional query parameter appended, a
 * progress bar and an optional share button. initView reads the extras, configures settings and
 * clients, loads the address and records a click event for the two banner sources. The title comes
 * from the intent or, when that is empty, from the page. When enableBack is set, the back key
 * steps through WebView history, and onDestroy stops and destroys the WebView.
 */
package cn.mellerex.wepi.mclient.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.utils.StringUtils;

/**
 * 通用网页（banner、资讯、活动、缴费等）
 * <p>
 * Intent 参数：<br>
 * webUrl 网页地址；webTitle 标题（为空时用网页自己的标题）；<br>
 * mobileParam 附加到地址上的查询参数（如 "mobile=13800000000"）；<br>
 * enableShare 是否显示“分享”按钮（boolean、int 或 "true"/"1"，缺省不显示）；<br>
 * enableBack 返回键是否先在网页内后退（同上，缺省为是；为否时返回键直接关闭页面）；<br>
 * webModuleName 来源模块（homeBanner 首页轮播，discoveryBanner 发现轮播），用于友盟点击统计。
 */
public class BannerWebViewActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;

    /** 调用方给出的标题，为空时显示网页标题 */
    private String webTitle;
    /** 最终加载的地址（用于分享） */
    private String webUrl;
    /** 返回键是否先在网页内后退 */
    private boolean enableBack = true;

    /**
     * JavaScript is turned on below; the annotation silences the lint warning about it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        setContentView(R.layout.activity_banner_webview);
        webView = (WebView) findViewById(R.id.banner_webview);
        progressBar = (ProgressBar) findViewById(R.id.banner_web_progress);

        Intent intent = getIntent();
        webTitle = intent.getStringExtra("webTitle");
        webUrl = appendParam(intent.getStringExtra("webUrl"), intent.getStringExtra("mobileParam"));
        // enableBack defaults to true and enableShare to false when the extra is absent.
        enableBack = readFlag("enableBack", true);

        // Starts with an empty title until onReceivedTitle can supply the page's own title.
        setActionBarTitle(webTitle == null ? "" : webTitle);
        if (readFlag("enableShare", false)) {
            setRightBtn(R.string.banner_web_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // A wide viewport combined with overview mode lays the page out at its declared width and
        // then zooms out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(newWebViewClient(this, progressBar));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Uses the page title only when the caller gave none, so a caller's title is never
                // replaced.
                if (StringUtils.isEmpty(webTitle) && title != null) {
                    setActionBarTitle(title);
                }
            }
        });

        // With an empty address nothing loads and the page stays blank, but the click is still
        // recorded below.
        if (!StringUtils.isEmpty(webUrl)) {
            webView.loadUrl(webUrl);
        }
        collectModuleClick(intent.getStringExtra("webModuleName"));
    }

    /**
     * http/https 在网页内打开，tel:、mailto:、应用协议等交给系统处理；加载中显示 progressBar
     * （WeiSiteActivity 也用）
     */
    public static WebViewClient newWebViewClient(final Activity activity, final ProgressBar progressBar) {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https pages itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    // Other schemes are handed to the system; if no app can handle them the
                    // exception is dropped, and the WebView still does not try to load them.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    // 没有可处理的应用
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * 把 param（如 "mobile=xxx"）作为查询参数接到地址后面
     */
    private static String appendParam(String url, String param) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(param)) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + param;
    }

    /**
     * 调用方用不同类型传开关（boolean、int、"true"），这里统一读取
     */
    private boolean readFlag(String key, boolean defaultValue) {
        Bundle extras = getIntent().getExtras();
        // Bundle.get returns the value in whatever type the caller stored it.
        Object value = extras == null ? null : extras.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Number) {
            // Any non-zero number counts as true, e.g. 1 and -1 are true and 0 is false.
            return ((Number) value).intValue() != 0;
        } else if (value instanceof String) {
            // "TRUE" and "true" pass, but only the exact text "1" does; any other string gives
            // false rather than the default.
            return "true".equalsIgnoreCase((String) value) || "1".equals(value);
        }
        // A missing key, missing extras or an unsupported type falls back to the default.
        return defaultValue;
    }

    /**
     * 轮播图点击统计：首页轮播记 F_100，发现轮播记 D_010
     */
    private void collectModuleClick(String moduleName) {
        // A null title is recorded as an empty string.
        String title = webTitle == null ? "" : webTitle;
        if ("homeBanner".equals(moduleName)) {
            UmengEventConfig.collectUmengClickEvent(this, UmengEventConfig.BANNER, title);
        } else if ("discoveryBanner".equals(moduleName)) {
            UmengEventConfig.collectUmengClickEvent(this, UmengEventConfig.FIND_BANNER, title);
        }
    }

    /**
     * 以系统分享发送标题和地址
     */
    private void share() {
        // Falls back to the page's title, which can itself be null.
        String title = StringUtils.isEmpty(webTitle) ? webView.getTitle() : webTitle;
        // Prefers the page currently shown after in-page navigation, so the shared link matches
        // what is on screen.
        String url = webView.getUrl() != null ? webView.getUrl() : webUrl;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, (title == null ? "" : title + " ") + url);
        try {
            // If no app can receive the share, the failure is turned into a short toast.
            startActivity(Intent.createChooser(send, getString(R.string.banner_web_share)));
        } catch (Exception e) {
            showToastShort(getString(R.string.banner_web_share_none));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When enableBack is off or there is no history, default handling runs and the screen
        // closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && enableBack && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Stops loading and releases the WebView before the activity finishes tearing down.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
