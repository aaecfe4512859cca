/*
 * Dialog button handler that resets navigating and tapped on the task's activity and leaves locked
 * unchanged; it serves the maintenance OK and restore NO buttons.
 */
package com.renralia.joshige.suite;

import android.content.DialogInterface;

class NonmemberStatusCancelListener implements DialogInterface.OnClickListener{
	
	final NonmemberStatusTask task;
	
	NonmemberStatusCancelListener(NonmemberStatusTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int arg1)
	{
		task.activity.navigating = false;
		task.activity.tapped = false;
	}
}
