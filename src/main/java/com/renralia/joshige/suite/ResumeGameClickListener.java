/*
 * OK button of the authentication success dialog. topUrl becomes the saved callback URL plus '?',
 * the main-page request string and urlSuffix, and the WebView loads that same URL.
 */
package com.renralia.joshige.suite;

import android.content.DialogInterface;

class ResumeGameClickListener implements DialogInterface.OnClickListener {
	final GameWebViewClient client;
	ResumeGameClickListener(GameWebViewClient client) {
		this.client = client;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		client.activity.topUrl = client.activity.settings.getCallbackUrl() + "?" + client.activity.getString(R.string.REQ_MAIN_PAGE) + client.activity.urlSuffix;
		client.activity.webView.loadUrl(client.activity.settings.getCallbackUrl() + "?" + client.activity.getString(R.string.REQ_MAIN_PAGE) + client.activity.urlSuffix);
	}
}
