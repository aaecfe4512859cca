/*
 * Click handler that calls the activity's showLoopOff on every click, ignoring which view fired
 * it.
 */
package com.renralia.joshige.suite;

import android.view.View;

/**
 * Shows the loop-off state.
 * 
 */
class LoopOffClickListener implements View.OnClickListener {


	final WebviewActivity activity;

	LoopOffClickListener(WebviewActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		activity.showLoopOff();
		
	}
}
