package com.renralia.joshige.suite;

import android.content.DialogInterface;

class DataResetCancelListener implements DialogInterface.OnClickListener{

	final DataResetConfirmListener task;

	DataResetCancelListener(DataResetConfirmListener task)
	{
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface exitDialog, int arg1)
	{
		task.task.activity.navigating = false;
		task.task.activity.tapped = false;
	}
}
