package com.midatix.dooreme;

import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.midatix.dooreme.net.DooreMeApi;
import com.umeng.analytics.MobclickAgent;

/**
 * In-app browser: shows the extra appUrl (the web app or page opened from a list). A web app
 * opened from a search (extras appId and query) is logged to the server; the extra page, if
 * any, is the name the analytics report this screen under.
 */
public class WebSiteActivity extends BaseActivity {
	private WebView webView;
	private String page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website);
		webView = (WebView) findViewById(R.id.webView);
		AppApplication.Instance().configureWebView(webView, false);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("appUrl"));
		page = getIntent().getStringExtra("page");
		final String appId = getIntent().getStringExtra("appId");
		final String query = getIntent().getStringExtra("query");
		if (appId != null && query != null) {
			AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					DooreMeApi.logUC(Integer.parseInt(appId), query);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (page != null) {
			MobclickAgent.onPageStart(page);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (page != null) {
			MobclickAgent.onPageEnd(page);
		}
	}
}
