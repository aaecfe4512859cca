package com.renralia.joshige.suite;

import android.view.View;

class PopupActionClickListener implements View.OnClickListener {
    final PopupbannerActivity activity;
    PopupActionClickListener(final PopupbannerActivity _activity) {
        activity = _activity;
    }
    public void onClick(View v) {
        activity.dismissBanner();
    }
}
