/*
 * Positive "detail" button of the charge error dialog. It loads the chargeErrorUrl that
 * onPageFinished set just before showing the dialog.
 */
package com.renralia.joshige.suite;

import android.content.DialogInterface;

class ChargeDetailClickListener implements DialogInterface.OnClickListener {
	final GameWebViewClient client;
	ChargeDetailClickListener(GameWebViewClient client) {
		this.client = client;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		client.activity.webView.loadUrl(client.activity.chargeErrorUrl);
	}
}
