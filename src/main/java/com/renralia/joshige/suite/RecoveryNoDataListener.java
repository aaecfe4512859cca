/*
 * OK handler for the no-data dialog; it takes no action, so the user stays on the current screen.
 */
package com.renralia.joshige.suite;

import android.content.DialogInterface;

class RecoveryNoDataListener implements DialogInterface.OnClickListener {
	
	final RecoveryTask task;
	
	RecoveryNoDataListener(RecoveryTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//OKだけ
	}
}
