package com.renralia.joshige.suite;

import android.view.View;

class PopupTopCloseClickListener implements View.OnClickListener {
    final PopupbannerActivity activity;
    PopupTopCloseClickListener(final PopupbannerActivity _activity) {
        activity = _activity;
    }
    public void onClick(View v) {
        activity.dismissBanner();
    }
}
