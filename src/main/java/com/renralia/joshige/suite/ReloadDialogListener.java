package com.renralia.joshige.suite;

import android.content.DialogInterface;
import android.view.View;

/**
 * Reloads the webview after an error, then schedules the purchase flow.
 * 
 */
class ReloadDialogListener implements DialogInterface.OnClickListener {

	final WebviewActivity activity;

	/**
	 * Dialog button handler that clears the error and hides the loading view before reloading.
	 */
	ReloadDialogListener(WebviewActivity activity) {
		this.activity = activity;
	}
	

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.hasError = false;
		// The loading view is hidden first, since touches are blocked while it stays visible.
		activity.loadingLayout.setVisibility(View.GONE);
		activity.webView.reload();
		activity.inApp.saveRequestUrl("");

	}

}
