package com.renralia.joshige.suite;

import android.view.View;

class RankingPageClickListener implements View.OnClickListener {
    final WebviewActivity activity;
    RankingPageClickListener(final WebviewActivity _activity) {
        activity = _activity;
    }
    public void onClick(View v) {
    	activity.loadRankingPage();
    }
}
