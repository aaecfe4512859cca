package com.renralia.joshige.suite;

import android.content.DialogInterface;

class RestoreExecuteListener implements DialogInterface.OnClickListener{

	final NonmemberStatusTask task;

	RestoreExecuteListener(NonmemberStatusTask task)
	{
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1)
	{
		task.activity.showProgress("データ復旧中・・・");
		task.activity.tapped = true;
		new RecoveryTask(task.activity).execute("");
	}
}
