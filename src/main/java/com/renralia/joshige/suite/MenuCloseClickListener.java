/*
 * Click handler that calls the activity's showWebView on every click, ignoring which view fired
 * it.
 */
package com.renralia.joshige.suite;

import android.view.View;

/**
 * Show the webview.
 * 
 */
class MenuCloseClickListener implements View.OnClickListener {
	
	final WebviewActivity activity;

	MenuCloseClickListener(WebviewActivity activity) {
		this.activity = activity;
		
	}

	
	@Override
	public void onClick(View v) {
		activity.showWebView();

	}

}
