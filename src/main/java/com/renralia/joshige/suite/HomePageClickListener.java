/*
 * Click handler that calls the activity's loadHomePage on every click, ignoring which view fired
 * it.
 */
package com.renralia.joshige.suite;

import android.view.View;

/**
 * Loads the home page.
 * 
 */
class HomePageClickListener implements View.OnClickListener {

	final WebviewActivity activity;

	HomePageClickListener(WebviewActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		activity.loadHomePage();
		
	}

}
