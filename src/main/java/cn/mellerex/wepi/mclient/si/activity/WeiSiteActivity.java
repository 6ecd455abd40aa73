/*
 * Hosts an HTML5 app in a WebView whose layout is built in code from the launching Intent's
 * extras. A vertical LinearLayout stacks a progress bar, the WebView, which takes the remaining
 * height, and an optional back/forward/refresh bar. Both the action bar back item and the hardware
 * back key go through goBack, which steps back in web history first and closes the screen only
 * when enableBack allows it. The WebView is stopped and destroyed in onDestroy.
 */
package cn.mellerex.wepi.mclient.si.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.mellerex.wepi.mclient.banner.BannerWebViewActivity;
import cn.mellerex.wepi.mclient.controller.BaseActivity;

/**
 * HTML5 应用容器。Intent 参数：HtmlWeiSite 地址，appName 标题，titlebar 是否显示标题栏，
 * navigation 是否显示底部后退/前进/刷新栏，isEnableBack 为 false 时返回键只在网页内后退。
 */
public class WeiSiteActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Set from the Intent in initView and read by goBack. When it is false, back presses with no
	 * web history left do nothing.
	 */
	private boolean enableBack = true;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initView() {
		Intent intent = getIntent();
		String url = intent.getStringExtra("HtmlWeiSite");
		String appName = intent.getStringExtra("appName");
		// Missing boolean extras default to true, so a bare Intent shows both bars and allows
		// closing.
		boolean navigation = intent.getBooleanExtra("navigation", true);
		boolean titlebar = intent.getBooleanExtra("titlebar", true);
		enableBack = intent.getBooleanExtra("isEnableBack", true);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		// Uses the horizontal style with a maximum of 100, matching the 0–100 progress that
		// WebChromeClient reports.
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		webView = new WebView(this);
		// Height 0 with weight 1 makes the WebView fill whatever space the progress bar and
		// navigation bar leave.
		root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		if (navigation) {
			root.addView(createNavigationBar(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setContentView(root);

		if (titlebar) {
			setActionBarTitle(appName);
			// The action bar back item follows the same web-history-first rule as the hardware
			// back key.
			setActionBarBackListener(new OnActionBarBackListener() {
				@Override
				public void onBack(MenuItem menuItem) {
					goBack();
				}
			});
		} else {
			hideTitleBar();
		}

		WebSettings settings = webView.getSettings();
		// JavaScript and DOM storage are switched on for the hosted pages.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// The WebViewClient comes from BannerWebViewActivity's factory and receives this progress
		// bar.
		webView.setWebViewClient(BannerWebViewActivity.newWebViewClient(this, progressBar));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Each progress report from the page is copied straight into the bar.
				progressBar.setProgress(newProgress);
			}
		});
		// A missing URL leaves the WebView blank instead of calling loadUrl with null.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	private View createNavigationBar() {
		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		ImageButton back = newNavButton(android.R.drawable.ic_media_previous);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when there is no history, and never closes the screen.
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		ImageButton forward = newNavButton(android.R.drawable.ic_media_next);
		forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
				}
			}
		});
		ImageButton refresh = newNavButton(android.R.drawable.ic_popup_sync);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the current page, even if it failed to load.
				webView.reload();
			}
		});
		// One LayoutParams object with weight 1 and width 0 is shared, so the three buttons split
		// the width evenly.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		bar.addView(back, lp);
		bar.addView(forward, lp);
		bar.addView(refresh, lp);
		return bar;
	}

	private ImageButton newNavButton(int resId) {
		ImageButton button = new ImageButton(this);
		button.setImageResource(resId);
		// A color of 0 is fully transparent, which removes the default button background.
		button.setBackgroundColor(0);
		return button;
	}

	/**
	 * 网页能后退则后退，否则（允许返回时）关闭
	 */
	private void goBack() {
		// The else branch means that with isEnableBack set to false and no history left, the press
		// is swallowed and the screen stays open.
		if (webView.canGoBack()) {
			webView.goBack();
		} else if (enableBack) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// The back key is always reported as handled, so the default finish never runs even
			// when goBack does nothing.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// Loading is stopped and the WebView destroyed before super.onDestroy.
			webView.stopLoading();
			webView.destroy();
		}
		super.onDestroy();
	}
}
