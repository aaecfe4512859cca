package com.renralia.joshige.suite;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes touch events while the loading view or the menu layout is visible,
 * and lets them pass through otherwise.
 * 
 */
class ControlsVisibilityTouchListener implements View.OnTouchListener {

	/**
	 * Used only to read the visibility of the loading view and the menu layout.
	 */
	final WebviewActivity activity;

	ControlsVisibilityTouchListener(WebviewActivity activity) {
		this.activity = activity;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the touch, so the view underneath receives nothing while either
		// overlay is visible.
		return activity.loadingLayout.getVisibility() == View.VISIBLE || 
				activity.menuLayout.getVisibility() == View.VISIBLE;
	}

}
