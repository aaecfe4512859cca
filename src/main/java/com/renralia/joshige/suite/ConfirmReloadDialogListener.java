/*
 * Dialog button handler that reloads the activity's web view and then hides the menu and popup,
 * whichever button was pressed.
 */
package com.renralia.joshige.suite;

import android.content.DialogInterface;

/**
 * Reloads the web view.
 * 
 */
class ConfirmReloadDialogListener implements DialogInterface.OnClickListener {

	final WebviewActivity activity;

	ConfirmReloadDialogListener(WebviewActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Both shared activity flags are set before reload is called.
		activity.isLoading = false;
		activity.isBusy = true;
		activity.webView.reload();
		activity.hideMenuAndPopup();
	}

}
