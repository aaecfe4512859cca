/*
 * Dialog button handler that finishes the owning activity for any button; the dialog and which
 * arguments are never read.
 */
package com.renralia.joshige.suite;

import android.content.DialogInterface;

/**
 * Dismisses an alert and closes the current activity.
 * 
 */
class FinishActivityDialogListener implements DialogInterface.OnClickListener {

	final WebviewActivity activity;

	FinishActivityDialogListener(WebviewActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
		
	}

}
