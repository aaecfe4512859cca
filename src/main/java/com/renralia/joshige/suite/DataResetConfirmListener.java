/*
 * Second confirmation before starting over: a click on the first dialog's start-over button builds
 * a YES/NO warning that all data will be reset. The dialog is stored in the activity's exitDialog
 * field and then shown.
 */
package com.renralia.joshige.suite;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DataResetConfirmListener implements DialogInterface.OnClickListener{

	final NonmemberStatusTask task;

	DataResetConfirmListener(NonmemberStatusTask task)
	{
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1)
	{
		AlertDialog.Builder build = new AlertDialog.Builder(task.activity);
		build.setMessage("データが初期化されます。\n本当によろしいですか？");
		build.setPositiveButton("YES", new DataResetExecuteListener(this));
		build.setNegativeButton("NO", new DataResetCancelListener(this));
		// Not cancelable, so the back key cannot close the dialog; the user must press YES or NO.
		build.setCancelable(false);
		task.activity.exitDialog = build.create();
		
		task.activity.exitDialog.show();
	}
	
	
}
