package com.renralia.joshige.suite;

import android.view.View;

/**
 * Shows the loop-on state.
 * 
 */
class HomeClickListener implements View.OnClickListener {


	final WebviewActivity activity;

	HomeClickListener(WebviewActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public void onClick(View v) {
		activity.showLoopOn();
		
	}

}
