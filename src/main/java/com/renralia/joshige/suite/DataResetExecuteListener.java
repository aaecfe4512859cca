/*
 * YES handler of the reset warning: it reaches the nonmember activity through the confirm
 * listener's task and starts a SessionCookieTask with one empty-string argument.
 */
package com.renralia.joshige.suite;

import android.content.DialogInterface;

class DataResetExecuteListener implements DialogInterface.OnClickListener{

	final DataResetConfirmListener confirmListener;

	DataResetExecuteListener(DataResetConfirmListener confirmListener)
	{
		this.confirmListener = confirmListener;
	}

	@Override
	public void onClick(DialogInterface exitDialog, int arg1)
	{
		new SessionCookieTask(confirmListener.task.activity).execute("");
	}
}
