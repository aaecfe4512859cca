/*
 * Click handler that calls the activity's showTitleView on every click, without looking at which
 * view was clicked.
 */
package com.renralia.joshige.suite;

import android.view.View;

/**
 * Shows the title view.
 * 
 */
class AccountChangeClickListener implements View.OnClickListener {
	
	final WebviewActivity activity;

	AccountChangeClickListener(WebviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.showTitleView();
	}

}
