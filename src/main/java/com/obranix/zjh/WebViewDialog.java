package com.obranix.zjh;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A dialog that shows a web page. JavaScript is on and links open in the same view; Back closes
 * the dialog.
 */
public class WebViewDialog extends Dialog {
	public WebViewDialog(Context context, String url) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		setContentView(webView);
	}
}
