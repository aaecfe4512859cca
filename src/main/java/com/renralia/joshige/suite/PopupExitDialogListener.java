/*
 * Dialog button handler that finishes the popup activity; when its activityName is "webview", it
 * also sets isResumeCheck and sends the task to the background.
 */
package com.renralia.joshige.suite;

import android.content.DialogInterface;

class PopupExitDialogListener implements DialogInterface.OnClickListener {
    final PopupbannerActivity activity;

    PopupExitDialogListener(final PopupbannerActivity activity) {
        this.activity = activity;
    }
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();

        if (activity.activityName.equals("webview")) {
            WebviewActivity.isResumeCheck = true;
            activity.moveTaskToBack(true);
        }

    }
}
