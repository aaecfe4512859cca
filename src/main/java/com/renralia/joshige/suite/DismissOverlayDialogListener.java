package com.renralia.joshige.suite;

import android.content.DialogInterface;
import android.view.View;

/**
 * Clears the error state, hides the loading view and runs the purchase flow.
 * 
 */
class DismissOverlayDialogListener implements DialogInterface.OnClickListener {
	final WebviewActivity activity;

	/**
	 * Same steps as DismissDialogListener, used for a separate dialog button.
	 */
	DismissOverlayDialogListener(WebviewActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.hasError = false;
		// The loading view must be gone, or touches stay blocked by the touch listener.
		activity.loadingLayout.setVisibility(View.GONE);
		activity.runPurchaseFlow();

	}

}
