/*
 * Click handler that asks the activity to load its news page; the clicked view is not inspected.
 */
package com.renralia.joshige.suite;

import android.view.View;

/**
 * Loads the news page when clicked.
 * 
 */
class NewsPageClickListener implements View.OnClickListener {

	final WebviewActivity activity;

	NewsPageClickListener(WebviewActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public void onClick(View v) {
		activity.loadNewsPage();
		
	}

	
}
