package com.renralia.joshige.suite;

import android.view.View;

class WebviewActionClickListener implements View.OnClickListener {
    final WebviewActivity activity;
    WebviewActionClickListener(final WebviewActivity _activity) {
        activity = _activity;
    }
    public void onClick(View v) {
		activity.loadShopPage();
    }
}
