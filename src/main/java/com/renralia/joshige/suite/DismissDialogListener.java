package com.renralia.joshige.suite;

import android.content.DialogInterface;
import android.view.View;

/**
 * Clears the error state, hides the loading view and runs the purchase flow.
 * 
 */
class DismissDialogListener implements DialogInterface.OnClickListener {

	final WebviewActivity activity;

	/**
	 * Dialog button handler that clears the error and continues with the purchase flow.
	 */
	DismissDialogListener(WebviewActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.hasError = false;
		// Hidden before the purchase flow runs, because the touch listener blocks input while the
		// loading view is visible.
		activity.loadingLayout.setVisibility(View.GONE);
		activity.runPurchaseFlow();
		
	}

}
