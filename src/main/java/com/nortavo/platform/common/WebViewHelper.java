/*
 * Sets up a WebView for the SDK's pages: JavaScript on, the caller's client for navigation, and a
 * chrome client that drives the progress bar.
 */
package com.nortavo.platform.common;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public final class WebViewHelper {

	/**
	 * Loads url with JavaScript on; the bar follows the page's progress and hides once it is done.
	 */
	public static void loadUrl(WebView webView, final ProgressBar progressBar, String url, WebViewClient client) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(client);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Progress runs from 0 to 100; the bar is gone at 100 and shows again when a later
				// load reports less.
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		webView.loadUrl(url);
	}
}
