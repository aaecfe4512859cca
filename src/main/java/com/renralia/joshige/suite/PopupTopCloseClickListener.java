/*
 * Click handler that asks the popup activity to dismiss its top banner.
 */
package com.renralia.joshige.suite;

import android.view.View;

class PopupTopCloseClickListener implements View.OnClickListener {
    final PopupbannerActivity activity;
    PopupTopCloseClickListener(final PopupbannerActivity activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
        activity.dismissBanner();
    }
}
