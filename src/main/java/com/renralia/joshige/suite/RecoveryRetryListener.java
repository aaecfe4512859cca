/*
 * Handler for the retry dialog's YES button: it shows the recovery progress, marks the activity as
 * tapped and runs a fresh RecoveryTask, because an AsyncTask executes only once.
 */
package com.renralia.joshige.suite;

import android.content.DialogInterface;

class RecoveryRetryListener implements DialogInterface.OnClickListener {
	
	final RecoveryTask task;
	
	RecoveryRetryListener(RecoveryTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.activity.showProgress("データ復旧中・・・");
		task.activity.tapped = true;
		new RecoveryTask(task.activity).execute("");
	}
}
