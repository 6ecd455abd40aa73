/*
 * Shows one announcement's web page in a WebView and records that announcement as being read.
 * initView fixes the order: bind the WebView, work out the announcement id and clear its
 * notification, set the title, then configure and load the page. The id comes from the page URL
 * or, when no URL was passed, from a separate intent extra. Back presses walk the page history
 * before leaving the screen.
 */
package cn.mellerex.wepi.mclient.controller.announcement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.platform.notify.Notify;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * web页面
 * 
 */

public class AnnouncementDetailsWebsite extends BaseActivity {
	private String url;
	private WebView entWeb;
	private String userId;

	private String annId = "";// 公告ID

	@Override
	public void initView() {
		setContentView(R.layout.activity_companynews_web);
		this.initUI();
		// initData must run before setWebView, because it fills the url that loadUrl uses.
		initData();
		this.initTitle();
		this.setWebView();
		UmengEventConfig.collectUmengClickEvent(this, "F_010_020");
	}

	private void initData() {
		url = getIntent().getStringExtra("ANNOUNCEMENT_DETAILS_WEBVIEW_URL");
		
		userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		if (StringUtils.isEmpty(url)) {
			annId = getIntent().getStringExtra("notifyAnnounId");
		} else {
			// The URL must hold "id=" then the id then "&userId"; e.g. "...?id=42&userId=7" splits
			// to "42&userId=7", then to "42". Matching is case-sensitive, so "userId=" is not
			// taken as "id=". Either path must yield text Integer.parseInt accepts, since it keys
			// the notification cancelled next.
			annId = url.split("id=")[1].split("&userId")[0];
		}
		/** 打开后，取消掉这条公告发来的通知信息 */
		Notify.cancelNotification(this, "announcement", Integer.parseInt(annId));
		/** 记录当前正在阅读的公告ID */
		getSp().setStringByUserId(userId, SPConfig.ANNOUNCEMNET_USER_READING_ID, String.valueOf(annId));
	}

	private void setWebView() {
		entWeb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The progress dialog opens on every page load in this WebView, including links
				// followed inside it, and closes when that load finishes.
				SimpleProgressDialog.show(AnnouncementDetailsWebsite.this, true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				SimpleProgressDialog.dismiss();
			}
		});
		entWeb.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				// Downloads are not handled here; the link goes to whatever app resolves
				// ACTION_VIEW for it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		entWeb.getSettings().setDefaultTextEncodingName("UTF-8");
		// Page script can reach this activity through the object name "wp".
		entWeb.addJavascriptInterface(this, "wp");
		entWeb.loadUrl(url);
		entWeb.getSettings().setSupportZoom(false);
		entWeb.getSettings().setUseWideViewPort(true);
	}

	/**
	 * 初始化Title
	 */
	private void initTitle() {
		this.setTitle(R.string.homepage_ent_post_detail);
		this.setRightBtn(0, null, true);
	}

	/**
	 * 初始化基本控件
	 */
	private void initUI() {
		entWeb = (WebView) findViewById(R.id.companynew_web);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first steps through pages visited inside the WebView, and finishes the activity
			// only when there is no history.
			if (entWeb.canGoBack()) {
				entWeb.goBack();
				return true;
			} else {
				this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("F_010_020"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("F_010_020"); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);
	}
}
