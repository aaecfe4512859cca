/*
 * Positive button of the authentication error dialog; it reloads the activity's topUrl so the user
 * can enter the ID and password again.
 */
package com.renralia.joshige.suite;

import android.content.DialogInterface;

class ReloadUrlClickListener implements DialogInterface.OnClickListener {
	final GameWebViewClient client;
	ReloadUrlClickListener(GameWebViewClient client) {
		this.client = client;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		client.activity.webView.loadUrl(client.activity.topUrl);
	}
}
