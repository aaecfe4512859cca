/*
 * Click handler that asks the popup activity to dismiss its second banner layer.
 */
package com.renralia.joshige.suite;

import android.view.View;

class PopupSecondCloseClickListener implements View.OnClickListener {
    final PopupbannerActivity activity;
    PopupSecondCloseClickListener(final PopupbannerActivity activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
        activity.dismissSecondBanner();
    }
}
