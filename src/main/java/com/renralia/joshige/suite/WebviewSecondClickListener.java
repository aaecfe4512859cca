package com.renralia.joshige.suite;

import android.view.View;

class WebviewSecondClickListener implements View.OnClickListener {
    final WebviewActivity activity;
    WebviewSecondClickListener(final WebviewActivity _activity) {
        activity = _activity;
    }
    public void onClick(View v) {
    	activity.loadHelpPage();
    }
}
