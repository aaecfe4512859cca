/*
 * Click handler that calls the activity's showLoopOn on every click, ignoring which view fired it.
 */
package com.renralia.joshige.suite;

import android.view.View;

/**
 * Shows the loop-on state.
 * 
 */
class LoopOnClickListener implements View.OnClickListener {


	final WebviewActivity activity;

	LoopOnClickListener(WebviewActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public void onClick(View v) {
		activity.showLoopOn();
		
	}

}
