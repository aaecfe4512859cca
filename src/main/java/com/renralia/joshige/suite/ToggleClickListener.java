package com.renralia.joshige.suite;

import android.view.View;

/**
 * Shows only the web view.
 * 
 */
class ToggleClickListener implements View.OnClickListener {
	
	final WebviewActivity activity;

	ToggleClickListener(WebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showWebOnly();
		
	}

}
