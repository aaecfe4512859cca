package com.renralia.joshige.suite;

import android.content.DialogInterface;

class DataResetCancelListener implements DialogInterface.OnClickListener{

	final DataResetConfirmListener confirmListener;

	DataResetCancelListener(DataResetConfirmListener confirmListener)
	{
		this.confirmListener = confirmListener;
	}

	@Override
	public void onClick(DialogInterface exitDialog, int arg1)
	{
		confirmListener.task.activity.navigating = false;
		confirmListener.task.activity.tapped = false;
	}
}
