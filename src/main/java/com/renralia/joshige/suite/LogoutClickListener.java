/*
 * Negative button of the authentication error dialog. It clears all cookies, then stops and
 * destroys the activity's WebView after clearing its cache, history and clients. It nulls the
 * WebView field so later null checks skip it, then starts NonmemberActivity and finishes the
 * current activity.
 */
package com.renralia.joshige.suite;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.CookieManager;

class LogoutClickListener implements DialogInterface.OnClickListener {
	final GameWebViewClient client;
	LogoutClickListener(GameWebViewClient client) {
		this.client = client;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// クッキーを消す
		CookieManager.getInstance().removeAllCookie();

		// WebView破棄
		if(client.activity.webView != null) {
			client.activity.webView.clearCache(true);
			client.activity.webView.clearHistory();	//履歴の強制削除
			client.activity.webView.stopLoading();
        	client.activity.webView.setWebChromeClient(null);
        	client.activity.webView.setWebViewClient(null);
        	client.activity.webView.destroy();
        	client.activity.webView = null;
		}

		Intent i = new Intent(client.activity, NonmemberActivity.class);
		client.activity.startActivity(i);
		client.activity.finish();
	}
}
