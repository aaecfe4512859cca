package com.renralia.joshige.suite;

import android.content.DialogInterface;

class DataResetExecuteListener implements DialogInterface.OnClickListener{

	final DataResetConfirmListener task;

	DataResetExecuteListener(DataResetConfirmListener task)
	{
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface exitDialog, int arg1)
	{
		SessionCookieTask cookieTask = new SessionCookieTask(task.task.activity);
		cookieTask.execute("");
	}
}
