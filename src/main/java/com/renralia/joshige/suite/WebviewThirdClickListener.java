package com.renralia.joshige.suite;

import android.view.View;

class WebviewThirdClickListener implements View.OnClickListener {
    final WebviewActivity activity;
    WebviewThirdClickListener(final WebviewActivity _activity) {
        activity = _activity;
    }
    public void onClick(View v) {
    	activity.loadRankingPage();
    }
}
