/*
 * Click handler that asks the activity to load its history page; the clicked view is not
 * inspected.
 */
package com.renralia.joshige.suite;

import android.view.View;

/**
 * Loads the history page.
 * 
 */
class HistoryPageClickListener implements View.OnClickListener {

	final WebviewActivity activity;

	HistoryPageClickListener(WebviewActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		activity.loadHistoryPage();

	}

}
