/*
 * Shows the terms and privacy page by loading Config.REQUEST_CLAUSE_URL in a WebView under the
 * base activity's title bar, with a progress dialog covering each page load.
 */
package cn.mellerex.wepi.mclient.controller.login;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.utils.MyLog;

public class ClausePrivacyActivity extends BaseActivity  {

	private WebView clauseContentWv;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_clauseprivacy);
		initUI();
		initTitle();
		
		setWebView();
	}
	
	private void initTitle(){
		setTitle(R.string.clauseprivacy_title);
		setRightBtn(0, null, true);
	}
	
	private void setWebView() {
		// The dialog opens when a page starts loading and closes when it finishes.
		clauseContentWv.setWebViewClient(new WebViewClient(){

			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				SimpleProgressDialog.show(ClausePrivacyActivity.this);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				SimpleProgressDialog.dismiss();
			}
		});
		// Page text that declares no charset is decoded as UTF-8.
		clauseContentWv.getSettings().setDefaultTextEncodingName("UTF-8");
		String url = Config.REQUEST_CLAUSE_URL;
		MyLog.debug(getClass(), "条款URL：" + url);
		clauseContentWv.loadUrl(url);
	}

	private void initUI() {
		clauseContentWv = (WebView) findViewById(R.id.clausePrivacy_wv);
		
	}


}
