/*
 * Dialog button handler that clears the nonmember activity's navigating, tapped and locked flags;
 * unlike NonmemberStatusCancelListener, it also resets locked.
 */
package com.renralia.joshige.suite;

import android.content.DialogInterface;

class NonmemberDismissListener implements DialogInterface.OnClickListener{
	
	final NonmemberActivity activity;
	
	NonmemberDismissListener(NonmemberActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int arg1)
	{
		activity.navigating = false;
		activity.tapped = false;
		activity.locked = false;
	}
}
