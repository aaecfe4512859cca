/*
 * Click handler that makes the WebviewActivity load its ranking page.
 */
package com.renralia.joshige.suite;

import android.view.View;

class RankingPageClickListener implements View.OnClickListener {
    final WebviewActivity activity;
    RankingPageClickListener(final WebviewActivity activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
    	activity.loadRankingPage();
    }
}
