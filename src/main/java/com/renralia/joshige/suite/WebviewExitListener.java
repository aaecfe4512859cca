/*
 * Dialog button handler that finishes the WebviewActivity, closing the web view screen.
 */
package com.renralia.joshige.suite;

import android.content.DialogInterface;

class WebviewExitListener implements DialogInterface.OnClickListener {
    final WebviewActivity activity;
    WebviewExitListener(final WebviewActivity activity) {
        this.activity = activity;
    }
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
