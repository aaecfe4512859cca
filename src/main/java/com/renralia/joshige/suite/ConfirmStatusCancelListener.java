/*
 * Handles a dialog button by clearing the activity flags tapped and navigating on the owning
 * task's activity, and starts no request.
 */
package com.renralia.joshige.suite;

import android.content.DialogInterface;

class ConfirmStatusCancelListener implements DialogInterface.OnClickListener {
    final ConfirmStatusTask owner;

    ConfirmStatusCancelListener(final ConfirmStatusTask owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.activity.tapped = false;
        owner.activity.navigating = false;
    }
}
