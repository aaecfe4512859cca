package com.renralia.joshige.suite;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final ConfirmStatusTask owner;

    DismissClickListener(final ConfirmStatusTask owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.activity.tapped = false;
        owner.activity.navigating = false;
    }
}
