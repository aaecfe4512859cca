/*
 * Click handler that makes the WebviewActivity load its help page.
 */
package com.renralia.joshige.suite;

import android.view.View;

class HelpPageClickListener implements View.OnClickListener {
    final WebviewActivity activity;
    HelpPageClickListener(final WebviewActivity activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
    	activity.loadHelpPage();
    }
}
