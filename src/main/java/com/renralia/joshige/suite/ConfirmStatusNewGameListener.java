/*
 * Handles a dialog button by starting a NonmemberStatusTask for the owning task's activity in its
 * modeStart mode, so the flow continues as a new game.
 */
package com.renralia.joshige.suite;

import android.content.DialogInterface;

class ConfirmStatusNewGameListener implements DialogInterface.OnClickListener {
    final ConfirmStatusTask owner;

    ConfirmStatusNewGameListener(final ConfirmStatusTask owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        new NonmemberStatusTask(owner.activity, owner.activity.modeStart).execute("");
    }
}
