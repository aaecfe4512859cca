package com.renralia.joshige.suite;

import android.view.View;

/**
 * Shows the loop-off state.
 * 
 */
class CloseClickListener implements View.OnClickListener {


	final WebviewActivity activity;

	CloseClickListener(WebviewActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		activity.showLoopOff();
		
	}
}
