package com.renralia.joshige.suite;

import android.view.View;

/**
 * Opens the settings page.
 * 
 */
class ForwardClickListener implements View.OnClickListener {
	
	final WebviewActivity activity;

	ForwardClickListener(WebviewActivity activity) {
		this.activity = activity;
		
	}

	
	@Override
	public void onClick(View v) {
		activity.loadSettingsPage();

	}

}
