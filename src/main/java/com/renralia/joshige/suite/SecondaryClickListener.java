package com.renralia.joshige.suite;

import android.view.View;

/**
 * Loads the home page.
 * 
 */
class SecondaryClickListener implements View.OnClickListener {

	final WebviewActivity activity;

	SecondaryClickListener(WebviewActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		activity.loadHomePage();
		
	}

}
