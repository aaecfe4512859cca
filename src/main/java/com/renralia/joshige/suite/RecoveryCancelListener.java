/*
 * OK handler for the retry dialog's NO button; it takes no action beyond the dialog closing.
 */
package com.renralia.joshige.suite;

import android.content.DialogInterface;

class RecoveryCancelListener implements DialogInterface.OnClickListener {
	
	final RecoveryTask task;
	
	RecoveryCancelListener(RecoveryTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//何もしない
	}
}
