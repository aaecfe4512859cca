/*
 * Click handler that calls the activity's showWebOnly on every click, ignoring which view fired
 * it.
 */
package com.renralia.joshige.suite;

import android.view.View;

/**
 * Shows only the web view.
 * 
 */
class ReconnectClickListener implements View.OnClickListener {
	
	final WebviewActivity activity;

	ReconnectClickListener(WebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showWebOnly();
		
	}

}
