package com.zenbevio.game;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "url" extra in a WebView that fills the screen. Back goes back in the
 * page's history, else closes.
 */
public class WebViewActivity extends BaseActivity {
	public static final String TAG = "WebViewActivity";
	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in code; the WebView is the whole layout.
		mWebView = new WebView(this);
		// Links open inside this view, so back can walk the page's history.
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack())
			mWebView.goBack();
		else
			finish();
	}
}
