/*
 * Click handler that asks the activity to load its settings page; the clicked view is not
 * inspected.
 */
package com.renralia.joshige.suite;

import android.view.View;

/**
 * Opens the settings page.
 * 
 */
class SettingsPageClickListener implements View.OnClickListener {
	
	final WebviewActivity activity;

	SettingsPageClickListener(WebviewActivity activity) {
		this.activity = activity;
		
	}

	
	@Override
	public void onClick(View v) {
		activity.loadSettingsPage();

	}

}
