package com.renralia.joshige.suite;

import android.content.DialogInterface;

/**
 * Dialog button that only closes the dialog.
 * 
 */
class NoOpDialogListener implements DialogInterface.OnClickListener {

	final WebviewActivity activity;

	/**
	 * The activity is stored but not used by this handler.
	 */
	NoOpDialogListener(WebviewActivity activity) {
		this.activity = activity;
	}

	/**
	 * An alert dialog closes itself after a button click, so there is nothing to do here.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// doesn't do anything
	}

}
