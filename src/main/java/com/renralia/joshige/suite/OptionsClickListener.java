package com.renralia.joshige.suite;

import android.view.View;

/**
 * Show the webview.
 * 
 */
class OptionsClickListener implements View.OnClickListener {
	
	final WebviewActivity activity;

	OptionsClickListener(WebviewActivity activity) {
		this.activity = activity;
		
	}

	
	@Override
	public void onClick(View v) {
		activity.showWebView();

	}

}
