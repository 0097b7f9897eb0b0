package com.midatix.dooreme;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * In-app browser: shows the extra appUrl (the web app or page opened from a list).
 */
public class WebSiteActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website);
		webView = (WebView) findViewById(R.id.webView);
		AppApplication.Instance().configureWebView(webView, false);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("appUrl"));
	}
}
