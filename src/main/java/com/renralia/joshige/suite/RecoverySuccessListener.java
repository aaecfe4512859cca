/*
 * OK handler for the recovery-success dialog: it opens WebviewActivity and finishes the task's
 * activity, so that activity does not remain behind it.
 */
package com.renralia.joshige.suite;

import android.content.DialogInterface;
import android.content.Intent;

class RecoverySuccessListener implements DialogInterface.OnClickListener {
	
	final RecoveryTask task;
	
	RecoverySuccessListener(RecoveryTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//webview呼び出し
		Intent intent = new Intent(task.activity, WebviewActivity.class);
		task.activity.startActivity(intent);
		task.activity.finish();
	}
}
