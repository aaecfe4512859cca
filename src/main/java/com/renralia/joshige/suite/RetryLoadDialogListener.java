/*
 * Dialog button handler that shows the no-network message, clears the error flag, hides the
 * loading view, loads the start page and hides the menu.
 */
package com.renralia.joshige.suite;

import android.content.DialogInterface;
import android.view.View;

/**
 * Shows the no-network message and loads the start page again.
 * 
 */
class RetryLoadDialogListener implements DialogInterface.OnClickListener {

	final WebviewActivity activity;

	RetryLoadDialogListener(WebviewActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		WebviewActivity.showErrorMessage(activity, activity.getString(R.string.onlinestorage_nonetwork));
		activity.hasError = false;
		activity.loadingLayout.setVisibility(View.GONE);
		// Uses loadUrl with topUrl rather than reload, so the web view goes back to the start
		// address.
		activity.webView.loadUrl(activity.topUrl);
		activity.hideMenuAndPopup();

	}

}
