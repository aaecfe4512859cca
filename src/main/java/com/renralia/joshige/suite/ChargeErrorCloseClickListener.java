/*
 * Negative "close" button of the charge error dialog. It does nothing, so pressing it only
 * dismisses the dialog.
 */
package com.renralia.joshige.suite;

import android.content.DialogInterface;

class ChargeErrorCloseClickListener implements DialogInterface.OnClickListener {
	final GameWebViewClient client;
	ChargeErrorCloseClickListener(GameWebViewClient client) {
		this.client = client;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
