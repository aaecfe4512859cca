package com.renralia.joshige.suite;

import android.view.View;

class PopupSecondClickListener implements View.OnClickListener {
    final PopupbannerActivity activity;
    PopupSecondClickListener(final PopupbannerActivity _activity) {
        activity = _activity;
    }
    public void onClick(View v) {
        activity.dismissSecondBanner();
    }
}
