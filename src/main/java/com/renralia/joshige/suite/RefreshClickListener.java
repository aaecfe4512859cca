package com.renralia.joshige.suite;

import android.view.View;

/**
 * Loads the history page.
 * 
 */
class RefreshClickListener implements View.OnClickListener {

	final WebviewActivity activity;

	RefreshClickListener(WebviewActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		activity.loadHistoryPage();

	}

}
